package com.solvidor.tv.feature.support

import androidx.compose.runtime.Composer
import com.solvidor.tv.core.ui.AppStrings

/**
 * Same plain-value capture as SupportScreenAction16, without the type list, isWide, selectedType,
 * onSelectedTypeChange and onNextReview, and with three flags words.
 */
class SupportScreenAction23(
    val subject: String,
    val details: String,
    val details2: String,
    val selectedPriority: String,
    val requestMobile: String,
    val phone: String,
    val nationalId: String,
    val primaryStatusMessage: String,
    val submissionAcknowledged: Boolean,
    val flowStepIndex: Int,
    val randomCodeCharacters: Int,
    val termsAccepted: Boolean,
    val informationConfirmed: Boolean,
    val reviewVisible: Boolean,
    val inlineHelperMessage: String,
    val strings: AppStrings,
    val onPhoneChange: (String) -> Unit,
    val onNationalIdChange: (String) -> Unit,
    val onSubjectChange: (String) -> Unit,
    val onDetailsChange: (String) -> Unit,
    val onDetails2Change: (String) -> Unit,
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
     * onRequestMobileChange sits after the text callbacks here, unlike in SupportScreenAction16;
     * keep this call in supportScreenAction23's own order.
     */
    override fun invoke(composer: Composer?, changed: Int) = supportScreenAction23(subject, details, details2, selectedPriority, requestMobile, phone, nationalId, primaryStatusMessage, submissionAcknowledged, flowStepIndex, randomCodeCharacters, termsAccepted, informationConfirmed, reviewVisible, inlineHelperMessage, strings, onPhoneChange, onNationalIdChange, onSubjectChange, onDetailsChange, onDetails2Change, onRequestMobileChange, onPrioritySelected, onPreviousReview, onTermsAcceptedChange, onInformationConfirmedChange, flags, flags1, flags2, composer, changed)
}
