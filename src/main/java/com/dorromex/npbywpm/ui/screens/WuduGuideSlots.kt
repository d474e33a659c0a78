/*
 * Holds the Wudu guide's fixed composable slots as lambda values in one object: a back-button
 * label and two cards, one for the Fardh pillars and one for what breaks wudu. Each card lambda
 * has a LazyItemScope receiver, so it is called inside a lazy list item, and passes a ColumnScope
 * content lambda declared above it to Card as the card's content. The content lambdas lay out a
 * padded column with a header, spacers and one row per entry, drawn by FardhPillarItem or
 * NullifierItem.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Static composable content shared by the Wudu guide screen.
internal object WuduGuideSlots {
    /**
     * The RowScope receiver lets this be passed as the content of a Row-based slot, such as a
     * button's. It shows a 16dp back arrow, a 6dp gap and then the label.
     */
    internal val PreviousButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Previous",
            modifier = Modifier.size(16f.dp)
        )
        Spacer(
            modifier = Modifier.width(6f.dp)
        )
        Text(
            text = "Previous"
        )
    }

    /**
     * Column that fills the Fardh pillars card. FardhPillarsCard passes it as Card content, so
     * it has to stay a ColumnScope receiver.
     */
    internal val FardhPillarsContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(
                all = 16.0f.dp
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Centering vertically lines up the 18sp emoji with the titleMedium heading, whose
            // line heights differ.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "📖",
                    fontSize = 18.sp
                )
                Spacer(
                    modifier = Modifier.width(8.0f.dp)
                )
                Text(
                    text = "The 4 Fardh (Obligatory) Pillars",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // The 4dp gap keeps the subtitle close to the heading, while the 10dp gap below sets
            // the list apart.
            Spacer(
                modifier = Modifier.height(4.0f.dp)
            )
            // onSurfaceVariant and bodySmall keep this intro line quieter than the heading and the
            // items.
            Text(
                text = "According to Surah Al-Ma'idah (5:6), these four acts are strictly mandatory for Wudu to be valid:",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(
                modifier = Modifier.height(10.0f.dp)
            )
            // The labels run from 1 to 4 in the same order as the fardh steps in wuduSteps: face
            // (step 5), arms (6), head (7) and feet (9). A change to those steps needs the same
            // change here.
            FardhPillarItem(
                "1",
                "Washing the entire face from forehead to chin, ear to ear."
            )
            FardhPillarItem(
                "2",
                "Washing both arms including the elbows."
            )
            FardhPillarItem(
                "3",
                "Wiping (Masah) over at least one-fourth of the head."
            )
            FardhPillarItem(
                "4",
                "Washing both feet including the ankles."
            )
        }
    }

    /**
     * It has to be declared after FardhPillarsContent, because this initializer reads that
     * value. If the order were swapped, the object would pass null as the card content during
     * initialization.
     */
    internal val FardhPillarsCard: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.0f.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
            ),
            content = FardhPillarsContent
        )
    }

    /**
     * This has a ColumnScope receiver because NullifiersCard passes it to Card as the card's
     * content.
     */
    internal val NullifiersContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(
                all = 16.0f.dp
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The error color marks this heading apart from the pillars card, which has a plain
            // bold title.
            Text(
                text = "What Breaks Wudu (Nullifiers)",
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(
                modifier = Modifier.height(8.0f.dp)
            )
            // Each nullifier is one NullifierItem call with a single string. The card shows
            // exactly these five, in this order.
            NullifierItem(
                "Natural discharges (urination, defecation, passing gas)."
            )
            NullifierItem(
                "Flowing of blood or pus from any part of the body."
            )
            NullifierItem(
                "Deep sleep where one loses conscious awareness."
            )
            NullifierItem(
                "Loss of consciousness, fainting, or severe intoxication."
            )
            NullifierItem(
                "Vomiting a mouthful."
            )
        }
    }

    /**
     * The initializer reads NullifiersContent, which is declared above it. The container uses the
     * plain surface color, while the pillars card uses a translucent surfaceVariant, so the two
     * cards look different.
     */
    internal val NullifiersCard: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.0f.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            content = NullifiersContent
        )
    }
}
