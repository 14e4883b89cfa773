/*
 * Turns drag gestures into edits of a shared crop rect: a press on a handle resizes it, a press
 * inside it moves it, and a press anywhere else leaves the whole gesture ignored. The passed-in
 * MutableState holders carry state between callbacks, so onDragStart sets the handle and dragging
 * flag that onDrag reads, and end or cancel clears them. Each drag step clamps the new rect,
 * stores it and reports it.
 */
package io.github.brimera.imagepickerkmp.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import io.github.brimera.imagepickerkmp.crop.CropHandle
import io.github.brimera.imagepickerkmp.crop.CropUtils
import io.github.brimera.imagepickerkmp.crop.resizeCropRect

internal class CropPointerInputHandler(
    private val onDragStateChanged: (Boolean, CropHandle?, Offset) -> Unit,
    private val localCropRectState: MutableState<Rect>,
    private val localActiveHandleState: MutableState<CropHandle?>,
    private val localIsDraggingState: MutableState<Boolean>,
    private val isCircularCrop: Boolean,
    private val constrainCropToImageBounds: Boolean,
    private val imageBounds: Rect?,
    private val onCropRectChanged: (Rect) -> Unit,
    private val localCanvasSizeState: MutableState<Size>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Shared by end and cancel, so a cancelled gesture also clears the handle and flag;
        // Offset.Zero is sent because no position applies.
        val onDragEnd = {
            localIsDraggingState.value = false
            localActiveHandleState.value = null
            onDragStateChanged(false, null, Offset.Zero)
        }
        detectDragGestures(
            onDragStart = { offset ->
                val handle = CropUtils.detectHandle(offset, localCropRectState.value)
                if (handle != null) {
                    // Handles are tested before the interior, so a press on a handle resizes even
                    // where it also lies inside the rect.
                    localActiveHandleState.value = handle
                    localIsDraggingState.value = true
                    onDragStateChanged(true, handle, offset)
                } else if (localCropRectState.value.contains(offset)) {
                    localActiveHandleState.value = null
                    localIsDraggingState.value = true
                    onDragStateChanged(true, null, offset)
                }
            },
            onDragEnd = onDragEnd,
            onDragCancel = onDragEnd,
            onDrag = handleDrag@{ _, dragAmount ->
                if (!localIsDraggingState.value) return@handleDrag
                // dragAmount is the change since the last event, so it is applied to the rect
                // stored by the previous step.
                val currentRect = localCropRectState.value
                val handle = localActiveHandleState.value
                // An active handle resizes the rect; otherwise the whole rect is moved.
                val tentativeRect = when {
                    handle != null -> {
                        val rect = resizeCropRect(localCropRectState.value, handle, dragAmount, localCanvasSizeState.value)
                        if (isCircularCrop) {
                            // Circular crops are forced square, with the rect from before this
                            // step as the anchor.
                            circularCropRect(localCropRectState.value, rect, handle)
                        } else {
                            rect
                        }
                    }
                    else -> {
                        // Width and height are kept and only the origin shifts. For example,
                        // (10,10)-(110,60) dragged by (-20,5) becomes (-10,15)-(90,65).
                        val moved = Rect(
                            offset = Offset(
                                currentRect.left + dragAmount.x,
                                currentRect.top + dragAmount.y
                            ),
                            size = Size(
                                currentRect.right - currentRect.left,
                                currentRect.bottom - currentRect.top
                            )
                        )
                        if (constrainCropToImageBounds && imageBounds != null) {
                            // Left unclamped here because the image-bounds clamp below handles it.
                            moved
                        } else {
                            val canvasSize = localCanvasSizeState.value
                            // In a 200-wide canvas, the example above slides to (0,15)-(100,65)
                            // and keeps its 100x50 size.
                            moved.constrainTo(Rect(0f, 0f, canvasSize.width, canvasSize.height))
                        }
                    }
                }
                // The image-bounds clamp covers both resize and move results; without it, a
                // resized rect is stored exactly as resizeCropRect returned it.
                localCropRectState.value =
                    if (constrainCropToImageBounds && imageBounds != null) {
                        tentativeRect.constrainTo(imageBounds)
                    } else {
                        tentativeRect
                    }
                // Called on every drag step after the state write, so the callback receives the
                // stored value.
                onCropRectChanged(localCropRectState.value)
            }
        )
    }
}
