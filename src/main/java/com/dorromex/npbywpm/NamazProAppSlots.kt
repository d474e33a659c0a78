/*
 * Holds fixed composable lambdas that supply titles, icons and button or card content for Compose
 * slot parameters. Each is a val on a singleton object, so its lambda is created once and the same
 * instance goes to every caller. Title and icon lambdas take no receiver, while button contents
 * need a RowScope receiver and the battery benefits block a ColumnScope receiver. That means each
 * can only be passed to a slot of the matching scope. None hold state, and colors are read from
 * MaterialTheme when composed, so they follow the active theme.
 */
package com.dorromex.npbywpm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.BatteryStd
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.QueryBuilder
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas used by the MainActivity screens.
 */
internal object NamazProAppSlots {
  internal val RakatGuideTitle: @Composable () -> Unit = {
    Text(text = "Salah Rak'ahs", fontWeight = FontWeight.Bold)
  }
  /**
   * Every icon here passes a null contentDescription, so accessibility services treat it as
   * decorative and rely on the accompanying text for meaning.
   */
  internal val RakatGuideIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Mosque, contentDescription = null)
  }
  internal val QuranIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.MenuBook, contentDescription = null)
  }
  internal val HadithIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.QueryBuilder, contentDescription = null)
  }
  internal val WuduGuideTitle: @Composable () -> Unit = {
    Text(text = "Wudu Guide", fontWeight = FontWeight.Bold)
  }
  internal val WuduGuideIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.WaterDrop, contentDescription = null)
  }
  internal val TasbihTitle: @Composable () -> Unit = {
    Text(text = "Tasbih", fontWeight = FontWeight.Bold)
  }
  internal val TasbihIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Fingerprint, contentDescription = null)
  }
  internal val DailyDuasTitle: @Composable () -> Unit = {
    Text(text = "Daily Duas", fontWeight = FontWeight.Bold)
  }
  internal val DailyDuasIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.AutoAwesome, contentDescription = null)
  }
  /**
   * The RowScope receiver fits row-shaped slots such as a Material3 Button's content. The 8.dp
   * Spacer keeps a fixed gap between icon and label, a layout repeated in the GPS and battery
   * restriction buttons.
   */
  internal val GrantLocationButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.LocationOn, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Grant Location Permission", fontWeight = FontWeight.Bold)
  }
  internal val TurnOnGpsButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.LocationOn, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Turn ON Device GPS", fontWeight = FontWeight.Bold)
  }
  /**
   * The icon shrinks to 18.dp from the Icon default of 24.dp and the label uses SemiBold rather
   * than Bold, so this button is less emphasized than the permission and GPS buttons.
   */
  internal val RefreshGpsButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Check & Refresh GPS Status", fontWeight = FontWeight.SemiBold)
  }
  /**
   * The ColumnScope receiver is not used for layout here. The content nests its own Column to
   * apply 14.dp padding and spacedBy(10.dp) between children. With three rows and two dividers
   * that makes four gaps, or 40.dp of spacing in total.
   */
  internal val BatteryBenefitsContent: @Composable ColumnScope.() -> Unit = {
    Column(
      modifier = Modifier.padding(14.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      // Each BenefitRow call takes an icon, a title and a description, and the three calls differ
      // only in those arguments.
      BenefitRow(
        icon = Icons.Default.NotificationsActive,
        title = "On-Time Adhan & Salah Calls",
        description = "Plays Adhan notifications accurately even after the app has been closed.",
      )
      // The divider uses outlineVariant at 30% alpha, read from the theme at composition time, so
      // separators stay faint in whichever color scheme is active.
      HorizontalDivider(
        color =
          MaterialTheme.colorScheme.outlineVariant
            .copy(alpha = 0.3f)
      )
      BenefitRow(
        icon = Icons.Default.PowerSettingsNew,
        title = "Prevents System Freezing",
        description = "Stops Android battery saver and Doze mode from putting prayer alarms to sleep.",
      )
      HorizontalDivider(
        color =
          MaterialTheme.colorScheme.outlineVariant
            .copy(alpha = 0.3f)
      )
      BenefitRow(
        icon = Icons.Default.BatteryStd,
        title = "Ultra-Low Battery Usage",
        description = "Uses virtually 0% extra battery \u2014 only briefly wakes at scheduled prayer times.",
      )
    }
  }
  internal val NoBatteryRestrictionButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.BatteryChargingFull, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Set No Battery Restriction", fontWeight = FontWeight.Bold)
  }
  /**
   * This button has text only, with no icon, in the muted onSurfaceVariant color at Medium weight,
   * so it reads as secondary next to the Bold battery restriction button.
   */
  internal val RemindMeLaterButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = "Remind Me Later",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontWeight = FontWeight.Medium,
    )
  }
}
