/*
 * Names the four crop-rect corners, flagging for each whether it lies on the left edge and whether
 * it lies on the top edge.
 */
package io.github.brimera.imagepickerkmp.crop

/** The crop rect's corner handles. */
enum class CropHandle(internal val isLeft: Boolean, internal val isTop: Boolean) {
    TOP_LEFT(true, true),
    TOP_RIGHT(false, true),
    BOTTOM_LEFT(true, false),
    BOTTOM_RIGHT(false, false),
}
