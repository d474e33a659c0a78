/*
 * Holds fixed composable lambdas for the mosque finder screen: icon-and-text button contents,
 * filter labels and an empty-state card for a lazy list. Each property is created once, when the
 * object is first used, so callers pass the same lambda instances instead of writing new ones
 * inline. The receiver types tie each lambda to the slot it fits: RowScope for button rows,
 * ColumnScope for the card body and LazyItemScope for a list item. Nothing here holds state, and
 * colours are read from MaterialTheme only when a lambda is composed.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Phone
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

/**
 * Shared composable lambdas used by the mosque finder screen.
 */
internal object MosqueFinderSlots {
  /**
   * The icon shows no visible text, so the "Locate Me" content description is its only accessible
   * label.
   */
  internal val LocateMeIcon: @Composable () -> Unit = {
      Icon(
        Icons.Default.MyLocation,
        "Locate Me",
        tint = MaterialTheme.colorScheme.onPrimaryContainer
      )
  }
  /**
   * Lays out a 16 dp icon, a 6 dp gap and then the text in a row; the icon's description is null
   * because the text beside it already names the action.
   */
  internal val SearchAllButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
        Icons.Default.Directions,
        null,
        Modifier.size(16.dp)
      )
      Spacer(Modifier.width(6.dp))
      Text(
        "Search All on Google Maps",
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium
      )
  }
  /**
   * These three filter labels are bare Text with no styling, so the component that hosts them
   * decides their typography.
   */
  internal val JumuahFilterLabel: @Composable () -> Unit = {
      Text("Jumu'ah Prayer")
  }
  internal val WuduFilterLabel: @Composable () -> Unit = {
      Text("Wudu Facility")
  }
  internal val WomenSectionFilterLabel: @Composable () -> Unit = {
      Text("Women's Section")
  }
  /**
   * The inner Column fills the width and centres the icon and text horizontally; the ColumnScope
   * receiver matches the Card content slot this lambda is passed to.
   */
  internal val EmptyStateContent: @Composable ColumnScope.() -> Unit = {
          Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
          ) {
              // The description is null because the message below already says what the icon
              // means.
              Icon(
                Icons.Default.Mosque,
                null,
                Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.outline
              )
              Spacer(Modifier.height(8.dp))
              Text(
                "No mosques match the selected filters",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium
              )
          }
  }
  /**
   * Empty-state list item shown when the filters leave no mosques; the card's body is
   * EmptyStateContent, so this property must stay below it in the object, because object
   * properties initialise top to bottom and a forward reference would read null.
   */
  internal val EmptyStateItem: @Composable LazyItemScope.() -> Unit = {
      Card(
        modifier = Modifier.fillMaxWidth().padding(
          vertical = 12.dp
        ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(
          alpha = 0.5F
        )),
        content = MosqueFinderSlots.EmptyStateContent,
      )
  }
  /**
   * Unlike SearchAllButtonContent, this icon has its own description and is 18 dp, and the label
   * uses default-sized text.
   */
  internal val DirectionsButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
        Icons.Default.Directions,
        "Get Directions",
        Modifier.size(18.dp)
      )
      Spacer(Modifier.width(6.dp))
      Text("Directions")
  }
  /**
   * Shows only an icon with no text, so "Call" is the button's sole accessible label.
   */
  internal val CallButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
        Icons.Default.Phone,
        "Call",
        Modifier.size(16.dp)
      )
  }
}
