/*
 * Unit tests for the crop geometry: corner hit-testing, corner resizing with clamping, square
 * circular crops, and shifting or cutting a rect into bounds. The shared rects are fixed inputs
 * reused across the tests.
 */
package io.github.brimera.imagepickerkmp.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import io.github.brimera.imagepickerkmp.crop.CropHandle.*
import io.github.brimera.imagepickerkmp.crop.CropUtils.detectHandle
import io.github.brimera.imagepickerkmp.crop.resizeCropRect
import kotlin.test.Test
import kotlin.test.assertEquals

class CropLogicTest {
    private val rect = Rect(100f, 100f, 300f, 200f)
    private val bounds = Rect(0f, 0f, 200f, 200f)
    private val outside = Rect(-10f, 50f, 90f, 100f)

    @Test
    fun detectHandleFindsTheNearestCornerInReach() {
        assertEquals(BOTTOM_RIGHT, detectHandle(Offset(290f, 195f), rect))
        // Both TOP_RIGHT (about 27 px away) and BOTTOM_RIGHT (about 11 px away) are in reach; the
        // nearer one wins.
        assertEquals(BOTTOM_RIGHT, detectHandle(Offset(140f, 125f), Rect(100f, 100f, 150f, 130f)))
        assertEquals(null, detectHandle(Offset(200f, 150f), rect))
    }

    @Test
    fun resizeCropRectMovesTheHandlesEdgesWithinCanvasAndMinimumSize() {
        fun resize(handle: io.github.brimera.imagepickerkmp.crop.CropHandle, x: Float, y: Float) =
            resizeCropRect(rect, handle, Offset(x, y), Size(400f, 300f))
        assertEquals(Rect(110f, 80f, 300f, 200f), resize(TOP_LEFT, 10f, -20f))
        assertEquals(Rect(100f, 80f, 310f, 200f), resize(TOP_RIGHT, 10f, -20f))
        assertEquals(Rect(110f, 100f, 300f, 180f), resize(BOTTOM_LEFT, 10f, -20f))
        assertEquals(Rect(100f, 100f, 310f, 180f), resize(BOTTOM_RIGHT, 10f, -20f))
        // Left clamps to the canvas edge at 0, and top stops at bottom 200 minus 50.
        assertEquals(Rect(0f, 150f, 300f, 200f), resize(TOP_LEFT, -500f, 500f))
        // Right stops at the canvas width of 400, and bottom stops at top 100 plus 50.
        assertEquals(Rect(100f, 100f, 400f, 150f), resize(BOTTOM_RIGHT, 500f, -500f))
    }

    @Test
    fun circularCropRectIsASquareKeepingTheOppositeCorner() {
        // The expected rects are square and sized by the input's larger side: 120 x 110 becomes
        // 120 x 120, and 105 x 130 becomes 130 x 130. The corner opposite the handle stays fixed.
        assertEquals(Rect(80f, 80f, 200f, 200f), circularCropRect(bounds.copy(100f, 100f), Rect(80f, 90f, 200f, 200f), TOP_LEFT))
        assertEquals(Rect(100f, 100f, 230f, 230f), circularCropRect(bounds.copy(100f, 100f), Rect(100f, 100f, 205f, 230f), BOTTOM_RIGHT))
    }

    @Test
    fun constrainToShiftsAndCuts() {
        // A 100 x 40 rect hanging past the bottom-right is expected to shift back so it ends at
        // (200, 200).
        assertEquals(Rect(100f, 160f, 200f, 200f), Rect(150f, 180f, 250f, 220f).constrainTo(bounds))
        // At 350 wide the rect cannot fit by shifting, so it is expected to be cut to the bounds'
        // width.
        assertEquals(Rect(0f, 10f, 200f, 60f), Rect(-50f, 10f, 300f, 60f).constrainTo(bounds))
    }

    @Test
    fun constrainCropRectReportsOnlyAChangedRect() {
        val reported = mutableListOf<Rect>()
        val report: (Rect) -> Unit = { reported += it }
        constrainCropRect(true, Rect.Zero, bounds, report)
        constrainCropRect(true, outside, null, report)
        constrainCropRect(false, outside, bounds, report)
        constrainCropRect(true, Rect(10f, 10f, 50f, 50f), bounds, report)
        constrainCropRect(true, outside, bounds, report)
        // Only the last call has constraining on, known bounds and a rect outside them. Shifting
        // outside right by 10 gives 0..100.
        assertEquals(listOf(Rect(0f, 50f, 100f, 100f)), reported)
    }
}
