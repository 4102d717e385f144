package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal fun MutableState<String>.setEntryDialogDate(input: String) { value = input }
internal fun MutableState<String>.setEntryDialogOdo(input: String) { value = input }
internal fun MutableState<String>.setEntryDialogSelf(input: String) { value = input }
internal fun MutableState<String>.setEntryDialogOutside(input: String) { value = input }
internal fun MutableState<Boolean>.setEntryDialogConfirmDelete(confirm: Boolean) { value = confirm }

internal fun entryDialogDate(dateText: MutableState<String>): String = dateText.value
internal fun entryDialogOdo(odoText: MutableState<String>): String = odoText.value
internal fun entryDialogSelf(selfText: MutableState<String>): String = selfText.value
internal fun entryDialogOutside(outsideText: MutableState<String>): String = outsideText.value

internal fun setEntryDialogError(errorText: MutableState<String?>, message: String?) { errorText.value = message }
internal fun entryDialogError(errorText: MutableState<String?>): String? = errorText.value
