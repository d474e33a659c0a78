/*
 * Carries out PrayerDao's reads and writes on the prayer_records table through the Room runtime.
 * Writes run in performSuspending transactions using insert adapters built from one SQL template
 * that differ only in their conflict verb. Reads return Flows from createFlow that watch
 * prayer_records, so they run again after writes to that table. Every row read goes through
 * readRecords, which finds the columns by name.
 */
package com.dorromex.npbywpm.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dorromex.npbywpm.data.model.PrayerRecord
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * PrayerDao over the Room runtime, in the shape Room's processor gives it.
 */
public class PrayerDao_Impl(
  __db: RoomDatabase,
) : PrayerDao {
  private val __db: RoomDatabase = __db

  private val __replaceAdapterOfPrayerRecord: EntityInsertAdapter<PrayerRecord> = recordAdapter("INSERT OR REPLACE")

  private val __ignoreAdapterOfPrayerRecord: EntityInsertAdapter<PrayerRecord> = recordAdapter("INSERT OR IGNORE")

  /**
   * nullif(?, 0) sends NULL for the key column when id is 0, so a new record can receive a key
   * from SQLite, while any other id targets that row.
   */
  private fun recordAdapter(verb: String): EntityInsertAdapter<PrayerRecord> = object : EntityInsertAdapter<PrayerRecord>() {
    protected override fun createQuery(): String =
        "$verb INTO `prayer_records` (`id`,`date`,`prayerName`,`isCompleted`,`inCongregation`,`completedAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

    // The bind positions 1 to 6 follow the column order in the INSERT; the booleans are stored as
    // 1 or 0.
    protected override fun bind(statement: SQLiteStatement, entity: PrayerRecord) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.date)
      statement.bindText(3, entity.prayerName)
      statement.bindLong(4, if (entity.isCompleted) 1L else 0L)
      statement.bindLong(5, if (entity.inCongregation) 1L else 0L)
      statement.bindLong(6, entity.completedAt)
    }
  }

  /**
   * INSERT OR REPLACE removes any row that conflicts on a unique constraint and inserts this one;
   * the call runs as a writable transaction.
   */
  public override suspend fun insertOrUpdate(record: PrayerRecord): Unit = performSuspending(__db, false, true) { _connection ->
    __replaceAdapterOfPrayerRecord.insert(_connection, record)
  }

  /**
   * INSERT OR IGNORE skips rows that conflict and inserts the rest, all within one transaction.
   */
  public override suspend fun insertAll(records: List<PrayerRecord>): Unit = performSuspending(__db, false, true) { _connection ->
    __ignoreAdapterOfPrayerRecord.insert(_connection, records)
  }

  public override fun getRecordsForDate(date: String): Flow<List<PrayerRecord>> =
      queryRecords("SELECT * FROM prayer_records WHERE date = ? ORDER BY prayerName", date)

  public override fun getAllRecords(): Flow<List<PrayerRecord>> =
      queryRecords("SELECT * FROM prayer_records ORDER BY date DESC, prayerName")

  /**
   * The query adds a % after the argument, so it matches every date that begins with monthPrefix;
   * % or _ inside the prefix also act as LIKE patterns.
   */
  public override fun getRecordsForMonth(monthPrefix: String): Flow<List<PrayerRecord>> =
      queryRecords("SELECT * FROM prayer_records WHERE date LIKE ? || '%' ORDER BY date, prayerName", monthPrefix)

  public override fun getTotalCompletedCount(): Flow<Int> =
      queryCount("SELECT COUNT(*) FROM prayer_records WHERE isCompleted = 1")

  /**
   * A record counts toward congregation only if it is also completed.
   */
  public override fun getTotalCongregationCount(): Flow<Int> =
      queryCount("SELECT COUNT(*) FROM prayer_records WHERE inCongregation = 1 AND isCompleted = 1")

  /**
   * Runs read-only and outside a transaction; LIMIT 1 together with firstOrNull returns null when
   * no row matches.
   */
  public override suspend fun getRecord(date: String, prayerName: String): PrayerRecord? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM prayer_records WHERE date = ? AND prayerName = ? LIMIT 1")
    try {
      _stmt.bindText(1, date)
      _stmt.bindText(2, prayerName)
      readRecords(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clearAllRecords(): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM prayer_records")
    try {
      // A single step runs the DELETE; it produces no rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Each argument is bound as text at 1-based positions in the order given; getAllRecords passes
   * none.
   */
  private fun queryRecords(_sql: String, vararg args: String): Flow<List<PrayerRecord>> =
      createFlow(__db, false, arrayOf("prayer_records")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      args.forEachIndexed { _index, _arg -> _stmt.bindText(_index + 1, _arg) }
      readRecords(_stmt)
    } finally {
      _stmt.close()
    }
  }

  /**
   * COUNT(*) always yields one row; the 0 fallback applies only if the step returns no row at all.
   */
  private fun queryCount(_sql: String): Flow<Int> = createFlow(__db, false, arrayOf("prayer_records")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    } finally {
      _stmt.close()
    }
  }

  /**
   * getColumnIndexOrThrow throws if a column is missing from the SELECT * result. The column
   * indices are looked up once before the loop, and any non-zero stored value reads as true for
   * the two flags.
   */
  private fun readRecords(_stmt: SQLiteStatement): List<PrayerRecord> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
    val _columnIndexOfPrayerName: Int = getColumnIndexOrThrow(_stmt, "prayerName")
    val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
    val _columnIndexOfInCongregation: Int = getColumnIndexOrThrow(_stmt, "inCongregation")
    val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
    val _result: MutableList<PrayerRecord> = mutableListOf()
    while (_stmt.step()) {
      _result.add(PrayerRecord(
        id = _stmt.getLong(_columnIndexOfId),
        date = _stmt.getText(_columnIndexOfDate),
        prayerName = _stmt.getText(_columnIndexOfPrayerName),
        isCompleted = _stmt.getLong(_columnIndexOfIsCompleted).toInt() != 0,
        inCongregation = _stmt.getLong(_columnIndexOfInCongregation).toInt() != 0,
        completedAt = _stmt.getLong(_columnIndexOfCompletedAt)
      ))
    }
    return _result
  }

  public companion object {
    /**
     * Empty because no column of this table needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
