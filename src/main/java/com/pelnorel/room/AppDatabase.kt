/*
 * Declares the Room database that holds the cart and search-history tables and hands out one
 * shared instance, built on first request. Callers get the DAOs from that instance.
 */
package com.pelnorel.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelnorel.room.dao.CartDao
import com.pelnorel.room.dao.SearchHistoryDao
import com.pelnorel.room.table.CartEntity
import com.pelnorel.room.table.SearchHistoryEntity

@Database(entities = [CartEntity::class, SearchHistoryEntity::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun cart(): CartDao
    abstract fun searchHistory(): SearchHistoryDao

    companion object {
        private var INSTANCE: AppDatabase? = null
        fun getDatabase(context: Context): AppDatabase {
            // The first check skips locking once the database exists. The second check, inside the
            // lock, stops a thread that waited from building another database.
            if (INSTANCE == null) {
                synchronized(AppDatabase::class.java) {
                    if (INSTANCE == null) {
                        // The application context keeps the database from holding on to the
                        // caller's Activity.
                        INSTANCE = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "pelnorel_db").build()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
