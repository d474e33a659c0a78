/*
 * Lazily builds one shared Room database for PrayerRecord rows and returns it on every later
 * getInstance call; prayerDao exposes its queries.
 */
package com.dorromex.npbywpm.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dorromex.npbywpm.data.model.PrayerRecord

@Database(
    entities = [PrayerRecord::class],
    version = 1,
    exportSchema = false
)
abstract class NamazDatabase : RoomDatabase() {

    abstract fun prayerDao(): PrayerDao

    companion object {
        /**
         * Volatile lets threads see the stored instance without taking the lock.
         */
        @Volatile
        private var INSTANCE: NamazDatabase? = null

        fun getInstance(context: Context): NamazDatabase {
            return INSTANCE ?: synchronized(this) {
                // Rechecking inside the lock stops two threads that both saw null from building
                // two databases.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    NamazDatabase::class.java,
                    "namaz_pro.db"
                )
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
