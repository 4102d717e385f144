/*
 * Drives the first launch of MainActivity. The terms dialog must show, and a screenshot of it is
 * saved. Accepting must then show the three tabs and the 90-day trial state, and must store a
 * nonzero trial start time. Recreating the activity proves that acceptance persists, since the
 * agree button does not come back. Declining must finish the activity.
 */
package com.example.fuelmanager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The README's start command runs this class: it writes target/fuelmanager-start.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstStartAsksTermsAcceptingShowsTabsAndStartsTrialOnce() {
        app.onNodeWithText("利用条件への同意").assertIsDisplayed()
        app.onNodeWithText("同意しない").assertIsDisplayed()
        // Taken before accepting, so the picture shows the terms dialog; the path is relative to
        // the working directory of the run.
        screenshot(File("target/fuelmanager-start.png"))

        app.acceptTerms()
        listOf("ホーム", "月次詳細", "入力").forEach { app.onNodeWithText(it).assertIsDisplayed() }
        app.onNodeWithText("利用状態：TRIAL_90").assertIsDisplayed()
        val trial = app.activity.getSharedPreferences("fuelmanager_trial", Context.MODE_PRIVATE)
        assertTrue(trial.getLong("trial_start_epoch_ms", 0L) > 0L)

        app.activityRule.scenario.recreate()
        app.onNodeWithText("ホーム").assertIsDisplayed()
        app.onNodeWithText("同意する").assertDoesNotExist()
    }

    @Test
    fun decliningClosesTheApp() {
        app.click("同意しない")
        assertTrue(app.activity.isFinishing)
    }

    private fun screenshot(file: File) {
        app.waitForIdle()
        val view = app.activity.window.decorView
        // The decor view's laid-out size sets the bitmap, and NATIVE graphics mode makes draw
        // produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
