/*
 * Keeps one driver profile and fuel records grouped by period key in memory, and rewrites the
 * whole state as a single JSON string in SharedPreferences after each change. A period's previous
 * final odometer is either set by hand or derived from the last record, by epochDay then id, of
 * the period PeriodKey.previous names. Reads resolve that derived value lazily, and writes that
 * change a period's records push its new last odometer into the period PeriodKey.next names. Every
 * public method is synchronized on the instance, so the map, the profile and the id counter are
 * only touched under one lock. upsertEntryForDate and confirmEntryForDate check the date's period,
 * the amounts and the odometer order before replacing a day's records.
 */
package com.example.fuelmanager

import android.content.Context
import android.content.SharedPreferences
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

class FuelRepository(context: Context) {
    /**
     * Everything is stored under the single key "state_json" in this private preferences file.
     */
    private val prefs = context.getSharedPreferences("fuel_manager", Context.MODE_PRIVATE)
    private var profile = Profile()
    /**
     * A period is created empty the first time any accessor asks for its key, so merely reading a
     * key adds it to what save() later writes.
     */
    private val periods = mutableMapOf<String, PeriodData>()
    /**
     * Starts at the current epoch milliseconds, and decodeRoot raises it to the largest loaded id,
     * so each id from incrementAndGet is larger than every loaded id.
     */
    private val idCounter = AtomicLong(System.currentTimeMillis())

    /**
     * Runs once at construction; stored text that fails to parse is ignored and the empty defaults
     * stay.
     */
    init { load() }

    @Synchronized fun getProfile() = profile

    @Synchronized fun updateProfile(newProfile: Profile) {
        profile = newProfile
        save()
    }

    @Synchronized
    fun getPeriod(key: String): PeriodData {
        val period = periods.getOrPut(key) { PeriodData(key) }
        val resolved = resolveAutoPrevious(period)
        periods[key] = resolved
        // Data class equality: this saves only when resolveAutoPrevious returned a changed copy,
        // that is, when the derived previous odometer moved beyond FuelMath.nearlyEqual.
        if (resolved != period) save()
        // The entries list is copied so callers never hold the list stored in the map.
        return resolved.copy(entries = resolved.entries.toList())
    }

    /** 前期末ODOを手動で設定する。 */
    @Synchronized
    fun setPreviousOdometer(key: String, value: Double?) {
        val period = getPeriodInternal(key)
        // The manual flag stops both resolveAutoPrevious and refreshFollowingAutoPrevious from
        // overwriting this value; a null value is kept as a manual "no previous ODO".
        periods[key] = period.copy(previousFinalOdometer = value, previousOdoManual = true)
        save()
    }

    /** 手動値を解除し、前期末記録から自動連携に戻す。 */
    @Synchronized
    fun resetPreviousOdometerToAuto(key: String) {
        val period = getPeriodInternal(key).copy(previousOdoManual = false)
        // With the flag cleared, the value is re-derived at once; if the previous period has no
        // records it becomes null.
        periods[key] = resolveAutoPrevious(period)
        save()
    }

    /** 指定日の記録のうち、IDが最大のものを返す。 */
    @Synchronized fun getEntryForDate(key: String, date: LocalDate): FuelEntry? {
        val epochDay = date.toEpochDay()
        // Going through getPeriod may resolve and save the derived previous value as a side
        // effect.
        return getPeriod(key).entries
            .filter { it.epochDay == epochDay }
            .maxByOrNull { it.id }
    }

    /** 指定したIDの記録を除いて、同じ日の既存記録を取得する。 */
    @Synchronized
    fun getOtherEntryForDate(key: String, date: LocalDate, exceptEntryId: Long? = null): FuelEntry? {
        val epochDay = date.toEpochDay()
        return getPeriod(key).entries
            .filter { it.epochDay == epochDay && (exceptEntryId == null || it.id != exceptEntryId) }
            .maxByOrNull { it.id }
    }

    /** ODOが対象期間内の前後記録と逆転しないかを検証する。 */
    @Synchronized
    fun odometerValidationError(
        key: String,
        date: LocalDate,
        odometer: Double,
        ignoreEntryId: Long? = null
    ): String? {
        // The ignored id keeps an edited record from being bounded by its own old odometer.
        val period = getPeriodInternal(key)
        return odometerValidationError(period, date, odometer, ignoreEntryId)
    }

    /**
     * 指定日の記録を上書き保存する。既存日がある場合は同じ id・日付を維持して更新し、
     * 新規日のみ新しいIDで追加する。
     */
    @Synchronized
    fun upsertEntryForDate(
        key: String,
        date: LocalDate,
        odometer: Double,
        selfFuel: Double,
        outsideFuel: Double
    ): FuelEntry {
        val period = getPeriodInternal(key)
        // The date must map to this exact key, so a record cannot be filed under another period.
        require(PeriodKey.forDate(date) == key) { "給油日は対象期間内で入力してください" }
        require(odometer >= 0.0) { "ODOは0以上で入力してください" }
        // Both amounts must be non-negative and their sum positive: 0.0 and 0.0 is rejected, 0.0
        // and 12.5 passes.
        require(selfFuel >= 0 && outsideFuel >= 0 && selfFuel + outsideFuel > 0) {
            "給油量は0以上で、合計を0より大きくしてください"
        }
        val epochDay = date.toEpochDay()
        val existing = period.entries
            .filter { it.epochDay == epochDay }
            .maxByOrNull { it.id }
        // check throws IllegalStateException carrying the validation message, while the require
        // calls above throw IllegalArgumentException.
        check(odometerValidationError(period, date, odometer, existing?.id) == null) {
            odometerValidationError(period, date, odometer, existing?.id)!!
        }
        val saved = if (existing == null) {
            FuelEntry(idCounter.incrementAndGet(), epochDay, odometer, selfFuel, outsideFuel)
        } else {
            // Amounts are replaced, not added, and the id and epochDay are kept.
            existing.copy(odometer = odometer, selfFuel = selfFuel, outsideFuel = outsideFuel)
        }
        val withoutSameDay = period.entries.filterNot { it.epochDay == epochDay }
        periods[key] = period.copy(entries = withoutSameDay + saved)
        // Must follow the map update so the next period reads this period's new last odometer.
        refreshFollowingAutoPrevious(key)
        save()
        return saved
    }

    /**
     * 給油を確定する。同じ日の記録がなければ新規に保存し、
     * 同日の記録があれば今回追加分を上乗せする。
     */
    @Synchronized
    fun confirmEntryForDate(
        key: String,
        date: LocalDate,
        latestOdometer: Double,
        addedSelfFuel: Double,
        addedOutsideFuel: Double
    ): FuelEntry {
        val period = getPeriodInternal(key)
        require(PeriodKey.forDate(date) == key) { "給油日は対象期間内で入力してください" }
        require(latestOdometer >= 0.0) { "ODOは0以上で入力してください" }
        require(addedSelfFuel >= 0 && addedOutsideFuel >= 0 && addedSelfFuel + addedOutsideFuel > 0) {
            "給油量は0以上で、今回給油分の合計を0より大きくしてください"
        }
        val epochDay = date.toEpochDay()
        val existing = period.entries
            .filter { it.epochDay == epochDay }
            .maxByOrNull { it.id }
        // Example: with an existing odometer of 12000.0, a latest value of 11990.0 is rejected and
        // 12000.0 is accepted.
        require(existing == null || latestOdometer >= existing.odometer) {
            "同じ日の追加給油では、ODOは前回確定値以上の最新値を入力してください"
        }
        check(odometerValidationError(period, date, latestOdometer, existing?.id) == null) {
            odometerValidationError(period, date, latestOdometer, existing?.id)!!
        }
        val saved = if (existing == null) {
            FuelEntry(idCounter.incrementAndGet(), epochDay, latestOdometer, addedSelfFuel, addedOutsideFuel)
        } else {
            FuelMath.mergeSameDay(existing, latestOdometer, addedSelfFuel, addedOutsideFuel)
        }
        val withoutSameDay = period.entries.filterNot { it.epochDay == epochDay }
        periods[key] = period.copy(entries = withoutSameDay + saved)
        refreshFollowingAutoPrevious(key)
        save()
        return saved
    }

    /** 同じ日の全記録を削除する。 */
    @Synchronized
    fun clearEntryForDate(key: String, date: LocalDate) {
        val period = getPeriodInternal(key)
        val epochDay = date.toEpochDay()
        // Removes every record of the day whatever its id; a day with no records leaves the list
        // unchanged but still saves.
        periods[key] = period.copy(entries = period.entries.filterNot { it.epochDay == epochDay })
        refreshFollowingAutoPrevious(key)
        save()
    }

    @Synchronized fun addEntry(key: String, date: LocalDate, odometer: Double, selfFuel: Double, outsideFuel: Double): FuelEntry {
        val period = getPeriodInternal(key)
        // Appends with a fresh id even when the day already holds a record, so a day can end up
        // with several.
        val entry = FuelEntry(idCounter.incrementAndGet(), date.toEpochDay(), odometer, selfFuel, outsideFuel)
        periods[key] = period.copy(entries = period.entries + entry)
        save()
        return entry
    }

    @Synchronized fun updateEntry(key: String, entry: FuelEntry) {
        val period = getPeriodInternal(key)
        // Matches by id only; an unknown id leaves the list unchanged, yet the state is still
        // saved.
        periods[key] = period.copy(entries = period.entries.map { if (it.id == entry.id) entry else it })
        save()
    }

    @Synchronized fun deleteEntry(key: String, entryId: Long) {
        val period = getPeriodInternal(key)
        // An unknown id removes nothing; the following period is still refreshed and the state
        // saved.
        periods[key] = period.copy(entries = period.entries.filterNot { it.id == entryId })
        refreshFollowingAutoPrevious(key)
        save()
    }

    /**
     * Same layout that save() stores, indented by two spaces.
     */
    @Synchronized fun exportJson(): String = buildRootJson().toString(2)

    @Synchronized
    fun exportPeriodJson(key: String): String {
        // getPeriod resolves previousFinalOdometer before it is exported.
        val period = getPeriod(key)
        val summary = FuelMath.summary(period, profile.targetEfficiency)
        // Per-kind totals are summed here; total fuel, distance and efficiency come from
        // FuelMath.summary.
        val selfFuel = period.entries.sumOf { it.selfFuel }
        val outsideFuel = period.entries.sumOf { it.outsideFuel }
        return JSONObject().apply {
            put("schema", "fuelmanager.employee-period")
            put("schemaVersion", 1)
            put("exportedAtEpochMs", System.currentTimeMillis())
            put("profile", JSONObject().apply {
                put("office", profile.office)
                put("vehicleNumber", profile.vehicleNumber)
                put("vehicleClass", profile.vehicleClass)
                put("vehicleClassLabel", VehicleClassType.label(profile.vehicleClass))
                put("driverName", profile.driverName)
                put("targetEfficiency", profile.targetEfficiency)
            })
            put("period", JSONObject().apply {
                put("key", period.key)
                put("label", PeriodKey.label(period.key))
                val previous = period.previousFinalOdometer
                // org.json drops a key when put is given null, so JSONObject.NULL is used to keep
                // an explicit null.
                if (previous == null) put("previousFinalOdometer", JSONObject.NULL)
                else put("previousFinalOdometer", previous)
                put("entries", JSONArray().apply {
                    // Records follow FuelMath.orderedEntries and leave out ids, unlike the stored
                    // layout.
                    FuelMath.orderedEntries(period).forEach { entry ->
                        put(JSONObject().apply {
                            put("date", entry.date.toString())
                            put("epochDay", entry.epochDay)
                            put("odometer", entry.odometer)
                            put("selfFuel", entry.selfFuel)
                            put("outsideFuel", entry.outsideFuel)
                        })
                    }
                })
                put("summary", JSONObject().apply {
                    val finalOdo = summary.currentFinalOdometer
                    if (finalOdo == null) put("currentFinalOdometer", JSONObject.NULL)
                    else put("currentFinalOdometer", finalOdo)
                    val distance = summary.monthlyDistance
                    if (distance == null) put("distance", JSONObject.NULL)
                    else put("distance", distance)
                    put("selfFuel", selfFuel)
                    put("outsideFuel", outsideFuel)
                    put("totalFuel", summary.totalFuel)
                    val efficiency = summary.monthlyEfficiency
                    if (efficiency == null) put("efficiency", JSONObject.NULL)
                    else put("efficiency", efficiency)
                })
            })
        }.toString(2)
    }

    @Synchronized fun importJson(text: String) {
        // Malformed text throws JSONException here, before any state is touched.
        val root = JSONObject(text)
        // decodeRoot clears every period and replaces the profile, so an import replaces state
        // rather than merging it.
        decodeRoot(root)
        save()
    }

    private fun refreshFollowingAutoPrevious(sourceKey: String) {
        val nextKey = PeriodKey.next(sourceKey)
        // A next period not yet in the map is skipped; it will resolve its own value on first
        // access.
        val next = periods[nextKey] ?: return
        if (next.previousOdoManual) return
        // Example: records (day 100, id 5, 1200.0) and (day 100, id 7, 1250.0) give 1250.0. A
        // missing or empty source gives null, which clears the next period's value.
        val sourceFinalOdo = periods[sourceKey]?.entries
            ?.sortedWith(compareBy({ it.epochDay }, { it.id }))
            ?.lastOrNull()
            ?.odometer
        // Not saved here; each caller saves afterwards.
        periods[nextKey] = next.copy(previousFinalOdometer = sourceFinalOdo)
    }

    private fun getPeriodInternal(key: String): PeriodData {
        val period = periods.getOrPut(key) { PeriodData(key) }
        val resolved = resolveAutoPrevious(period)
        // Written back without saving; the caller's own save, if any, persists it.
        periods[key] = resolved
        return resolved
    }

    private fun resolveAutoPrevious(period: PeriodData): PeriodData {
        if (period.previousOdoManual) return period
        val autoValue = periods[PeriodKey.previous(period.key)]?.entries
            ?.sortedWith(compareBy({ it.epochDay }, { it.id }))
            ?.lastOrNull()
            ?.odometer
        // Returning the same instance when values are nearly equal keeps getPeriod's equality test
        // from saving needlessly.
        return if (FuelMath.nearlyEqual(period.previousFinalOdometer, autoValue)) period
        else period.copy(previousFinalOdometer = autoValue)
    }

    private fun odometerValidationError(
        period: PeriodData,
        date: LocalDate,
        odometer: Double,
        ignoreEntryId: Long?
    ): String? {
        val bounds = FuelMath.odometerBounds(period, date, ignoreEntryId)
        bounds.previous?.let { previous ->
            if (odometer < previous) {
                return "ODOが前の給油記録（${fmtOdo(previous)} km）より小さくなっています"
            }
        }
        bounds.next?.let { next ->
            if (odometer > next) {
                return "ODOが後の給油記録（${fmtOdo(next)} km）より大きくなっています"
            }
        }
        return null
    }

    private fun load() {
        // With nothing stored, the defaults stay.
        val raw = prefs.getString("state_json", null) ?: return
        runCatching { JSONObject(raw) }.onSuccess(::decodeRoot)
    }

    private fun decodeRoot(root: JSONObject) {
        // A missing profile object becomes an empty one, so every field falls to its default.
        val p = root.optJSONObject("profile") ?: JSONObject()
        profile = Profile(
            vehicleNumber = p.optString("vehicleNumber", ""),
            driverName = p.optString("driverName", ""),
            targetEfficiency = p.optDouble("targetEfficiency", 0.0).takeIf { it > 0 } ?: 0.0,
            office = p.optString("office", ""),
            vehicleClass = p.optString("vehicleClass", "").takeIf { VehicleClassType.isValid(it) }.orEmpty()
        )
        periods.clear()
        val ps = root.optJSONObject("periods") ?: JSONObject()
        ps.keys().forEach { key ->
            val obj = ps.optJSONObject(key) ?: return@forEach
            // A missing key, an explicit null or a value that is not a number all load as null,
            // meaning no previous ODO.
            val prev = if (obj.has("previousFinalOdometer") && !obj.isNull("previousFinalOdometer")) obj.optDouble("previousFinalOdometer").takeIf { it.isFinite() } else null
            val arr = obj.optJSONArray("entries") ?: JSONArray()
            val entries = mutableListOf<FuelEntry>()
            for (i in 0 until arr.length()) {
                val e = arr.optJSONObject(i) ?: continue
                // A record without a numeric odometer is skipped, since NaN could never be saved.
                val odometer = e.optDouble("odometer").takeIf { it.isFinite() } ?: continue
                // A record without an id draws a fresh one from the counter.
                val id = e.optLong("id", idCounter.incrementAndGet())
                // A missing epochDay reads as 0.
                entries.add(
                    FuelEntry(
                        id = id,
                        epochDay = e.optLong("epochDay"),
                        odometer = odometer,
                        selfFuel = e.optDouble("selfFuel", 0.0),
                        outsideFuel = e.optDouble("outsideFuel", 0.0)
                    )
                )
                // Keeps the counter at or above every loaded id so new ids do not repeat.
                if (id > idCounter.get()) idCounter.set(id)
            }
            // The manual flag defaults to false, so the value is re-derived on first access.
            periods[key] = PeriodData(key, prev, obj.optBoolean("previousOdoManual", false), entries)
        }
    }

    private fun save() {
        // The full state is rewritten each time; apply commits to memory now and writes to disk in
        // the background.
        prefs.edit().putString("state_json", buildRootJson().toString()).apply()
    }

    private fun buildRootJson(): JSONObject {
        val root = JSONObject()
        // decodeRoot reads only profile and periods.
        root.put("schemaVersion", 2)
        root.put("profile", JSONObject().apply {
            put("vehicleNumber", profile.vehicleNumber)
            put("driverName", profile.driverName)
            put("targetEfficiency", profile.targetEfficiency)
            put("office", profile.office)
            put("vehicleClass", profile.vehicleClass)
        })
        val p = JSONObject()
        periods.forEach { (k, period) ->
            p.put(k, JSONObject().apply {
                val prev = period.previousFinalOdometer
                // JSONObject.NULL keeps the key present, which decodeRoot reads back as null.
                if (prev == null) put("previousFinalOdometer", JSONObject.NULL) else put("previousFinalOdometer", prev)
                put("previousOdoManual", period.previousOdoManual)
                val arr = JSONArray()
                period.entries.forEach { e ->
                    arr.put(JSONObject().apply {
                        // Ids are stored so records keep the same ids after a reload.
                        put("id", e.id)
                        put("epochDay", e.epochDay)
                        put("odometer", e.odometer)
                        put("selfFuel", e.selfFuel)
                        put("outsideFuel", e.outsideFuel)
                    })
                }
                put("entries", arr)
            })
        }
        root.put("periods", p)
        return root
    }
}
