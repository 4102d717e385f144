/*
 * Exercises the home tab through the real activity, with the terms accepted before each test. It
 * covers stepping fiscal years and opening a period in the monthly tab, saving the profile and
 * finding it in the period JSON, the trial status and the refusal of a bad licence key, and a full
 * backup that is shared and restored. saveProfile and restore drive the profile dialog. restore
 * answers the document request through Robolectric's shadow, as if a picker had returned the file.
 * The last test expires the trial and checks that writes stop while the backup share still works.
 */
package com.example.fuelmanager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The ホーム tab, the profile, the licence and the backup. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = TALL_SCREEN)
class HomeTabTest {
    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    /**
     * Both are computed from today's date when the test class is built, so the expected labels
     * follow the same clock the app reads.
     */
    private val key = PeriodKey.current()
    private val fiscalYear = PeriodKey.fiscalYearFor(key)

    @Before
    fun start() = app.acceptTerms()

    private fun shown(text: String) = app.onNodeWithText(text, substring = true).assertIsDisplayed()

    private fun saveProfile(office: String, target: String = "8.5") {
        app.onNodeWithContentDescription("プロフィール").performClick()
        app.type("営業所", office)
        app.type("車両No.", "品川100あ1234")
        app.click("4t車")
        app.type("ドライバー名", "山田太郎")
        app.type("燃費目標（km/ℓ）", target)
        app.click("保存")
    }

    private fun restore(text: String) {
        val file = File(app.activity.filesDir, "restore.json").apply { writeText(text) }
        app.onNodeWithContentDescription("プロフィール").performClick()
        app.click("復元")
        val activity = shadowOf(app.activity)
        // Answers the pending request with RESULT_OK and the file's URI, so the app's result
        // callback runs as after a real pick; waitForIdle lets the restore and its snackbar
        // settle.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        app.waitForIdle()
    }

    @Test
    fun theYearsPeriodsStepAndOpenInTheMonthlyTab() {
        // The tab opens on the fiscal year of today's period and lists that year's first period.
        shown("${fiscalYear}年度")
        shown(PeriodKey.label(PeriodKey.fiscalYearKeys(fiscalYear).first()))
        app.onNodeWithContentDescription("次の年度").performClick()
        shown("${fiscalYear + 1}年度")
        val april = PeriodKey.fiscalYearKeys(fiscalYear + 1).first()
        app.click(PeriodKey.label(april))
        // This button belongs to the monthly tab, so finding it proves the click switched tabs,
        // and that tab must show the picked period.
        app.onNodeWithText("前期末ODOを設定").assertIsDisplayed()
        shown(PeriodKey.label(april))
        app.click("ホーム")
        app.onNodeWithContentDescription("前の年度").performClick()
        shown("${fiscalYear}年度")
    }

    @Test
    fun theProfileIsSavedShownAgainAndCarriedIntoThePeriodJson() {
        // A target of abc is refused with the message below, and the field is still there to be
        // retyped and saved.
        saveProfile("東京", target = "abc")
        shown("燃費目標を0以上の数値で入力してください")
        app.type("燃費目標（km/ℓ）", "8.5")
        app.click("保存")
        app.onNodeWithContentDescription("プロフィール").performClick()
        shown("東京")
        shown("山田太郎")
        app.click("閉じる")
        app.click("月次詳細")
        app.click("JSON共有")
        // The profile is carried inside the period JSON; the 4t車 button is stored as the value 4t.
        val profile = JSONObject(sharedIntent("application/json").sharedText()).getJSONObject("profile")
        assertEquals("東京", profile.getString("office"))
        assertEquals("品川100あ1234", profile.getString("vehicleNumber"))
        assertEquals("4t", profile.getString("vehicleClass"))
        assertEquals("山田太郎", profile.getString("driverName"))
        assertEquals(8.5, profile.getDouble("targetEfficiency"), 0.0)
    }

    @Test
    fun theTrialStateIsShownAndAMadeUpKeyIsRefused() {
        val status = TrialLicenseStore(app.activity).status()
        shown("利用状態：TRIAL_90")
        shown("（残り${status.daysRemaining}日）")
        app.click("ライセンス")
        shown("同意した利用条件：FM-LICENSE-005")
        shown("インストールID：${TrialLicenseStore(app.activity).installId()}")
        // A made-up key: activation must fail with a message and leave the stage at TRIAL_90.
        app.type("ライセンスキー", "FM2.eyJ2IjoyfQ.c2lnbmF0dXJl")
        app.click("有効化")
        shown("ライセンスキーを確認できませんでした")
        assertEquals("TRIAL_90", TrialLicenseStore(app.activity).status().stage)
    }

    @Test
    fun aBackupIsSharedAndRestoredAndAMalformedFileIsRefused() {
        saveProfile("東京")
        app.onNodeWithContentDescription("プロフィール").performClick()
        app.click("全データを共有")
        // The backup's bytes are read back through the shared content URI before the office is
        // changed to 大阪.
        val backup = sharedIntent("application/json").sharedText()
        app.click("閉じる")
        saveProfile("大阪")

        restore(backup)
        app.snackbar("バックアップから復元しました")
        // A fresh repository reads from storage, so this checks what was persisted and not only
        // what is on screen.
        assertEquals("東京", FuelRepository(app.activity).getProfile().office)

        restore("not json")
        shown("復元できませんでした")
        assertEquals("東京", FuelRepository(app.activity).getProfile().office)
    }

    @Test
    fun afterExpiryTheProfileAndRestoreRefuseWhileTheBackupStays() {
        app.expireTrial()
        saveProfile("東京")
        shown(READ_ONLY_MESSAGE)
        // After expiry the restore button is disabled, while sharing the backup still starts a
        // chooser; the refused profile save leaves the office empty.
        app.onNodeWithText("復元").assertIsNotEnabled()
        app.click("全データを共有")
        sharedIntent("application/json")
        assertEquals("", FuelRepository(app.activity).getProfile().office)
    }
}
