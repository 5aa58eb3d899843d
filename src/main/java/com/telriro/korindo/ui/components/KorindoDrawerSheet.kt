/*
 * Builds the navigation drawer's content: a tinted header with the app name, a group of items for
 * navigation and update checks, a second group for support, supporter wall, other apps and about,
 * and a footer pinned to the bottom. Most items close the drawer first and then hand the action to
 * a callback the caller supplies; the more-apps item instead launches an external viewer itself.
 * Only route-backed items can appear selected, by matching the current route string.
 */
package com.telriro.korindo.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telriro.korindo.ui.navigation.Screen

/**
 * Stateless: the caller owns drawer state and navigation and passes the current route plus one
 * callback per action, so the sheet only renders and forwards taps.
 */
@Composable
fun KorindoDrawerSheet(
    currentRoute: String,
    onNavigate: (String) -> Unit,
    onCloseDrawer: () -> Unit,
    onCheckScheduleUpdate: () -> Unit,
    onCheckOta: () -> Unit,
    onShowAbout: () -> Unit,
    onShowSupport: () -> Unit,
) {
    // Read during composition because the click lambdas below are not composable and cannot read
    // composition locals themselves.
    val context = LocalContext.current
    ModalDrawerSheet(modifier = Modifier.width(310.dp)) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        ) {
            Row(modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp)) {
                // The embedded newline splits the name across two lines, and the fixed line height
                // keeps the two lines tightly stacked under the large headline style.
                Text("Korin\ndo", style = MaterialTheme.typography.headlineLarge, color = MaterialTheme.colorScheme.primary, lineHeight = 32.sp)
            }
        }
        HorizontalDivider()
        Spacer(Modifier.height(12.dp))
        // Every item calls onCloseDrawer before its action, so the drawer starts closing even if
        // the action navigates away; selection is an exact string match, so a route with arguments
        // would not highlight Schedule.
        NavigationDrawerItem(modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding), label = { Text("Schedule") }, selected = currentRoute == Screen.Schedule.route, icon = { Icon(Icons.Default.CalendarToday, null) }, onClick = { onCloseDrawer(); onNavigate(Screen.Schedule.route) })
        NavigationDrawerItem(modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding), label = { Text("Settings") }, selected = currentRoute == Screen.Settings.route, icon = { Icon(Icons.Default.Settings, null) }, onClick = { onCloseDrawer(); onNavigate(Screen.Settings.route) })
        // Update checks are actions rather than destinations, so they are never shown as selected.
        NavigationDrawerItem(modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding), label = { Text("Check for App Updates") }, selected = false, icon = { Icon(Icons.Default.SystemUpdate, null) }, onClick = { onCloseDrawer(); onCheckOta() })
        NavigationDrawerItem(modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding), label = { Text("Check for Schedule Updates") }, selected = false, icon = { Icon(Icons.Default.Refresh, null) }, onClick = { onCloseDrawer(); onCheckScheduleUpdate() })
        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
        // Opens support through a callback rather than a route, so unlike the Supporter Wall item
        // below it never highlights, although both use the same icon.
        NavigationDrawerItem(modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding), label = { Text("Love the Korindo?") }, selected = false, icon = { Icon(Icons.Default.AccountCircle, null) }, onClick = { onCloseDrawer(); onShowSupport() })
        NavigationDrawerItem(modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding), label = { Text("Supporter Wall") }, selected = currentRoute == Screen.SupporterWall.route, icon = { Icon(Icons.Default.AccountCircle, null) }, onClick = { onCloseDrawer(); onNavigate(Screen.SupporterWall.route) })
        // Opens a fixed web address with ACTION_VIEW; any exception, such as having no app able to
        // handle the link, is swallowed, so the tap then only closes the drawer.
        NavigationDrawerItem(modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding), label = { Text("More Apps") }, selected = false, icon = { Icon(Icons.Default.Language, null) }, onClick = { onCloseDrawer(); try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://more-apps.example"))) } catch (_: Exception) {} })
        NavigationDrawerItem(modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding), label = { Text("About") }, selected = false, icon = { Icon(Icons.Default.Info, null) }, onClick = { onCloseDrawer(); onShowAbout() })
        // Inside the sheet's column, a weighted spacer absorbs the leftover height, pushing the
        // footer to the bottom edge.
        Spacer(Modifier.weight(1f))
        // Horizontal alignment comes from the sheet's column scope, centring the faded footer text
        // regardless of its length.
        Text("korindo-app \u2022 CC BY-NC-SA 4.0", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f), modifier = Modifier.padding(20.dp).align(Alignment.CenterHorizontally))
    }
}
