/*
 * Opens a desktop window with the crop view on the image file given as the first argument. After
 * apply or skip, the window shows the resulting image instead. Cancel or closing the window exits
 * the application.
 */
package io.github.brimera.imagepickerkmp.example

import androidx.compose.foundation.Image
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import io.github.brimera.imagepickerkmp.ui.ImageCropView
import java.io.File

/** Crops the image file named by the first argument, round when the second is `circle`. */
fun main(args: Array<String>) = application(exitProcessOnExit = false) { // so that exec:java ends too
    // Decoded with Skia once per application and converted to a Compose bitmap.
    val image = remember { org.jetbrains.skia.Image.makeFromEncoded(File(args[0]).readBytes()).toComposeImageBitmap() }
    // Null while cropping; otherwise it holds the image to display.
    val shown = remember { mutableStateOf<ImageBitmap?>(null) }
    Window(onCloseRequest = ::exitApplication, title = args[0]) {
        MaterialTheme {
            // Skip shows the original image unchanged, and apply shows the cropped one and prints
            // its size.
            shown.value?.let { Image(it, contentDescription = null) }
                ?: ImageCropView(image, ::exitApplication, { shown.value = image }, isCircularCrop = args.getOrNull(1) == "circle", onCrop = {
                    println("Cropped ${it.width}x${it.height}")
                    shown.value = it
                })
        }
    }
}
