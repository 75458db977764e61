/*
 * Packages the form reset as a no-argument callback holding the view model, app strings and the
 * form-field state holders, and forwards them all to resetSentForm when invoked.
 */
package com.solvidor.tv.feature.support

import androidx.compose.runtime.MutableState
import com.solvidor.tv.core.ui.AppStrings

class ResetSentFormAction(
    val strings: AppStrings,
    val model: SupportViewModel,
    val selectedType: MutableState<String>,
    val subject: MutableState<String>,
    val details: MutableState<String>,
    val contactName: MutableState<String>,
    val requestMobile: MutableState<String>,
    val contactInfo: MutableState<String>,
    val termsAccepted: MutableState<Boolean>,
    val informationConfirmed: MutableState<Boolean>,
    val reviewVisible: MutableState<Boolean>,
    val submissionAcknowledged: MutableState<Boolean>,
    val selectedPriority: MutableState<String>,
) : () -> Unit {
    /**
     * The expression body returns whatever resetSentForm returns, which must be Unit for this to
     * override the () -> Unit invoke.
     */
    override fun invoke() = resetSentForm(strings, model, selectedType, subject, details, contactName, requestMobile, contactInfo, termsAccepted, informationConfirmed, reviewVisible, submissionAcknowledged, selectedPriority)
}
