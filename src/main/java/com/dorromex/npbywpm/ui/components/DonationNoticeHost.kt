/*
 * Shows a full-width dialog that asks for orphanage donations, with text from
 * DonationNoticeStrings in the chosen language and membership state from the view model.
 * DonationNoticeHost decides whether the dialog appears at all. OrphanageNoticeDialog keeps the
 * state of the join form and calls back for each of the two ways of closing. The lower part of the
 * dialog shows one of three sections: a member banner, the join and pledge buttons, or the license
 * key form. Sharing builds a plain-text summary and passes it to the system chooser.
 */
package com.dorromex.npbywpm.ui.components

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.KaabaGold

/**
 * Shows the orphanage donation notice once a day, until it is dismissed for today. Maybe later
 * closes it for this session only.
 */
@Composable
fun DonationNoticeHost(viewModel: MainViewModel) {
    // rememberSaveable keeps visible across configuration changes, so Maybe later still holds
    // after a rotation. The dismissed-for-today check runs only when this state is first created.
    var visible by rememberSaveable { mutableStateOf(!viewModel.isDonationNoticeDismissedForToday()) }
    // Because this returns before the flows are collected, a hidden notice subscribes to neither
    // flow.
    if (!visible) return
    val preferences by viewModel.userPreferences.collectAsState()
    // Membership is collected live, so if the user becomes a member while the dialog is open, the
    // member banner replaces the join section.
    val isMember by viewModel.isDonationClubMember.collectAsState()
    // onDismissToday both records the dismissal and hides the dialog, while onMaybeLater only
    // hides it.
    OrphanageNoticeDialog(
        viewModel = viewModel,
        strings = donationNoticeStringsFor(preferences.selectedLanguageCode),
        isMember = isMember,
        onDismissToday = {
            viewModel.dismissDonationNoticeForToday()
            visible = false
        },
        onMaybeLater = { visible = false }
    )
}

/**
 * Puts the title, core notice and hadith quote between blank lines, with the reference after a
 * dash. For example, T, N, Q and R give "T\n\nN\n\nQ\n— R".
 */
private fun shareDonationNotice(context: Context, strings: DonationNoticeStrings) {
    val text = "${strings.title}\n\n${strings.coreNotice}\n\n${strings.hadithQuote}\n— ${strings.hadithRef}"
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, strings.title)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // Wrapping the intent in createChooser shows the app picker every time, titled with the notice
    // title.
    context.startActivity(Intent.createChooser(send, strings.title))
}

/**
 * Each info card takes its width from the caller's modifier, so the two weighted cards in the row
 * share its width equally.
 */
@Composable
private fun NoticeCard(icon: ImageVector, title: String, description: String, modifier: Modifier) {
    Card(modifier, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Icon(icon, null, Modifier.size(22.dp), tint = KaabaGold)
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            Text(description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Owns the join form. showJoin and key survive configuration changes, but message and busy use
 * plain remember and reset after one.
 */
@Composable
private fun OrphanageNoticeDialog(
    viewModel: MainViewModel,
    strings: DonationNoticeStrings,
    isMember: Boolean,
    onDismissToday: () -> Unit,
    onMaybeLater: () -> Unit
) {
    val context = LocalContext.current
    var showJoin by rememberSaveable { mutableStateOf(false) }
    var key by rememberSaveable { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    // Back and taps outside go to onMaybeLater, so they close the notice for this session only and
    // never record today's dismissal. The platform default width is turned off so the Surface's
    // 92% width applies.
    Dialog(onDismissRequest = onMaybeLater, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.92f),
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            // Scrolling keeps the whole notice, including the open join form, reachable on short
            // screens.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = RoundedCornerShape(50), color = KaabaGold.copy(alpha = 0.15f)) {
                        Text(
                            strings.badge,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                            style = MaterialTheme.typography.labelSmall,
                            color = KaabaGold,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The weighted spacer pushes the close button to the far end of the badge row.
                    Spacer(Modifier.weight(1f))
                    IconButton(
                        onClick = onMaybeLater,
                        modifier = Modifier.size(28.dp),
                        content = DonationNoticeSlots.MaybeLaterCloseIcon
                    )
                }
                Text(strings.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(strings.subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(strings.coreNotice, style = MaterialTheme.typography.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    NoticeCard(Icons.Default.Home, strings.shelterCardTitle, strings.shelterCardDesc, Modifier.weight(1f))
                    NoticeCard(Icons.Default.School, strings.educationCardTitle, strings.educationCardDesc, Modifier.weight(1f))
                }
                Card(colors = CardDefaults.cardColors(containerColor = KaabaGold.copy(alpha = 0.1f))) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(strings.hadithQuote, style = MaterialTheme.typography.bodyMedium, fontStyle = FontStyle.Italic)
                        Text("— ${strings.hadithRef}", style = MaterialTheme.typography.labelSmall, color = KaabaGold)
                    }
                }

                // Membership is checked first, so a member sees the banner whatever showJoin
                // holds.
                if (isMember) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFF10B981).copy(alpha = 0.12f)),
                        content = DonationNoticeSlots.MemberBannerContent
                    )
                } else if (!showJoin) {
                    // Opens the key form in place of these two buttons, inside the same dialog.
                    Button(onClick = { showJoin = true }, modifier = Modifier.fillMaxWidth()) {
                        Icon(Icons.Default.Favorite, null, Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(strings.ctaJoin, fontWeight = FontWeight.Bold)
                    }
                    Button(
                        onClick = { openLicenseUrl(context, LICENSE_BUY_URL) },
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                        content = DonationNoticeSlots.PledgeButtonContent
                    )
                } else {
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(strings.ctaJoin, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.weight(1f))
                                IconButton(
                                    onClick = { showJoin = false },
                                    content = DonationNoticeSlots.CloseJoinIcon
                                )
                            }
                            // Every edit to the key clears the last message, so an old error does
                            // not stay beside new input.
                            OutlinedTextField(
                                value = key,
                                onValueChange = { key = it; message = null },
                                placeholder = DonationNoticeSlots.LicenseKeyPlaceholder,
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth()
                            )
                            // A non-null message shows in the error color, and null shows nothing.
                            message?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
                            // busy takes the value that submitLicenseKey returns, and the button
                            // stays disabled while it is true. The callback sets busy back to
                            // false and shows the message it receives, ignoring its first
                            // argument.
                            Button(
                                onClick = {
                                    busy = submitLicenseKey(viewModel, key) { _, msg ->
                                        busy = false
                                        message = msg
                                    }
                                },
                                enabled = !busy,
                                modifier = Modifier.fillMaxWidth(),
                                content = DonationNoticeSlots.ActivateButtonContent
                            )
                            OutlinedButton(
                                onClick = { openLicenseUrl(context, LICENSE_BUY_URL) },
                                modifier = Modifier.fillMaxWidth(),
                                content = DonationNoticeSlots.BuyLicenseButtonContent
                            )
                        }
                    }
                }

                // Share is shown whichever of the three sections is visible.
                OutlinedButton(
                    onClick = { shareDonationNotice(context, strings) },
                    modifier = Modifier.fillMaxWidth(),
                    content = DonationNoticeSlots.ShareButtonContent
                )
                // Dismiss for today is the only control here that persists anything. Maybe later
                // matches the close icon and closing from outside the dialog.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    TextButton(onClick = onDismissToday) { Text(strings.ctaDismissToday) }
                    TextButton(onClick = onMaybeLater) { Text(strings.ctaMaybeLater) }
                }
            }
        }
    }
}
