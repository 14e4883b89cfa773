package io.github.brimera.imagepickerkmp.ui

import androidx.compose.ui.geometry.Rect

internal fun constrainCropRect(
    constrainCropToImageBounds: Boolean,
    cropRect: Rect,
    imageBounds: Rect?,
    onCropRectChanged: (Rect) -> Unit
) {
    // Rect.Zero is never constrained or reported, and the callback fires only when constraining
    // changes the rect.
    if (constrainCropToImageBounds && cropRect != Rect.Zero && imageBounds != null) {
        val constrained = cropRect.constrainTo(imageBounds)
        if (constrained != cropRect) {
            onCropRectChanged(constrained)
        }
    }
}
