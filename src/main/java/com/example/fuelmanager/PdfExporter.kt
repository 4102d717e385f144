/*
 * Renders one A4 fuel-management page as a PDF and saves it under the app's documents folder.
 * createPdf opens a single page, hands its canvas to drawPage, then writes the file. drawPage lays
 * out a title block, a table with one row per fixed day number, a monthly summary and a footer,
 * moving down the page with a running y coordinate. drawTableRow draws bordered cells with
 * centred, possibly multi-line text, and drawCentered centres the title.
 */
package com.example.fuelmanager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object PdfExporter {
    /**
     * A4 size in PDF points (1/72 inch), the unit PdfDocument page sizes use.
     */
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 24f

    fun createPdf(context: Context, profile: Profile, period: PeriodData, rows: List<ComputedFuelRow>, summary: PeriodSummary): File {
        val document = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create()
        // The page must be finished before writeTo, or its content is left out of the document.
        val page = document.startPage(pageInfo)
        val canvas = page.canvas
        drawPage(canvas, profile, period, rows, summary)
        document.finishPage(page)

        // getExternalFilesDir can return null when shared storage is unavailable, so internal
        // storage is used instead. A failed mkdirs shows up later as an exception from
        // FileOutputStream.
        val baseDir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir, "FuelManager")
        baseDir.mkdirs()
        // A blank vehicle number falls back to a fixed word, and characters such as / : * ? < > |
        // are replaced so the number can sit in a file name.
        val safeCarNo = profile.vehicleNumber.ifBlank { "vehicle" }.replace(Regex("[\\/:*?\"<>|]"), "_")
        val output = File(baseDir, "燃費管理表_${period.key}_$safeCarNo.pdf")
        // An existing file for the same period and vehicle is overwritten. The document is closed
        // even when the file cannot be opened or written.
        try {
            FileOutputStream(output).use { stream -> document.writeTo(stream) }
        } finally {
            document.close()
        }
        return output
    }

    private fun drawPage(canvas: Canvas, profile: Profile, period: PeriodData, rows: List<ComputedFuelRow>, summary: PeriodSummary) {
        val base = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            textSize = 9f
        }
        // Copies of base keep its colour and anti-aliasing while changing only the face or size.
        val bold = Paint(base).apply { typeface = Typeface.create("sans-serif", Typeface.BOLD) }
        val title = Paint(bold).apply { textSize = 18f }
        val small = Paint(base).apply { textSize = 7.5f }
        val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; strokeWidth = .7f; style = Paint.Style.STROKE }
        // y is a text baseline for drawText, not a top edge.
        var y = 28f
        drawCentered(canvas, "燃　費　管　理　表", PAGE_WIDTH / 2f, y, title)
        y += 22f
        canvas.drawText("期間：${PeriodKey.label(period.key)}", MARGIN, y, bold)
        canvas.drawText("A4・1ページ", 507f, y, small)
        y += 18f
        canvas.drawText("営業所：${profile.office.ifBlank { "－" }}", MARGIN, y, base)
        canvas.drawText("車種：${VehicleClassType.label(profile.vehicleClass)}", 220f, y, base)
        y += 13f
        canvas.drawText("車両 No.：${profile.vehicleNumber.ifBlank { "－" }}", MARGIN, y, base)
        canvas.drawText("ドライバー名：${profile.driverName.ifBlank { "－" }}", 220f, y, base)
        y += 13f
        canvas.drawText("前月の最終給油時メーター①：${fmtOdo(summary.previousFinalOdometer)} km", MARGIN, y, base)
        canvas.drawText("今月の燃費目標(A)：${if (profile.targetEfficiency > 0) "${fmt2(profile.targetEfficiency)} km/ℓ" else "未設定"}", 335f, y, base)

        y += 18f
        val x = MARGIN
        // The seven widths sum to 547, exactly the page width minus both margins, so the table
        // spans from margin to margin.
        val widths = floatArrayOf(48f, 85f, 84f, 70f, 70f, 90f, 100f)
        val headers = arrayOf("日付", "満タン給油時\nメーター", "走行距離(B)", "自注(C)", "外注(D)", "燃費(E)\nB÷(C+D)", "対目標増減(F)\nE－A")
        val headerH = 30f
        drawTableRow(canvas, x, y, widths, headerH, headers, small, line, true)
        y += headerH
        // The layout is fixed upward from the footer: footer line at 818, summary top at 706,
        // table bottom at 700.
        val footerBaseline = 828f
        val footerLineY = footerBaseline - 10f
        val summaryTop = footerLineY - 112f
        val tableBottom = summaryTop - 6f
        val dayValues = PeriodKey.fixedDayNumbers()
        // The fixed day rows share the space between the header and the monthly summary
        val rowH = (tableBottom - y).coerceAtLeast(1f) / dayValues.size
        val rowPaint = Paint(base).apply { textSize = 8f }
        // If several rows fall on the same day, only the last is shown. Days with no row are drawn
        // as empty cells, and rows whose day is not in the fixed list are not drawn.
        val byDay = rows.associateBy { it.entry.date.dayOfMonth }
        for (day in dayValues) {
            val row = byDay[day]
            val cells = if (row == null) arrayOf(day.toString(), "", "", "", "", "", "") else arrayOf(
                day.toString(),
                fmtOdo(row.entry.odometer),
                fmtOdo(row.distance),
                fmt1(row.entry.selfFuel),
                fmt1(row.entry.outsideFuel),
                fmt2(row.efficiency),
                fmtSigned(row.targetDifference)
            )
            drawTableRow(canvas, x, y, widths, rowH, cells, rowPaint, line, true)
            y += rowH
        }
        // The summary starts at its fixed position, whatever the row loop left in y.
        y = summaryTop
        canvas.drawText("月間集計", MARGIN, y, bold)
        y += 14f
        val summaryLines = listOf(
            "前月の最終給油時メーター①" to "${fmtOdo(summary.previousFinalOdometer)} km",
            "今月の最終給油時メーター②" to "${fmtOdo(summary.currentFinalOdometer)} km",
            "今月の走行距離③＝②－①" to "${fmtOdo(summary.monthlyDistance)} km",
            "今月の給油量④＝C+D合計" to "${fmt1(summary.totalFuel)} ℓ",
            "今月の燃費⑤＝③÷④" to "${fmt2(summary.monthlyEfficiency)} km/ℓ",
            "対目標増減＝⑤－A" to "${fmtSigned(summary.targetDifference)} km/ℓ"
        )
        for ((label, value) in summaryLines) {
            canvas.drawText(label, MARGIN, y, base)
            canvas.drawText(value, 330f, y, bold)
            y += 14f
        }
        canvas.drawLine(MARGIN, footerLineY, PAGE_WIDTH - MARGIN, footerLineY, line)
        canvas.drawText("FuelManager / ${period.key} / A4 one-page / fixed 31 rows", MARGIN, footerBaseline, small)
    }

    private fun drawTableRow(canvas: Canvas, left: Float, top: Float, widths: FloatArray, height: Float, values: Array<String>, paint: Paint, line: Paint, centered: Boolean) {
        var x = left
        values.forEachIndexed { index, value ->
            val w = widths[index]
            canvas.drawRect(x, top, x + w, top + height, line)
            val lines = value.split("\n")
            // Line height is the text size plus 2, shrunk if needed so all lines fit in the cell.
            // For the header, 7.5 pt text in a 30 pt cell with two lines gives 9.5, and the first
            // baseline is top + (30 − 19)/2 + 7.5 = top + 13.
            val lineH = (paint.textSize + 2f).coerceAtMost(height / lines.size.coerceAtLeast(1))
            var y = top + (height - lineH * lines.size) / 2f + paint.textSize.coerceAtMost(lineH * .9f)
            lines.forEach { text ->
                val tx = if (centered) x + (w - paint.measureText(text)) / 2f else x + 3f
                // Text wider than its cell starts 2 pt inside the left border instead of spilling
                // left.
                canvas.drawText(text, tx.coerceAtLeast(x + 2f), y, paint)
                y += lineH
            }
            x += w
        }
    }

    private fun drawCentered(canvas: Canvas, text: String, centerX: Float, y: Float, paint: Paint) {
        canvas.drawText(text, centerX - paint.measureText(text) / 2f, y, paint)
    }

}
