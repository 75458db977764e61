/*
 * Bundles the footer's callbacks, messages, step index and label into an object that
 * supportFormItem calls inside its Column, passing that ColumnScope on so supportFormFooter can
 * align its row.
 */
package com.solvidor.tv.feature.support

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

class SupportFormFooter(
    val onPrevious: () -> Unit,
    val onNext: () -> Unit,
    val isSubmitting: Boolean,
    val primaryStatusMessage: String,
    val inlineHelperMessage: String,
    val flowStepIndex: Int,
    val label: String,
) : (ColumnScope, Composer?, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer?, changed: Int) = supportFormFooter(onPrevious, onNext, isSubmitting, primaryStatusMessage, inlineHelperMessage, flowStepIndex, label, scope, composer, changed)
}
