/*
 * UI tests that render the crop view with a two-colour 100 x 100 image. They drive it with touch
 * gestures and the zoom slider, then inspect the bitmap handed to onCrop. Each test must call show
 * first. apply clicks the apply button and returns the latest result, and every drag-state report
 * is appended to events.
 */
package io.github.brimera.imagepickerkmp.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.*
import androidx.compose.ui.semantics.SemanticsProperties.ProgressBarRangeInfo
import androidx.compose.ui.test.*
import io.github.brimera.imagepickerkmp.crop.CropHandle
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The crop area is 1024 x 624 px; the image fills x 200..824 at zoom 1. */
@OptIn(ExperimentalTestApi::class)
class ImageCropViewTest {
    /**
     * Each entry is one onDragStateChanged report: dragging, handle, position.
     */
    private val events = mutableListOf<Triple<Boolean, CropHandle?, Offset>>()
    private var result: ImageBitmap? = null
    /**
     * Callback names appended in the order the callbacks fire.
     */
    private var calls = ""

    private fun ComposeUiTest.show(circular: Boolean = false, constrain: Boolean = true) = setContent {
        // The left quarter red, the rest blue.
        val image = ImageBitmap(100, 100)
        Canvas(image).drawRect(0f, 0f, 100f, 100f, Paint().apply { color = Color.Blue })
        Canvas(image).drawRect(0f, 0f, 25f, 100f, Paint().apply { color = Color.Red })
        // The positional arguments are the cancel, skip and crop callbacks, then the circular and
        // constrain flags.
        ImageCropView(image, { calls += "cancel " }, { calls += "skip" }, { result = it }, circular, constrain) { dragging, handle, at ->
            events += Triple(dragging, handle, at)
        }
    }

    private fun ComposeUiTest.apply(): ImageBitmap {
        onNodeWithContentDescription("Apply crop").performClick()
        // The !! fails the test if apply never delivered a bitmap.
        return result!!
    }

    private fun ComposeUiTest.drag(from: Offset, by: Offset) =
        onNodeWithTag("ImageCropView.cropArea").performTouchInput { swipe(from, from + by) }

    private fun ImageBitmap.colorAt(x: Int, y: Int) = toPixelMap()[x, y]

    @Test
    fun cornerDragResizesTheCropAndReportsTheDrag() = runComposeUiTest {
        show()
        // Presses the image's top-left corner at (200, 0) and pulls it inward.
        drag(Offset(200f, 0f), Offset(60f, 30f))
        // The crop starts 624 x 624. Moving the top-left by 60 x 30 leaves it narrower than it is
        // tall.
        assertTrue(apply().let { it.width < it.height && it.height < 624 })
        assertEquals(true to CropHandle.TOP_LEFT, events[0].first to events[0].second)
        // The final report marks the drag's end, with no handle and a zero offset.
        assertEquals(Triple(false, null, Offset.Zero), events.last())
    }

    @Test
    fun dragInsideMovesTheCropAndPressOutsideDoesNothing() = runComposeUiTest {
        show(constrain = false)
        // x 20 lies left of the crop, so the crop stays on the image: 624 wide, with red in its
        // left quarter.
        drag(Offset(20f, 300f), Offset(100f, 0f))
        assertEquals(624 to Color.Red, apply().let { it.width to it.colorAt(5, 300) })
        drag(Offset(500f, 300f), Offset(400f, 0f))
        // Moved to the canvas's right edge, x 400..1024: blue first, then past the image.
        val moved = apply()
        // Pixel 5 sits at canvas x 405, which is image x (405 - 200) / 6.24 ≈ 33, past the red
        // quarter.
        assertEquals(Color.Blue, moved.colorAt(5, 300))
        // Pixel 600 sits at canvas x 1000, beyond the image's right edge at 824, so nothing was
        // drawn there.
        assertEquals(0f, moved.colorAt(600, 300).alpha)
    }

    @Test
    fun roundCropStaysSquareAfterACornerDrag() = runComposeUiTest {
        show(circular = true)
        // Grabs the top-right of the initial square, at (824, 0): centre 512 plus radius 312.
        drag(Offset(824f, 0f), Offset(-80f, 20f))
        val cropped = apply()
        assertTrue(cropped.width == cropped.height && cropped.width < 624)
    }

    @Test
    fun constrainedDragPastTheImageEdgeStaysInsideIt() = runComposeUiTest {
        show()
        // First shrinks the crop from its top-left to (400, 200), so the next move has room to
        // slide left.
        drag(Offset(200f, 0f), Offset(200f, 200f))
        drag(Offset(600f, 400f), Offset(-600f, 0f))
        // Unconstrained, the crop would stop at the canvas's left edge, past the image.
        assertEquals(Color.Red, apply().colorAt(0, 100))
    }

    @Test
    fun zoomSliderChangesTheResultAndZoomingOutConstrainsTheCrop() = runComposeUiTest {
        show()
        // The zoom slider is the first node carrying range info.
        val zoomSlider = onAllNodes(SemanticsMatcher.keyIsDefined(ProgressBarRangeInfo))[0]
        assertEquals(Color.Red, apply().colorAt(10, 300))
        // A click at the centre sets the zoom to about 2, so the image spans x -112..1136. Crop
        // pixel 10 then sits at image x (210 + 112) / 12.48 ≈ 25.8, just past red.
        zoomSlider.performTouchInput { click(center) }
        assertEquals(Color.Blue, apply().colorAt(10, 300))
        // Zooming back out pulls a crop wider than the image back inside it.
        drag(Offset(200f, 0f), Offset(-200f, 0f))
        // Swiping left past the slider's start returns the zoom to its minimum of 1.
        zoomSlider.performTouchInput { swipe(center, Offset(-99f, centerY)) }
        assertEquals(624, apply().width)
    }

    @Test
    fun cancelAndSkipCallTheirCallbacks() = runComposeUiTest {
        show()
        onNodeWithContentDescription("Cancel crop").performClick()
        onNodeWithContentDescription("Skip crop").performClick()
        // The cancel callback appends a trailing space, so the two names join with a single space.
        assertEquals("cancel skip", calls)
    }
}
