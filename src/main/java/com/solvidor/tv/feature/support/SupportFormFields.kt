/*
 * Bundles the form's current field values, the category list, the width flag and the change
 * callbacks into one object that is called like a composable, with a composer and a changed value.
 * supportFormItem reads its state holders, builds a new instance on each pass and calls it at
 * once. The callbacks write edits back to those holders, and the four flag fields are passed on
 * unchanged.
 */
package com.solvidor.tv.feature.support

import androidx.compose.runtime.Composer
import com.solvidor.tv.core.ui.AppStrings

/**
 * Captures plain values fixed when the instance is built, so a changed field reaches
 * supportFormFields only through a new instance.
 */
class SupportFormFields(
    val types: List<SupportRequestType>,
    val isWide: Boolean,
    val selectedType: String,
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
    val onRequestMobileChange: () -> Unit,
    val onContactInfoChange: (String) -> Unit,
    val onNationalIdChange: (String) -> Unit,
    val onSubjectChange: (String) -> Unit,
    val onDetailsChange: (String) -> Unit,
    val onContactNameChange: (String) -> Unit,
    val onPrioritySelected: () -> Unit,
    val onPreviousReview: () -> Unit,
    val onTermsAcceptedChange: () -> Unit,
    val onInformationConfirmedChange: () -> Unit,
    val onSelectedTypeChange: (String) -> Unit,
    val onNextReview: () -> Unit,
    val flags: Int,
    val flags1: Int,
    val flags2: Int,
    val flags3: Int,
) : (Composer?, Int) -> Unit {
    /**
     * Passes every field to supportFormFields in declaration order, then the composer and changed
     * value. Most neighbouring parameters are Strings, so a field added or moved on only one side
     * would still compile but would fill the wrong parameter.
     */
    override fun invoke(composer: Composer?, changed: Int) = supportFormFields(types, isWide, selectedType, subject, details, contactName, selectedPriority, requestMobile, contactInfo, nationalId, primaryStatusMessage, submissionAcknowledged, flowStepIndex, detailsLength, termsAccepted, informationConfirmed, reviewVisible, inlineHelperMessage, strings, onRequestMobileChange, onContactInfoChange, onNationalIdChange, onSubjectChange, onDetailsChange, onContactNameChange, onPrioritySelected, onPreviousReview, onTermsAcceptedChange, onInformationConfirmedChange, onSelectedTypeChange, onNextReview, flags, flags1, flags2, flags3, composer, changed)
}
