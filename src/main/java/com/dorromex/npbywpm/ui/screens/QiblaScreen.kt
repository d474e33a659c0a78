/*
 * Shows the Qibla bearing and the distance to the Kaaba for the stored location, and draws a
 * compass dial that the live device heading turns. QiblaScreen collects the preferences and
 * compass state from MainViewModel, starts the compass in a DisposableEffect, and caches the
 * bearing and distance for each location. QiblaDial takes the heading as azimuth along with the
 * cached bearing. It rotates the dial face, ticks and letters by -azimuth, while a second Canvas
 * that is not rotated keeps the phone's pointer fixed at the top. InfoCard and CardinalLabel are
 * small display helpers for the two readouts and the dial letters.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorromex.npbywpm.calc.QiblaCalculator
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.KaabaBlack
import com.dorromex.npbywpm.ui.theme.KaabaGold
import com.dorromex.npbywpm.ui.theme.QiblaGreen
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The Qibla tab: the bearing and distance to the Kaaba from the stored location, and a compass
 * dial that the device heading turns, with the Qibla marker on it.
 */
@Composable
fun QiblaScreen(viewModel: MainViewModel) {
    // Both flows are collected as Compose state, so each new emission recomposes this screen and
    // the dial inside it.
    val prefs by viewModel.userPreferences.collectAsState()
    val compassState by viewModel.compassState.collectAsState()

    // The compass listens only while this tab is shown.
    DisposableEffect(viewModel) {
        // QiblaCompassDisposable(viewModel) is the last expression, so its result becomes this
        // effect's disposal handle. It runs when the tab leaves composition, or before the effect
        // restarts for a different viewModel.
        viewModel.startCompass()
        QiblaCompassDisposable(viewModel)
    }

    // Both values are cached per prefs.location, so they are worked out again only when the
    // location changes and not on every heading update.
    val bearing = remember(prefs.location) { viewModel.getQiblaBearing() }
    val distanceKm = remember(prefs.location) { viewModel.getDistanceToKaabaKm() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = "Qibla Direction",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "${prefs.location.cityName}, ${prefs.location.country}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.outline
        )

        // Only azimuth follows the sensor; bearing stays fixed for a location, so heading changes
        // move just the dial's rotation and the centre readout.
        QiblaDial(azimuth = compassState.azimuth, bearing = bearing)

        // The dial is drawn in either case; only this hint and its colour depend on whether a
        // sensor exists.
        if (compassState.isSensorAvailable) {
            Text(
                text = "Hold the phone flat. The Qibla lies where the green marker points.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        } else {
            Text(
                text = "No compass sensor on this device. Face the bearing below, measured clockwise from north.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center
            )
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
            // Locale.US keeps a dot as the decimal separator on every device. A bearing of 292.53
            // gives "292.5° " followed by whatever getCompassDirectionText returns for it.
            InfoCard(
                label = "Qibla Bearing",
                value = String.format(Locale.US, "%.1f° %s", bearing, QiblaCalculator.getCompassDirectionText(bearing)),
                tag = "qibla_bearing",
                modifier = Modifier.weight(1f)
            )
            // The comma flag groups thousands and .0 rounds to whole kilometres, so 4123.6 is
            // shown as "4,124 km".
            InfoCard(
                label = "Distance to Kaaba",
                value = String.format(Locale.US, "%,.0f km", distanceKm),
                tag = "qibla_distance",
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * A labelled readout whose column merges its two texts into one accessibility node and carries tag
 * so tests can find the value.
 */
@Composable
private fun InfoCard(label: String, value: String, tag: String, modifier: Modifier) {
    Card(modifier = modifier) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp).testTag(tag).semantics(mergeDescendants = true) {},
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline)
            Text(text = value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * The dial turns by -azimuth so its N stays on magnetic north; the Qibla marker sits at [bearing]
 * on the dial, so it points to the Kaaba whatever way the phone faces. The centre shows the
 * heading the phone's top points to.
 */
@Composable
private fun QiblaDial(azimuth: Float, bearing: Double) {
    // Theme colours are read here, in composable scope, because the Canvas draw lambdas below are
    // not composable and cannot read MaterialTheme.
    val ringColor = MaterialTheme.colorScheme.outline
    val faceColor = MaterialTheme.colorScheme.surfaceVariant
    val tickColor = MaterialTheme.colorScheme.onSurfaceVariant
    val northColor = MaterialTheme.colorScheme.error
    val pointerColor = MaterialTheme.colorScheme.primary

    // The outer box stays fixed at 280dp and only the inner box rotates, so the pointer Canvas and
    // centre readout stacked after it stay upright.
    Box(
        modifier = Modifier.size(280.dp).testTag("qibla_dial").semantics(mergeDescendants = true) {},
        contentAlignment = Alignment.Center
    ) {
        // Rotating by -azimuth turns the face against the phone. With the phone's top facing east,
        // azimuth 90 turns the dial 90° anticlockwise, which puts its N at the left edge, where
        // north then lies.
        Box(modifier = Modifier.fillMaxSize().rotate(-azimuth)) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Half the shorter side, so the face fits the square box; drawCircle centres on
                // the canvas by default.
                val radius = size.minDimension / 2f
                drawCircle(color = faceColor, radius = radius)
                // The ring is inset by half its 2dp stroke so the stroke is not clipped at the
                // canvas edge.
                drawCircle(color = ringColor, radius = radius - 1.dp.toPx(), style = Stroke(width = 2.dp.toPx()))
                // A tick every 5 degrees, longer every 30 and longest at the four cardinal points.
                for (step in 0 until 72) {
                    // 72 steps of 5 give 0 to 355 degrees, covering the circle once with no
                    // duplicate tick at 360.
                    val angle = step * 5
                    val length = when {
                        // The 90 case must come first, since every multiple of 90 is also a
                        // multiple of 30. For example, 90 gets 16dp, 60 gets 11dp and 45 gets 6dp.
                        angle % 90 == 0 -> 16.dp.toPx()
                        angle % 30 == 0 -> 11.dp.toPx()
                        else -> 6.dp.toPx()
                    }
                    // DrawScope.rotate turns about the canvas centre, clockwise for positive
                    // degrees. Each tick is drawn at twelve o'clock and swung to its angle, and
                    // only angle 0 takes the north colour.
                    rotate(angle.toFloat()) {
                        drawLine(
                            color = if (angle == 0) northColor else tickColor,
                            start = Offset(center.x, center.y - radius + 4.dp.toPx()),
                            end = Offset(center.x, center.y - radius + 4.dp.toPx() + length),
                            strokeWidth = if (angle % 90 == 0) 3.dp.toPx() else 1.dp.toPx()
                        )
                    }
                }
                // The Qibla marker: a green needle from the centre to a small Kaaba at the bearing.
                rotate(bearing.toFloat()) {
                    // The same clockwise rotation puts the marker at bearing degrees from the
                    // dial's N, so a bearing of 90 points it at E. The tip sits at 62% of the
                    // radius, inside the ticks.
                    val tip = Offset(center.x, center.y - radius * 0.62f)
                    drawLine(
                        color = QiblaGreen,
                        start = center,
                        end = tip,
                        strokeWidth = 5.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                    val half = 11.dp.toPx()
                    // A 22dp black square centred on the tip. The gold band spans its full width,
                    // is 3dp tall, and starts 0.45 of the half-size above the tip's centre.
                    drawRect(color = KaabaBlack, topLeft = Offset(tip.x - half, tip.y - half), size = Size(half * 2, half * 2))
                    drawRect(color = KaabaGold, topLeft = Offset(tip.x - half, tip.y - half * 0.45f), size = Size(half * 2, 3.dp.toPx()))
                }
            }
            // The letters sit inside the rotating box, so they turn with the dial and stay on the
            // same directions as the ticks.
            CardinalLabel("N", Modifier.align(Alignment.TopCenter).padding(top = 22.dp), northColor)
            CardinalLabel("E", Modifier.align(Alignment.CenterEnd).padding(end = 24.dp), tickColor)
            CardinalLabel("S", Modifier.align(Alignment.BottomCenter).padding(bottom = 22.dp), tickColor)
            CardinalLabel("W", Modifier.align(Alignment.CenterStart).padding(start = 24.dp), tickColor)
        }
        // The fixed pointer at the top shows where the phone faces.
        Canvas(modifier = Modifier.fillMaxSize()) {
            // This canvas is never rotated, so the 14dp stroke down from the top edge always marks
            // the phone's forward direction over the turning face.
            drawLine(
                color = pointerColor,
                start = Offset(center.x, 0f),
                end = Offset(center.x, 14.dp.toPx()),
                strokeWidth = 4.dp.toPx(),
                cap = StrokeCap.Round
            )
        }
        // Later Box children draw on top, so this readout covers the centre of both canvases.
        Surface(shape = CircleShape, color = MaterialTheme.colorScheme.surface, shadowElevation = 2.dp) {
            Column(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // roundToInt can give 360 just below north; the modulo shows it as 0.
                val heading = azimuth.roundToInt() % 360
                Text(text = "$heading°", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // The direction text is worked out from the same rounded heading that is
                // displayed, not from the raw azimuth.
                Text(
                    text = QiblaCalculator.getCompassDirectionText(heading.toDouble()),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline
                )
            }
        }
    }
}

/**
 * A bold letter in the given colour; the caller's modifier places it on the dial.
 */
@Composable
private fun CardinalLabel(text: String, modifier: Modifier, color: Color) {
    Text(text = text, modifier = modifier, color = color, fontWeight = FontWeight.Bold)
}
