package com.dorromex.npbywpm.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorromex.npbywpm.data.model.PrayerRecord
import kotlinx.coroutines.flow.Flow

/**
 * Rows are unique per (date, prayerName), so insertOrUpdate replaces the stored row for that pair,
 * while insertAll skips pairs already present. getRecordsForMonth matches by text prefix, so
 * monthPrefix must match how dates are written.
 */
@Dao
interface PrayerDao {

    /** All records for a given date, observed reactively */
    @Query("SELECT * FROM prayer_records WHERE date = :date ORDER BY prayerName")
    fun getRecordsForDate(date: String): Flow<List<PrayerRecord>>

    /** All records */
    @Query("SELECT * FROM prayer_records ORDER BY date DESC, prayerName")
    fun getAllRecords(): Flow<List<PrayerRecord>>

    /** Count completions across all time */
    @Query("SELECT COUNT(*) FROM prayer_records WHERE isCompleted = 1")
    fun getTotalCompletedCount(): Flow<Int>

    /** Count completions in congregation across all time */
    @Query("SELECT COUNT(*) FROM prayer_records WHERE inCongregation = 1 AND isCompleted = 1")
    fun getTotalCongregationCount(): Flow<Int>

    /** All records for a given month */
    @Query("SELECT * FROM prayer_records WHERE date LIKE :monthPrefix || '%' ORDER BY date, prayerName")
    fun getRecordsForMonth(monthPrefix: String): Flow<List<PrayerRecord>>

    /** Insert or replace a completion record */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(record: PrayerRecord)

    /** Get a specific record */
    @Query("SELECT * FROM prayer_records WHERE date = :date AND prayerName = :prayerName LIMIT 1")
    suspend fun getRecord(date: String, prayerName: String): PrayerRecord?

    /** Insert records, keeping any that already exist */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(records: List<PrayerRecord>)

    /**
     * Deletes every row, so observing flows re-emit empty lists and zero counts.
     */
    @Query("DELETE FROM prayer_records")
    suspend fun clearAllRecords()
}
