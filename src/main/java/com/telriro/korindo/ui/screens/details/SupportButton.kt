package com.telriro.korindo.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The support card at the end of the details list.
 */
@Composable
fun LazyItemScope.SupportButton(onSupportClick: () -> Unit) = SupportCardItem(onSupportClick)
