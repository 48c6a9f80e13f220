package com.drabevel.collector.ui.screens.advisor

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds each form lambda as one shared instance, so every recomposition reuses the same object
 * instead of allocating a new one.
 */
public object AdvisorFormComposables {
  /**
   * Each field must keep the exact receiver type of the lambda it points to.
   */
  internal val backIcon: @Composable () -> Unit = AdvisorFormBackIcon.content
  internal val generateReportButtonContent: @Composable RowScope.() -> Unit = AdvisorGenerateReportButtonContent.content
  internal val incomeErrorText: @Composable () -> Unit = AdvisorIncomeErrorText.content
  internal val incomePlaceholder: @Composable () -> Unit = AdvisorIncomePlaceholder.content
  internal val currencySuffix: @Composable () -> Unit = AdvisorCurrencySuffix.content
  internal val utilityBillBonusText: @Composable AnimatedVisibilityScope.() -> Unit = AdvisorUtilityBillBonusText.content
  internal val phonePlaceholder: @Composable () -> Unit = AdvisorPhonePlaceholder.content
  internal val phoneIcon: @Composable () -> Unit = AdvisorPhoneIcon.content
  internal val phoneSupportingText: @Composable () -> Unit = AdvisorPhoneSupportingText.content
  internal val legalFrameworkNotice: @Composable AnimatedVisibilityScope.() -> Unit = AdvisorLegalFrameworkNotice.content
}
