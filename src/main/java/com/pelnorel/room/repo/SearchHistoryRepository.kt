/*
 * Wraps the search-history DAO for callers such as a ViewModel. Reads go through one LiveData
 * created in the constructor, which Room refreshes whenever the table changes. Each write is
 * handed to a new AsyncTask so the database call runs off the main thread. Writers get no result
 * or completion signal; the updated LiveData is their only feedback.
 */
package com.pelnorel.room.repo

import android.app.Application
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import com.pelnorel.room.AppDatabase
import com.pelnorel.room.dao.SearchHistoryDao
import com.pelnorel.room.table.SearchHistoryEntity

class SearchHistoryRepository(application: Application) {
    private val searchHistoryDao: SearchHistoryDao
    /**
     * Built once, so every getAll caller observes the same query instead of registering a new one.
     */
    private val listLiveData: LiveData<List<SearchHistoryEntity>>
    init {
        val db = AppDatabase.getDatabase(application)
        searchHistoryDao = db.searchHistory()
        listLiveData = searchHistoryDao.getAll()
    }

    fun getAll(): LiveData<List<SearchHistoryEntity>> {
        return listLiveData
    }

    fun insert(searchHistory: SearchHistoryEntity) {
        // A new task is created per call because an AsyncTask instance can execute only once.
        InsertAsyncTask(searchHistoryDao).execute(searchHistory)
    }

    fun update(searchHistory: SearchHistoryEntity) {
        UpdateAsyncTask(searchHistoryDao).execute(searchHistory)
    }

    fun nukeTable() {
        DeleteAllAsyncTask(searchHistoryDao).execute()
    }
    fun delete(searchHistory: SearchHistoryEntity) {
        DeleteAsyncTask(searchHistoryDao).execute(searchHistory)
    }

    private class InsertAsyncTask(private val mAsyncTaskDao: SearchHistoryDao) :
        AsyncTask<SearchHistoryEntity, Void?, Void?>() {
        /**
         * Only params[0] is written; the repository always passes exactly one entity.
         */
        override fun doInBackground(vararg params: SearchHistoryEntity): Void? {
            mAsyncTaskDao.insert(params[0])
            return null
        }
    }

    private class UpdateAsyncTask(private val mAsyncTaskDao: SearchHistoryDao) :
        AsyncTask<SearchHistoryEntity, Void?, Void?>() {
        override fun doInBackground(vararg params: SearchHistoryEntity): Void? {
            mAsyncTaskDao.update(params[0])
            return null
        }
    }

    private class DeleteAsyncTask(private val mAsyncTaskDao: SearchHistoryDao) :
        AsyncTask<SearchHistoryEntity, Void?, Void?>() {
        override fun doInBackground(vararg params: SearchHistoryEntity): Void? {
            mAsyncTaskDao.delete(params[0])
            return null
        }
    }

    private class DeleteAllAsyncTask(private val mAsyncTaskDao: SearchHistoryDao) :
        AsyncTask<Void?, Void?, Void?>() {
        /**
         * Takes no arguments; the whole table is cleared on the background thread.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            mAsyncTaskDao.nukeTable()
            return null
        }
    }

}
