/*
 * Geometry helpers keep a crop rect inside a bounding rect and make it square for round crops.
 * constrainCropRect applies constrainTo to a non-zero rect and reports the result only when it
 * changes.
 */
package io.github.brimera.imagepickerkmp.ui

import androidx.compose.ui.geometry.Rect
import io.github.brimera.imagepickerkmp.crop.CropHandle
import kotlin.math.abs

internal fun constrainCropRect(
    constrainCropToImageBounds: Boolean,
    cropRect: Rect,
    imageBounds: Rect?,
    onCropRectChanged: (Rect) -> Unit
) {
    if (constrainCropToImageBounds && cropRect != Rect.Zero && imageBounds != null) {
        val constrained = cropRect.constrainTo(imageBounds)
        // The callback fires only when clamping moved or shrank the rect, so a rect already in
        // bounds causes no update.
        if (constrained != cropRect) {
            onCropRectChanged(constrained)
        }
    }
}

/** Shifted inside [bounds], its size kept; a side longer than the bounds' is cut to it. */
internal fun Rect.constrainTo(bounds: Rect): Rect {
    fun fit(start: Float, end: Float, min: Float, max: Float) = when {
        // Checked first, so a span at least as long as the range fills it. For range 0..100, the
        // span -10..40 becomes 0..50 and 80..120 becomes 60..100.
        end - start >= max - min -> min to max
        start < min -> min to min + (end - start)
        end > max -> max - (end - start) to max
        else -> start to end
    }
    val (l, r) = fit(left, right, bounds.left, bounds.right)
    val (t, b) = fit(top, bottom, bounds.top, bounds.bottom)
    return Rect(l, t, r, b)
}

/** A round crop's square: the side that changed most sets its side; the corner opposite [handle] stays. */
internal fun circularCropRect(previousRect: Rect, resizedRect: Rect, handle: CropHandle): Rect {
    // Ties go to width. For example, previous (0,0)-(100,100) with a top-left handle, resized to
    // 130x110: width changed more, so the side is 130 and the result is (-30,-30)-(100,100).
    val widthWon = abs(resizedRect.width - previousRect.width) >= abs(resizedRect.height - previousRect.height)
    val side = if (widthWon) resizedRect.width else resizedRect.height
    return Rect(
        left = if (handle.isLeft) previousRect.right - side else previousRect.left,
        top = if (handle.isTop) previousRect.bottom - side else previousRect.top,
        right = if (handle.isLeft) previousRect.right else previousRect.left + side,
        bottom = if (handle.isTop) previousRect.bottom else previousRect.top + side,
    )
}
