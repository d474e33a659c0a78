package com.dorromex.npbywpm.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorromex.npbywpm.ui.theme.KaabaGold

// Shared, stateless composable contents used by the license and update screens.
object LicenseScreenSlots {
  /**
   * Built once when the object is first accessed and read as the same lambda instance on every
   * access. The ColumnScope receiver only means callers must invoke it inside a Column. The inner
   * Column adds 16 dp padding on all sides, and spacedBy puts 10 dp between the three rows but
   * none before the first or after the last.
   */
  internal val LicenseBenefitsContent: @Composable ColumnScope.() -> Unit = {
      Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          // A null contentDescription marks the icon as decorative, so the Text in the same row
          // carries the meaning for accessibility.
          Icon(Icons.Default.VerifiedUser, null, Modifier.size(20.dp), tint = KaabaGold)
          Spacer(Modifier.width(10.dp))
          Text("100% Offline Adhan & Salah Calculations", style =
              MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
          // This icon's colour is read from MaterialTheme at composition time, so it follows
          // whatever theme wraps the caller, unlike the KaabaGold icons beside it.
          Icon(Icons.Default.Security, null, Modifier.size(20.dp), tint =
                  MaterialTheme.colorScheme.primary)
          Spacer(Modifier.width(10.dp))
          Text("Hardware-Bound Trial & Anti-Tamper Security", style =
              MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
          Icon(Icons.Default.ChildCare, null, Modifier.size(20.dp), tint = KaabaGold)
          Spacer(Modifier.width(10.dp))
          Text("100% of License proceeds fund Orphanages", style =
              MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
        }
      }
  }

  /**
   * The RowScope receiver matches the content slot of Material3 buttons, so this can be passed
   * directly as a button's content. Its children are laid out horizontally as icon, 8 dp gap,
   * label.
   */
  internal val HaveLicenseKeyButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Key, null, Modifier.size(18.dp), tint = KaabaGold)
      Spacer(Modifier.width(8.dp))
      Text("I Have a License Key", color = KaabaGold, fontWeight = FontWeight.Bold)
  }

  /**
   * Smaller than the button variants (16 dp icon, 6 dp gap, 13 sp text), which suits a link-style
   * action.
   */
  internal val BuyLicenseLinkContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.ShoppingCart, null, Modifier.size(16.dp), tint =
              MaterialTheme.colorScheme.primary)
      Spacer(Modifier.width(6.dp))
      Text("Buy License Key Online", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
  }

  /**
   * The plain () -> Unit shape matches the label, placeholder and icon slots of Material3 text
   * fields.
   */
  internal val WallKeyFieldLabel: @Composable () -> Unit = {
      Text("Enter License Key")
  }

  /**
   * Display hint only; nothing here checks what the user types against this pattern.
   */
  internal val WallKeyFieldPlaceholder: @Composable () -> Unit = {
      Text("NP-XXXX-XXXX")
  }

  internal val WallKeyFieldIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Key, null, tint = KaabaGold)
  }

  /**
   * Unlike the other icons, this one has a contentDescription, because it stands alone and "Paste"
   * is its only accessible label.
   */
  internal val WallKeyFieldPasteIcon: @Composable () -> Unit = {
      Icon(Icons.Default.ContentCopy, "Paste", tint = KaabaGold)
  }

  /**
   * Both icon and text use onPrimaryContainer, which keeps them readable when the surrounding
   * button uses a primaryContainer background.
   */
  internal val BuyLicenseButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.ShoppingCart, null, Modifier.size(18.dp), tint =
              MaterialTheme.colorScheme.onPrimaryContainer)
      Spacer(Modifier.width(8.dp))
      Text("Buy License Key Online", color = MaterialTheme.colorScheme.onPrimaryContainer,
          fontWeight = FontWeight.Bold)
  }

  internal val ManageDevicesButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Devices, null, Modifier.size(16.dp), tint =
              MaterialTheme.colorScheme.primary)
      Spacer(Modifier.width(6.dp))
      Text("Manage Registered Devices", color = MaterialTheme.colorScheme.primary, fontSize =
          13.sp)
  }

  /**
   * The Dialog* field slots mirror the Wall* ones but are separate values, so editing one set
   * leaves the other unchanged. Here the label text also differs.
   */
  internal val DialogKeyFieldLabel: @Composable () -> Unit = {
      Text("License Key")
  }

  internal val DialogKeyFieldPlaceholder: @Composable () -> Unit = {
      Text("NP-XXXX-XXXX")
  }

  internal val DialogKeyFieldIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Key, null, tint = KaabaGold)
  }

  internal val DialogKeyFieldPasteIcon: @Composable () -> Unit = {
      Icon(Icons.Default.ContentCopy, "Paste", tint = KaabaGold)
  }

  /**
   * Same words as BuyLicenseLinkContent, but with SemiBold weight and an 8 dp gap instead of 13 sp
   * text and 6 dp.
   */
  internal val DialogBuyLicenseButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.ShoppingCart, null, Modifier.size(16.dp), tint =
              MaterialTheme.colorScheme.primary)
      Spacer(Modifier.width(8.dp))
      Text("Buy License Key Online", color = MaterialTheme.colorScheme.primary, fontWeight =
          FontWeight.SemiBold)
  }

  /**
   * The outline colour and 12 sp size make this a low-emphasis secondary action.
   */
  internal val DevicePortalButtonContent: @Composable RowScope.() -> Unit = {
      Text("Device Portal", color = MaterialTheme.colorScheme.outline, fontSize = 12.sp)
  }

  internal val DialogCancelButtonContent: @Composable RowScope.() -> Unit = {
      Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
  }

  /**
   * No colour is set, so the text takes LocalContentColor, which the enclosing Material3 button
   * supplies.
   */
  internal val ContinueTrialButtonContent: @Composable RowScope.() -> Unit = {
      Text("Continue Free Trial", fontWeight = FontWeight.Bold)
  }

  internal val ActivateOrBuyButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Key, null, Modifier.size(16.dp), tint = KaabaGold)
      Spacer(Modifier.width(6.dp))
      Text("Activate / Buy License", color = KaabaGold, fontWeight = FontWeight.Bold)
  }

  /**
   * The icon has no tint, so, like the text, it inherits the button's content colour and stays
   * consistent with it if the button colours change.
   */
  internal val DownloadUpdateButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.CloudDownload, null, Modifier.size(18.dp))
      Spacer(Modifier.width(8.dp))
      Text("Download & Update", fontSize = 15.sp, fontWeight = FontWeight.Bold)
  }

  internal val UpdateRemindLaterButtonContent: @Composable RowScope.() -> Unit = {
      Text("Remind Me Later", color = MaterialTheme.colorScheme.outline)
  }

  /**
   * The error colour on both icon and text marks this as a destructive action.
   * ConfirmUnbindButtonContent, UnbindDialogTitle and UnbindDialogText provide the confirmation
   * wording for it.
   */
  internal val UnbindDeviceButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.LinkOff, null, Modifier.size(16.dp), tint =
              MaterialTheme.colorScheme.error)
      Spacer(Modifier.width(6.dp))
      Text("Unbind Device", color = MaterialTheme.colorScheme.error, fontSize = 12.sp,
          fontWeight = FontWeight.Bold)
  }

  /**
   * Untinted icon and uncoloured text both take the enclosing button's content colour.
   */
  internal val ActivateLicenseButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Key, null, Modifier.size(16.dp))
      Spacer(Modifier.width(6.dp))
      Text("Activate License", fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }

  internal val CheckUpdatesButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Refresh, null, Modifier.size(16.dp), tint =
              MaterialTheme.colorScheme.onPrimaryContainer)
      Spacer(Modifier.width(6.dp))
      Text("Check Updates", color = MaterialTheme.colorScheme.onPrimaryContainer, fontSize =
          12.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * Plain Text with no styling, so appearance comes entirely from the button that hosts it.
   */
  internal val ConfirmUnbindButtonContent: @Composable RowScope.() -> Unit = {
      Text("Yes, Unbind")
  }

  internal val CancelUnbindButtonContent: @Composable RowScope.() -> Unit = {
      Text("Cancel")
  }

  internal val UnbindDialogTitle: @Composable () -> Unit = {
      Text("Unbind Device?")
  }

  /**
   * The whole explanation is a single Text. It wraps within whatever width the dialog gives it and
   * is not truncated by this code.
   */
  internal val UnbindDialogText: @Composable () -> Unit = {
      Text("Are you sure you want to unlink this device from your license? This device will return to unactivated state, and you can reuse this seat on another device via the Portal.")
  }
}
