/*
 * Tests the monthly detail tab for the current period. It covers stepping between periods and
 * setting the previous period's final ODO or returning it to automatic. It also covers adding,
 * editing and deleting an entry with its row and summary, the editor's checks in order, and the
 * repository's refusals. The last tests share the PDF and JSON and check read-only behaviour after
 * expiry. setPreviousOdo and editor type into the dialogs by label and press 保存, and shown matches
 * a substring, so a row can be found by part of its text.
 */
package com.example.fuelmanager

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The 月次詳細 tab. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = TALL_SCREEN)
class MonthlyTabTest {
    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val key = PeriodKey.current()
    /**
     * The period's first day; entries are dated from it so they fall inside the period.
     */
    private val start = PeriodKey.startDate(key)

    @Before
    fun openMonthlyTab() {
        app.acceptTerms()
        app.click("月次詳細")
    }

    private fun setPreviousOdo(text: String) {
        app.click("前期末ODOを設定")
        app.type("前期末ODO（km）", text)
        app.click("保存")
    }

    private fun editor(date: String, odo: String, self: String, outside: String = "") {
        app.type("給油日（yyyy-MM-dd）", date)
        app.type("ODO（km）", odo)
        app.type("自社（ℓ）", self)
        app.type("外注（ℓ）", outside)
        app.click("保存")
    }

    private fun shown(text: String) = app.onNodeWithText(text, substring = true).assertIsDisplayed()

    @Test
    fun stepsBetweenPeriods() {
        shown(PeriodKey.label(key))
        app.onNodeWithContentDescription("次の期間").performClick()
        shown(PeriodKey.label(PeriodKey.next(key)))
        app.onNodeWithContentDescription("前の期間").performClick()
        // Two steps back from the next period: the first returns to the current one, the second
        // lands on the previous one.
        app.onNodeWithContentDescription("前の期間").performClick()
        shown(PeriodKey.label(PeriodKey.previous(key)))
    }

    @Test
    fun previousOdoByHandAndBackToAutomatic() {
        setPreviousOdo("10000")
        shown("前期末ODO：10000 km（手動）")
        app.click("自動に戻す")
        // With no earlier records the automatic value is empty and shown as －.
        shown("前期末ODO：－ km（自動）")
    }

    @Test
    fun addEditAndDeleteAnEntryWithRowAndSummary() {
        setPreviousOdo("10000")
        app.click("追加")
        editor(start.plusDays(1).toString(), "10300", "12", "8")
        // Row fields: date, ODO, distance 10300 − 10000 = 300, self 12.0, outside 8.0, efficiency
        // 300 / (12 + 8) = 15.00, then － for the target difference.
        shown("${start.monthValue}/${start.dayOfMonth + 1}  10300 km  300 km  12.0 ℓ  8.0 ℓ  15.00  －")
        shown("走行距離：300 km")
        shown("燃費：15.00 km/ℓ")

        app.onNodeWithText("10300 km  300 km", substring = true).performClick()
        // The picker writes the picked day into the date field, which editor then types again
        // unchanged.
        app.onNodeWithContentDescription("日付を選択").performClick()
        app.pickDate(start.plusDays(2))
        app.onNodeWithText(start.plusDays(2).toString()).assertIsDisplayed()
        editor(start.plusDays(2).toString(), "10400", "20")
        // Moved to the third day with new values: 10400 − 10000 = 400 km over 20 litres gives
        // 20.00.
        shown("${start.monthValue}/${start.dayOfMonth + 2}  10400 km  400 km  20.0 ℓ  0.0 ℓ  20.00")

        app.onNodeWithText("10400 km  400 km", substring = true).performClick()
        app.click("削除")
        // The first delete is cancelled, so the entry must survive until the second delete is
        // confirmed.
        app.click("やめる")
        app.click("削除")
        app.click("削除する")
        app.onNodeWithText("10400 km  400 km", substring = true).assertDoesNotExist()
        // With the only entry gone, the total fuel falls back to 0.0.
        shown("給油量合計：0.0 ℓ")
    }

    @Test
    fun theEditorChecksInOrderThenTheRepositoryRefuses() {
        val day = start.plusDays(3).toString()
        app.click("追加")
        // Each input breaks exactly one check, in the order the editor applies them: date format,
        // date inside the period, ODO, fuel sign, fuel total.
        listOf(
            listOf("2024/01/01", "1", "1") to "日付を yyyy-MM-dd で入力してください",
            listOf(start.minusDays(1).toString(), "1", "1") to "給油日は対象期間内で入力してください",
            listOf(day, "x", "1") to "走行距離メーターを0以上の数値で入力してください",
            listOf(day, "100", "-1") to "自注量を0以上の数値で入力してください",
            listOf(day, "100", "0") to "給油量を入力してください",
        ).forEach { (input, message) ->
            editor(input[0], input[1], input[2])
            shown(message)
        }
        editor(day, "10000", "10")
        app.click("追加")
        editor(day, "10100", "10")
        // These inputs pass the editor's checks, but a second record on the same day is refused.
        shown("この日付の給油記録はすでにあります")
        editor(start.plusDays(4).toString(), "9000", "10")
        // 9000 on a later day is below the earlier 10000, and 10500 on the first day is above the
        // 10000 recorded after it.
        shown("ODOが前の給油記録（10000 km）より小さくなっています")
        editor(start.toString(), "10500", "10")
        shown("ODOが後の給油記録（10000 km）より大きくなっています")
    }

    @Test
    fun sharesThePeriodsPdfAndJson() {
        setPreviousOdo("10000")
        app.click("追加")
        editor(start.toString(), "10250", "25")
        app.click("PDF共有")
        assertEquals("%PDF", sharedIntent("application/pdf").sharedText().take(4))
        app.click("JSON共有")
        val period = JSONObject(sharedIntent("application/json").sharedText()).getJSONObject("period")
        assertEquals(key, period.getString("key"))
        // The JSON carries the manual previous ODO and the summary distance 10250 − 10000 = 250.
        assertEquals(10000.0, period.getDouble("previousFinalOdometer"), 0.0)
        assertEquals(10250.0, period.getJSONArray("entries").getJSONObject(0).getDouble("odometer"), 0.0)
        assertEquals(250.0, period.getJSONObject("summary").getDouble("distance"), 0.0)
    }

    @Test
    fun afterExpiryTheEditorRefusesWhileRowsAndSharesStay() {
        setPreviousOdo("10000")
        app.click("追加")
        editor(start.toString(), "10250", "25")
        app.expireTrial()
        app.click("月次詳細")
        shown("10250 km  250 km")
        // After expiry the rows stay visible and both previous-ODO buttons are disabled; the
        // editor still opens, but its save is refused with the read-only message.
        app.onNodeWithText("前期末ODOを設定").assertIsNotEnabled()
        app.onNodeWithText("自動に戻す").assertIsNotEnabled()
        app.click("追加")
        editor(start.plusDays(1).toString(), "10300", "5")
        shown(READ_ONLY_MESSAGE)
        app.click("閉じる")
        // Sharing the PDF still starts a chooser after expiry.
        app.click("PDF共有")
        sharedIntent("application/pdf")
    }
}
