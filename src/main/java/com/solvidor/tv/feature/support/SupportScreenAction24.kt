package com.solvidor.tv.feature.support

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

class SupportScreenAction24(
    val onPrevious: () -> Unit,
    val onNext: () -> Unit,
    val isSubmitting: Boolean,
    val primaryStatusMessage: String,
    val inlineHelperMessage: String,
    val flowStepIndex: Int,
    val label: String,
) : (ColumnScope, Composer?, Int) -> Unit {
    /**
     * The ColumnScope receiver goes after the captured values, then composer and changed, all
     * unchanged.
     */
    override fun invoke(scope: ColumnScope, composer: Composer?, changed: Int) = supportScreenAction24(onPrevious, onNext, isSubmitting, primaryStatusMessage, inlineHelperMessage, flowStepIndex, label, scope, composer, changed)
}
