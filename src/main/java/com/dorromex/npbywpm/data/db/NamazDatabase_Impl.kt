package com.dorromex.npbywpm.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class NamazDatabase_Impl : NamazDatabase() {
  private val _prayerDao: Lazy<PrayerDao> = lazy {
    PrayerDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "3c00558ebc4fbf4502be38889ace8be5", "7a89120cb8b2024e1c5241b9a925c9c5") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `prayer_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT NOT NULL, `prayerName` TEXT NOT NULL, `isCompleted` INTEGER NOT NULL, `inCongregation` INTEGER NOT NULL, `completedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_prayer_records_date_prayerName` ON `prayer_records` (`date`, `prayerName`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3c00558ebc4fbf4502be38889ace8be5')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `prayer_records`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsPrayerRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPrayerRecords.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPrayerRecords.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPrayerRecords.put("prayerName", TableInfo.Column("prayerName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPrayerRecords.put("isCompleted", TableInfo.Column("isCompleted", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPrayerRecords.put("inCongregation", TableInfo.Column("inCongregation", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPrayerRecords.put("completedAt", TableInfo.Column("completedAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPrayerRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPrayerRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPrayerRecords.add(TableInfo.Index("index_prayer_records_date_prayerName", true,
            listOf("date", "prayerName"), listOf("ASC", "ASC")))
        val _infoPrayerRecords: TableInfo = TableInfo("prayer_records", _columnsPrayerRecords,
            _foreignKeysPrayerRecords, _indicesPrayerRecords)
        val _existingPrayerRecords: TableInfo = read(connection, "prayer_records")
        if (!_infoPrayerRecords.equals(_existingPrayerRecords)) {
          return ValidationResult(false, """
              |prayer_records(com.dorromex.npbywpm.data.model.PrayerRecord).
              | Expected:
              |""".trimMargin() + _infoPrayerRecords + """
              |
              | Found:
              |""".trimMargin() + _existingPrayerRecords)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "prayer_records")
  }

  public override fun clearAllTables() {
    super.performClear(false, "prayer_records")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PrayerDao::class, PrayerDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun prayerDao(): PrayerDao = _prayerDao.value
}
