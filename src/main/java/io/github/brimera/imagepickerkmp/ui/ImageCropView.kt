/*
 * Shows an image fitted into a canvas with a crop outline, zoom and rotation sliders, and cancel,
 * skip and apply buttons. The canvas size, recorded on layout, yields imageBounds. Each new
 * imageBounds seeds the crop rect once and then passes it through constrainCropRect. Pointer input
 * restarts whenever imageBounds or the crop options change, and it writes the shared cropRect
 * state. Apply redraws the image into a new bitmap, shifted so the crop rect's top-left becomes
 * the origin.
 */
package io.github.brimera.imagepickerkmp.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.*
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.*
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.*
import io.github.brimera.imagepickerkmp.crop.CropHandle
import io.github.brimera.imagepickerkmp.crop.corner
import kotlin.math.roundToInt

/** Crops [image]; apply hands [onCrop] what the crop rect covers on screen. */
@Composable
fun ImageCropView(
    image: ImageBitmap,
    onCancel: () -> Unit,
    onSkip: () -> Unit,
    onCrop: (ImageBitmap) -> Unit,
    isCircularCrop: Boolean = false,
    constrainCropToImageBounds: Boolean = true,
    onDragStateChanged: (Boolean, CropHandle?, Offset) -> Unit = { _, _, _ -> },
) {
    // Rect.Zero means the crop rect is not yet seeded; the effect below fills it once imageBounds
    // is known.
    val cropRect = remember { mutableStateOf(Rect.Zero) }
    val activeHandle = remember { mutableStateOf<CropHandle?>(null) }
    val isDragging = remember { mutableStateOf(false) }
    // Stays Zero until the first layout, so imageBounds is null and nothing is drawn before then.
    val canvasSize = remember { mutableStateOf(Size.Zero) }
    var zoom by remember { mutableFloatStateOf(1f) }
    var rotation by remember { mutableFloatStateOf(0f) }
    // The image fitted and centred in the crop area, then zoomed about its centre.
    val imageBounds = canvasSize.value.takeIf { it != Size.Zero }?.let { area ->
        val scale = minOf(area.width / image.width, area.height / image.height) * zoom
        // With a 1024 x 624 area, a 100 x 100 image and zoom 1, scale is min(10.24, 6.24) = 6.24.
        // That gives a 624 px square spanning x 200..824.
        val size = Size(image.width * scale, image.height * scale)
        // area.center - size.center is the top-left that centres the image; a zoom above 1 can
        // push it negative.
        Rect(area.center - size.center, size)
    }
    val onCropRectChanged: (Rect) -> Unit = { cropRect.value = it }
    // Keyed on imageBounds, so a canvas resize or a zoom reruns the constraint against the new
    // image bounds.
    LaunchedEffect(imageBounds) {
        if (cropRect.value == Rect.Zero && imageBounds != null) {
            // A circular crop starts as the square with this centre and half the image's shorter
            // side as its radius, inscribed in the image.
            cropRect.value = if (isCircularCrop) Rect(imageBounds.center, imageBounds.minDimension / 2) else imageBounds
        }
        constrainCropRect(constrainCropToImageBounds, cropRect.value, imageBounds, onCropRectChanged)
    }
    // Read here in composition, because the Canvas draw block below cannot read the theme.
    val outlineColor = MaterialTheme.colorScheme.primary
    Column(Modifier.fillMaxSize()) {
        CropHeaderControls(onCancel, onSkip) {
            val rect = cropRect.value
            // The output size is the crop rect's on-screen size in px, so it depends on the fit
            // and zoom, not on the image's own resolution.
            val result = ImageBitmap(rect.width.roundToInt(), rect.height.roundToInt())
            // Density 1 makes one drawing unit one bitmap pixel.
            CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(result), rect.size) {
                // Translating by -left and -top maps the crop rect's top-left to the bitmap
                // origin; parts of the rect outside the image stay transparent. imageBounds!!
                // relies on a layout having happened before apply.
                translate(-rect.left, -rect.top) { drawCropImage(image, imageBounds!!, rotation) }
            }
            onCrop(result)
        }
        Canvas(
            Modifier.weight(1f).fillMaxWidth().clipToBounds().testTag("ImageCropView.cropArea")
                .onSizeChanged { canvasSize.value = it.toSize() }
                .pointerInput(imageBounds, isCircularCrop, constrainCropToImageBounds, block = CropPointerInputHandler(
                    onDragStateChanged, cropRect, activeHandle, isDragging, isCircularCrop,
                    constrainCropToImageBounds, imageBounds, onCropRectChanged, canvasSize,
                )),
        ) {
            // Returning from the draw block skips all drawing until the canvas has a size.
            drawCropImage(image, imageBounds ?: return@Canvas, rotation)
            val rect = cropRect.value
            val outline = Stroke(2.dp.toPx())
            if (isCircularCrop) {
                drawOval(outlineColor, rect.topLeft, rect.size, style = outline)
            } else {
                drawRect(outlineColor, rect.topLeft, rect.size, style = outline)
            }
            // Corner dots are drawn for the circular crop too, at the corners of its bounding
            // square.
            CropHandle.entries.forEach { drawCircle(outlineColor, 8.dp.toPx(), rect.corner(it)) }
        }
        CropControlsPanel(zoom, { zoom = it }, rotation, { rotation = it })
    }
}

/** Draws [image] filling [bounds], turned by [rotation] degrees about its centre. */
private fun DrawScope.drawCropImage(image: ImageBitmap, bounds: Rect, rotation: Float) =
    rotate(rotation, bounds.center) {
        // Rounded to whole pixels because drawImage takes an integer offset and size here.
        drawImage(image, dstOffset = bounds.topLeft.round(), dstSize = bounds.size.roundToIntSize())
    }

/**
 * Spreads the cancel, skip and apply buttons across one row.
 */
@Composable
internal fun CropHeaderControls(onCancel: () -> Unit, onSkip: () -> Unit, onApply: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        IconButton(onCancel, content = ComposableSingletonsCropHeaderControls.cancelIcon)
        IconButton(onSkip, content = ComposableSingletonsCropHeaderControls.skipIcon)
        IconButton(onApply, content = ComposableSingletonsCropHeaderControls.applyIcon)
    }
}

@Composable
internal fun CropControlsPanel(zoom: Float, onZoomChange: (Float) -> Unit, rotation: Float, onRotationChange: (Float) -> Unit) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        // Each SliderState is created once. The two lines below copy the caller's values in on
        // every recomposition, so the sliders follow state held outside. Zoom ranges over 1..3 and
        // rotation over -180..180 degrees, with no steps.
        val zoomState = remember { SliderState(zoom, 0, 1f..3f) }
        val rotationState = remember { SliderState(rotation, 0, -180f..180f) }
        zoomState.value = zoom
        rotationState.value = rotation
        Slider(zoomState, onZoomChange, thumb = ComposableSingletonsCropControlsPanel.zoomThumb, track = ComposableSingletonsCropControlsPanel.zoomTrack)
        Slider(rotationState, onRotationChange, thumb = ComposableSingletonsCropControlsPanel.rotationThumb, track = ComposableSingletonsCropControlsPanel.rotationTrack)
    }
}
