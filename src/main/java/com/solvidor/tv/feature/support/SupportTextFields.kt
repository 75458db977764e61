/*
 * Stores a support form's text values, step and checkbox state, strings and change callbacks, and
 * serves as a function of (Composer?, Int) that draws them by calling supportTextFields. Because
 * the values are captured in plain properties at construction, each invocation replays exactly the
 * same arguments, so a new instance is needed to show new values.
 */
package com.solvidor.tv.feature.support

import androidx.compose.runtime.Composer
import com.solvidor.tv.core.ui.AppStrings

/**
 * Same plain-value capture as SupportFormFields, without the type list, isWide, selectedType,
 * onSelectedTypeChange and onNextReview, and with three flags words.
 */
class SupportTextFields(
    val subject: String,
    val details: String,
    val contactName: String,
    val selectedPriority: String,
    val requestMobile: String,
    val contactInfo: String,
    val nationalId: String,
    val primaryStatusMessage: String,
    val submissionAcknowledged: Boolean,
    val flowStepIndex: Int,
    val detailsLength: Int,
    val termsAccepted: Boolean,
    val informationConfirmed: Boolean,
    val reviewVisible: Boolean,
    val inlineHelperMessage: String,
    val strings: AppStrings,
    val onContactInfoChange: (String) -> Unit,
    val onNationalIdChange: (String) -> Unit,
    val onSubjectChange: (String) -> Unit,
    val onDetailsChange: (String) -> Unit,
    val onContactNameChange: (String) -> Unit,
    val onRequestMobileChange: () -> Unit,
    val onPrioritySelected: () -> Unit,
    val onPreviousReview: () -> Unit,
    val onTermsAcceptedChange: () -> Unit,
    val onInformationConfirmedChange: () -> Unit,
    val flags: Int,
    val flags1: Int,
    val flags2: Int,
) : (Composer?, Int) -> Unit {
    /**
     * Arguments go in constructor order, with flags, flags1 and flags2 last before composer and
     * changed, so any change to the supportTextFields parameter list has to be mirrored here and
     * in the constructor.
     */
    override fun invoke(composer: Composer?, changed: Int) = supportTextFields(subject, details, contactName, selectedPriority, requestMobile, contactInfo, nationalId, primaryStatusMessage, submissionAcknowledged, flowStepIndex, detailsLength, termsAccepted, informationConfirmed, reviewVisible, inlineHelperMessage, strings, onContactInfoChange, onNationalIdChange, onSubjectChange, onDetailsChange, onContactNameChange, onRequestMobileChange, onPrioritySelected, onPreviousReview, onTermsAcceptedChange, onInformationConfirmedChange, flags, flags1, flags2, composer, changed)
}
