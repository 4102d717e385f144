/*
 * Tests the quick entry card on the input tab after accepting the terms and opening that tab. The
 * tests cover a first save and a second save on the same day that adds fuel and raises the ODO.
 * They also cover correction and revert, clearing after a confirmation, and picking another day so
 * that its period is opened and shared. The last tests check the rejection messages and that the
 * card is disabled after expiry. enter types all three fields, blanks included, and presses the
 * label that quickEntrySaveButtonLabel gives outside correction mode, so the tests follow the main
 * code's label.
 */
package com.example.fuelmanager

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The 入力 tab. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = TALL_SCREEN)
class InputTabTest {
    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val today = LocalDate.now()
    /**
     * Month and day without zero padding, the form the snackbar texts use.
     */
    private val md = "${today.monthValue}/${today.dayOfMonth}"

    @Before
    fun openInputTab() {
        app.acceptTerms()
        app.click("入力")
    }

    private fun enter(odo: String, self: String = "", outside: String = "") {
        app.type("ODO（km）", odo)
        app.type("自社（ℓ）", self)
        app.type("外注（ℓ）", outside)
        app.click(quickEntrySaveButtonLabel(false))
    }

    private fun settled(odo: String, self: String, outside: String) =
        app.onNodeWithText("本日確定済み：ODO $odo km / 自社 $self ℓ / 外注 $outside ℓ").assertIsDisplayed()

    @Test
    fun aStopIsSavedAndASecondStopTheSameDayIsMerged() {
        enter("10000", self = "30")
        app.snackbar("$md を確定しました")
        // Saved amounts are shown with one decimal, and the blank outside field was stored as 0.0.
        settled("10000", "30.0", "0.0")

        enter("10120", outside = "12.5")
        // Merged rather than replaced: self 30 + 0 stays 30.0, outside 0 + 12.5 gives 12.5, and
        // the ODO becomes the later 10120.
        settled("10120", "30.0", "12.5")
        app.snackbar("$md を追加確定：給油量を合算し、ODOを最新値に更新しました")
    }

    @Test
    fun correctionReplacesTheDayAndRevertingSavesNothing() {
        enter("10000", self = "30")
        app.click("修正")
        app.click("確定値へ戻す")
        settled("10000", "30.0", "0.0")

        app.click("修正")
        // A correction may lower the ODO below the saved 10000, which a further fill may not, and
        // it replaces the day, giving 25.0 and not 55.0.
        app.type("ODO（km）", "9990")
        app.type("自社（ℓ）", "25")
        app.click("上書き保存")
        settled("9990", "25.0", "0.0")
        app.snackbar("$md の確定済みデータを修正しました")
    }

    @Test
    fun clearingAsksFirstThenRemovesTheDay() {
        enter("10000", self = "30")
        app.click("使わない給油欄")
        app.click("キャンセル")
        settled("10000", "30.0", "0.0")
        app.click("使わない給油欄")
        app.click("クリアする")
        app.onNodeWithText("本日確定済み", substring = true).assertDoesNotExist()
        app.snackbar("$md の記録をクリアしました")
    }

    @Test
    fun aPickedDatesPeriodIsOpenedAndShared() {
        val picked = today.minusMonths(1)
        val key = PeriodKey.forDate(picked)
        // The date button shows today as a two-digit year, month and day after three spaces.
        app.click("日付を選択   %02d/%02d/%02d".format(today.year % 100, today.monthValue, today.dayOfMonth))
        app.pickDate(picked)
        app.onNodeWithText("対象：${PeriodKey.label(key)}").assertIsDisplayed()
        enter("10000", self = "30")
        app.click("PDF共有")
        // A PDF file begins with %PDF, and that is all that is checked of its content.
        assertEquals("%PDF", sharedIntent("application/pdf").sharedText().take(4))
        app.click("JSON共有")
        assertEquals(key, org.json.JSONObject(sharedIntent("application/json").sharedText()).getJSONObject("period").getString("key"))
        app.click("月次詳細を開く")
        app.onNodeWithText(PeriodKey.label(key)).assertIsDisplayed()
    }

    @Test
    fun theCardRejectsBadInputWithItsMessage() {
        // Each rejected case leaves the fields in place, so the next case types over them; each
        // input breaks only the rule whose message is expected.
        mapOf(
            listOf("", "30", "") to "走行距離メーターを0以上の数値で入力してください",
            listOf("10000", "-1", "") to "自社給油量を0以上で入力してください",
            listOf("10000", "", "abc") to "外注給油量を0以上で入力してください",
            listOf("10000", "0", "") to "自社給油または外注給油の量を入力してください",
        ).forEach { (input, message) ->
            enter(input[0], input[1], input[2])
            app.onNodeWithText(message).assertIsDisplayed()
        }
        enter("10000", self = "30")
        // A further fill with a lower ODO is rejected, and the saved day stays as it was.
        enter("9999", self = "5")
        app.onNodeWithText("同じ日の追加給油では、ODOは前回確定値以上の最新値を入力してください").assertIsDisplayed()
        settled("10000", "30.0", "0.0")
    }

    @Test
    fun afterExpiryTheCardRefusesToWrite() {
        app.expireTrial()
        app.onNodeWithText("利用期限が終了しました", substring = true).assertIsDisplayed()
        app.click("入力")
        // Both the save button and the ODO field are disabled once the trial has ended.
        app.onNodeWithText(quickEntrySaveButtonLabel(false)).assertIsNotEnabled()
        app.onNodeWithText("ODO（km）").assertIsNotEnabled()
    }
}
