/*
 * Hit-tests a press against the crop rect's corners and resizes the rect when a corner is dragged.
 * detectHandle picks a corner, and each drag delta is then passed with that corner to
 * resizeCropRect. resizeCropRect moves only the two edges that meet at the corner. Each moving
 * edge is clamped first to MIN_CROP_SIZE from its opposite edge and then to the canvas. For
 * example, dragging TOP_LEFT of 100,100,300,200 by (-500, 500) gives left max(0, -400) = 0 and top
 * min(600, 150) = 150.
 */
package io.github.brimera.imagepickerkmp.crop

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

/** How near, in px, a press must come to a corner to grab it. */
const val HANDLE_TOUCH_RADIUS = 40f

/** The least width and height, in px, that a resize leaves. */
const val MIN_CROP_SIZE = 50f

object CropUtils {
    /** The nearest corner within [HANDLE_TOUCH_RADIUS] of [offset], or null. */
    fun detectHandle(offset: Offset, rect: Rect): CropHandle? {
        // Straight-line distance from the press to one corner.
        val distance = { handle: CropHandle -> (rect.corner(handle) - offset).getDistance() }
        // minBy always yields a corner, and on a tie it keeps the first in entry order; takeIf
        // then drops it unless it is in reach. A press at (200,150) is about 112 px from every
        // corner of 100..300 x 100..200, so the result is null.
        return CropHandle.entries.minBy(distance).takeIf { distance(it) <= HANDLE_TOUCH_RADIUS }
    }
}

/**
 * Picks the x from the left or right edge and the y from the top or bottom edge, according to the
 * handle's flags.
 */
internal fun Rect.corner(handle: CropHandle) =
    Offset(if (handle.isLeft) left else right, if (handle.isTop) top else bottom)

/** Moves the edges that meet at [handle], each kept in the canvas and [MIN_CROP_SIZE] from its opposite. */
fun resizeCropRect(rect: Rect, handle: CropHandle, dragAmount: Offset, canvasSize: Size): Rect = Rect(
    left = if (handle.isLeft) maxOf(0f, minOf(rect.left + dragAmount.x, rect.right - MIN_CROP_SIZE)) else rect.left,
    top = if (handle.isTop) maxOf(0f, minOf(rect.top + dragAmount.y, rect.bottom - MIN_CROP_SIZE)) else rect.top,
    right = if (handle.isLeft) rect.right else minOf(canvasSize.width, maxOf(rect.right + dragAmount.x, rect.left + MIN_CROP_SIZE)),
    bottom = if (handle.isTop) rect.bottom else minOf(canvasSize.height, maxOf(rect.bottom + dragAmount.y, rect.top + MIN_CROP_SIZE)),
)
