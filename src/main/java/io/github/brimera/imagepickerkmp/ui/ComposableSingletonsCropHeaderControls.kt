/*
 * Keeps three parameterless composable lambdas, each drawing a single Material icon: close,
 * skip-next or check. They are created once with the object, so callers reuse the same instances
 * across recompositions.
 */
package io.github.brimera.imagepickerkmp.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import io.github.brimera.imagepickerkmp.I18nKonfig

/**
 * Icon renderers for the [CropHeaderControls] buttons, tinted with
 * `MaterialTheme.colorScheme.onSurfaceVariant`; the cancel and apply
 * `contentDescription`s are read from [I18nKonfig].
 */
object ComposableSingletonsCropHeaderControls {
    @JvmField
    val cancelIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = I18nKonfig.Common.image_crop_view_cancel_description,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    @JvmField
    val skipIcon: @Composable () -> Unit = @Composable {
        // The description here is a literal string rather than a value from I18nKonfig, so it
        // stays the same whatever text that object supplies.
        Icon(
            imageVector = Icons.Default.SkipNext,
            contentDescription = "Skip crop",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    @JvmField
    val applyIcon: @Composable () -> Unit = @Composable {
        // The description is read each time the icon composes, so it shows whatever
        // I18nKonfig.General holds at that moment.
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = I18nKonfig.General.image_crop_view_apply_description,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
