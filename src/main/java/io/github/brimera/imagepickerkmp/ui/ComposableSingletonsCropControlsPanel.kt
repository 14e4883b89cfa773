/*
 * Keeps four composable lambdas in a singleton, a thumb and a track for each of the two sliders,
 * each rotation field matching its zoom counterpart. Each lambda is built once with the object, so
 * every caller gets the same instance on every recomposition. Colours are looked up from the
 * enclosing MaterialTheme each time a lambda runs, so the sliders follow theme changes without
 * rebuilding these fields.
 */
package io.github.brimera.imagepickerkmp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Slider thumb and track renderers for the [CropControlsPanel] sliders, drawn with
 * `MaterialTheme.colorScheme.*` tokens.
 */
object ComposableSingletonsCropControlsPanel {
    @JvmField
    val zoomThumb: @Composable (SliderState) -> Unit = @Composable { _ ->
        Box(
            Modifier
                .size(14.dp)
                .background(
                    color = MaterialTheme.colorScheme.primary,
                    shape = CircleShape,
                ),
        )
    }

    /**
     * The state is passed to the Material 3 track so it can split the 5 dp bar at the current
     * value. The part up to the value uses primary and the rest uses surfaceVariant.
     */
    @JvmField
    val zoomTrack: @Composable (SliderState) -> Unit = @Composable { sliderState: SliderState ->
        SliderDefaults.Track(
            sliderState = sliderState,
            modifier = Modifier.height(5.dp),
            colors = SliderDefaults.colors(
                thumbColor = MaterialTheme.colorScheme.primary,
                activeTrackColor = MaterialTheme.colorScheme.primary,
                inactiveTrackColor = MaterialTheme.colorScheme.surfaceVariant,
            ),
        )
    }

    /**
     * This is the same thumb as zoomThumb, so both sliders look alike.
     */
    @JvmField
    val rotationThumb: @Composable (SliderState) -> Unit = @Composable { _ ->
        Box(
            Modifier
                .size(14.dp)
                .background(
                    color = MaterialTheme.colorScheme.primary,
                    shape = CircleShape,
                ),
        )
    }

    /**
     * This is the same track as zoomTrack. Keep the two in step so the sliders match.
     */
    @JvmField
    val rotationTrack: @Composable (SliderState) -> Unit = @Composable { sliderState: SliderState ->
        SliderDefaults.Track(
            sliderState = sliderState,
            modifier = Modifier.height(5.dp),
            colors = SliderDefaults.colors(
                thumbColor = MaterialTheme.colorScheme.primary,
                activeTrackColor = MaterialTheme.colorScheme.primary,
                inactiveTrackColor = MaterialTheme.colorScheme.surfaceVariant,
            ),
        )
    }
}
