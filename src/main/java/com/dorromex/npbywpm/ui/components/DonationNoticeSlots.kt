package com.dorromex.npbywpm.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the donation notice dialog
object DonationNoticeSlots {
    /**
     * Close icon for a small dismiss control, tinted onSurfaceVariant so it stays muted
     * against the dialog surface; 16dp keeps it smaller than the 18dp close icon below.
     */
    internal val MaybeLaterCloseIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            "Close",
            Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Close icon with no tint set, so it takes the content color of whatever button hosts it.
     */
    internal val CloseJoinIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            "Close",
            Modifier.size(18.dp),
        )
    }
    /**
     * RowScope receiver lets this slot be passed as button content; the 8dp spacer separates
     * the cart icon from the label.
     */
    internal val BuyLicenseButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ShoppingCart, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Buy License Key Online (Titan Store)", fontWeight = FontWeight.Bold)
    }

    /**
     * Placeholder for the license key field; shows the expected key shape only and does no
     * validation.
     */
    internal val LicenseKeyPlaceholder: @Composable () -> Unit = {
        Text("e.g. NP-XXXX-XXXX", fontSize = 12.sp)
    }
    internal val ActivateButtonContent: @Composable RowScope.() -> Unit = {
        Text("Activate", fontWeight = FontWeight.Bold)
    }

    /**
     * ColumnScope content for the active-member banner. Icon and text share the same green so
     * the confirmation reads as one unit.
     */
    internal val MemberBannerContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Null content description because the text beside it carries the meaning for
            // accessibility.
            Icon(
                Icons.Default.CheckCircle,
                null,
                Modifier.size(20.dp),
                tint = Color(0xFF10B981),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Active Donation Club Member • Jazak Allah Khayran for supporting the orphans!",
                color = Color(0xFF10B981),
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    internal val ShareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Share, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Share with Friends & Family", fontWeight = FontWeight.SemiBold)
    }
    /**
     * onPrimaryContainer assumes the hosting button uses a primaryContainer background; on
     * another background this color may lose contrast.
     */
    internal val PledgeButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Select & Pledge on Store",
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
