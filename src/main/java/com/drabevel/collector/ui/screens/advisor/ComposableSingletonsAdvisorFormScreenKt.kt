package com.drabevel.collector.ui.screens.advisor

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds each form lambda as one shared instance, so every recomposition reuses the same object
 * instead of allocating a new one.
 */
public object `ComposableSingletons$AdvisorFormScreenKt` {
  /**
   * Each field must keep the exact receiver type of the lambda it points to.
   */
  internal val lambda_1: @Composable () -> Unit = AdvisorFormScreenLambda1.lambda1
  internal val lambda_2: @Composable RowScope.() -> Unit = AdvisorFormScreenLambda2.lambda2
  internal val lambda_3: @Composable () -> Unit = AdvisorFormScreenLambda3.lambda3
  internal val lambda_4: @Composable () -> Unit = AdvisorFormScreenLambda4.lambda4
  internal val lambda_5: @Composable () -> Unit = AdvisorFormScreenLambda5.lambda5
  internal val lambda_6: @Composable AnimatedVisibilityScope.() -> Unit = AdvisorFormScreenLambda6.lambda6
  internal val lambda_7: @Composable () -> Unit = AdvisorFormScreenLambda7.lambda7
  internal val lambda_8: @Composable () -> Unit = AdvisorFormScreenLambda8.lambda8
  internal val lambda_9: @Composable () -> Unit = AdvisorFormScreenLambda9.lambda9
  internal val lambda_10: @Composable AnimatedVisibilityScope.() -> Unit = AdvisorFormScreenLambda10.lambda10
}
