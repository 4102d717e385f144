/*
 * Shared helpers for the UI tests. Extension functions on the Compose rule for MainActivity accept
 * the terms, click and type by visible text, expire the trial, pick a date and wait for a
 * snackbar. Two more functions read back what was shared. The click helpers wait for idle so the
 * next lookup sees the recomposed screen, while typing does not wait. sharedIntent takes the next
 * started activity, so each share must be read once, in order.
 */
package com.example.fuelmanager

import android.app.Application
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.junit.Assert.assertEquals
import java.time.LocalDate
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Tall enough that each tab's whole list is laid out; 320dp wide, as on a wider screen a dialog
 * holding a text field never settles under Robolectric.
 */
const val TALL_SCREEN = "w320dp-h1600dp"

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Accepts the terms of use. FileProvider keeps its roots in a static cache, which would still
 * point at the previous test's folders, so that is emptied first.
 */
fun AppRule.acceptTerms() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    onNodeWithText("同意する").performClick()
    waitForIdle()
}

fun AppRule.click(text: String) {
    onNodeWithText(text).performClick()
    waitForIdle()
}

/** Moves the trial's stored start 200 days back and starts the app again: the trial has expired. */
fun AppRule.expireTrial() {
    // 200 days back is past the 90-day trial and the end of its month, and commit writes
    // synchronously so the recreated activity sees the new start.
    val longAgo = System.currentTimeMillis() - 200L * TrialPolicy.DAY_MS
    activity.getSharedPreferences("fuelmanager_trial", Context.MODE_PRIVATE).edit().putLong("trial_start_epoch_ms", longAgo).commit()
    activityRule.scenario.recreate()
}

/** Picks a date in the DatePickerDialog that is showing (its month counts from 0). */
fun AppRule.pickDate(date: LocalDate) {
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    waitForIdle()
}

/** The ACTION_SEND inside the chooser that the app started last, checked for its type. */
fun sharedIntent(type: String): Intent {
    val chooser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(Intent.ACTION_SEND, send.action)
    assertEquals(type, send.type)
    return send
}

@Suppress("DEPRECATION")
fun Intent.sharedText(): String {
    val uri = getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
    // Reads the shared file through the content resolver and decodes it as UTF-8; a PDF is read
    // the same way, so only its leading bytes mean anything as text.
    return ApplicationProvider.getApplicationContext<Application>().contentResolver.openInputStream(uri)!!.use { it.readBytes().toString(Charsets.UTF_8) }
}

fun AppRule.type(label: String, text: String) {
    // Finds the one editable node matching the label and replaces its whole content, so an empty
    // string clears the field.
    onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
}

/** Lets the snackbars before it time out until this one shows. */
fun AppRule.snackbar(text: String) {
    // Advances the test clock by 500 ms up to 30 times, 15 s in all, then fails through
    // assertExists if the text never appeared.
    repeat(30) {
        if (onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) return
        mainClock.advanceTimeBy(500)
    }
    onNodeWithText(text).assertExists()
}
