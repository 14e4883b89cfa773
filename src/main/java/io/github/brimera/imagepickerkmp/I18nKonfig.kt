/*
 * Groups the constant content descriptions for the crop view's cancel and apply actions.
 */
package io.github.brimera.imagepickerkmp

object I18nKonfig {
    object Common {
        const val image_crop_view_cancel_description = "Cancel crop"
    }

    object General {
        const val image_crop_view_apply_description = "Apply crop"
    }
}
