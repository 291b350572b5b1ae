/*
 * Maps short string codes to the Kotlin classes of form components. infoTypes resolves codes to
 * FormElement subclasses and pageTypes resolves codes to FormFieldGroup subclasses. Many codes
 * appear in both maps with different classes, such as "ope", "opl", "opk", "onk", "opg" and "opn".
 * A lookup therefore has to know which of the two maps applies. Both maps are var, so the whole
 * table can be replaced at runtime rather than edited entry by entry.
 */
package com.calbeza.openaccountmodule

import com.calbeza.formlib.FormFieldGroup
import com.calbeza.formlib.FormElement
import com.calbeza.formlib.SimpleFormField
import com.calbeza.formlib.TextFormField
import kotlin.reflect.KClass

/**
 * Several codes share one class ("ops", "oph" and "opx" give PickerFormField, "oae" and "opp" give
 * OpenAccountTextField3), so the class alone does not identify the code. Every code here is
 * distinct, which matters because mapOf keeps only the last value for a repeated key.
 */
var infoTypes: Map<String, KClass<out FormElement>> = mapOf(

    "onh" to TextFormField::class,
    "onj" to OpenAccountFormField::class,
    "omj" to FormFieldView::class,
    "oae" to OpenAccountFormField3::class,
    "oan" to MobileField::class,
    "oay" to DimensionsField::class,
    "odj" to OpenAccountFormField2::class,
    "ona" to StepSegment::class,
    "onb" to ConfirmableField::class,
    "opc" to OpenAccountTextField3::class,
    "ope" to DependentTextField::class,
    "oqd" to DecimalTextField::class,
    "opj" to DigitsOnlyField::class,
    "opf" to DateOfBirthInput::class,
    "osn" to PinInputView::class,
    "opn" to AddressLookupField::class,
    "opg" to PasswordField::class,
    "ori" to OpenAccountTextField::class,
    "oac" to FieldReferAFriendTerms::class,
    "ons" to OpenAccountSubmitField::class,
    "onk" to AnimatedButtonField::class,
    "opk" to TermsCheckboxField::class,
    "sms" to StateFieldView::class,
    "ops" to PickerFormField::class,
    "oqa" to OpenAccountStepView::class,
    "opw" to VisibilityControlledField::class,
    "opm" to OpenAccountUsernameField::class,
    "oph" to PickerFormField::class,
    "opv" to AddressSummaryField::class,
    "opt" to FormInputView::class,
    "opp" to OpenAccountTextField3::class,
    "opx" to PickerFormField::class,
    "oqb" to com.calbeza.openaccountmodule.FormFieldGroup::class,
    "opl" to OpenAccountRadioGroupField::class,
    "otm" to ThreatMetrixProfiler::class,
    "owv" to OpenAccountWebView::class
)

/**
 * Four codes ("ope", "opl", "opk", "opf") all resolve to OpenAccountHeaderView.
 */
var pageTypes: Map<String, KClass<out FormFieldGroup>> = mapOf(
    "ocu"  to SimpleFormField::class,
    "opa" to OpenAccountHeader::class,
    "opb" to OpenAccountScrollField::class,
    "onc" to OpenAccountPage::class,
    "ong" to OpenAccountSectionView::class,
    "ope" to OpenAccountHeaderView::class,
    "opl" to OpenAccountHeaderView::class,
    "opk" to OpenAccountHeaderView::class,
    "opf" to OpenAccountHeaderView::class,
    "onk" to StemListView::class,
    "opc" to FormFieldView2::class,
    "opj" to AddressLookupField3::class,
    "all" to AddressLookupField2::class,
    "ofs" to OpenAccountContainer::class,
    "opg" to FormFieldContainer::class,
    "orf" to KeyboardAwareFormView::class,
    "opn" to InfoRowView::class,
    "ofw" to SizedFieldView::class
)
