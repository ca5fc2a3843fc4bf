package com.pelnorel.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.pelnorel.room.table.SearchHistoryEntity

/**
 * Room data-access interface for the search_history table. It covers lookup by id or by exact
 * keyword, an observable list of all rows, single-row insert, update and delete, and clearing the
 * table.
 */
@Dao
interface SearchHistoryDao {
    @Update
    fun update(searchHistoryEntity: SearchHistoryEntity)

    @Query("DELETE FROM search_history")
    fun nukeTable()

    @Query("SELECT * FROM search_history WHERE id = :id LIMIT 1")
    fun getById(id: Long) : SearchHistoryEntity

    /**
     * Returns null when no row has exactly this keyword; matching is plain SQL equality.
     */
    @Query("SELECT * FROM search_history WHERE keyword = :keyword LIMIT 1")
    fun getByKeyword(keyword: String) : SearchHistoryEntity?

    @Query("SELECT * FROM search_history ")
    fun getAll(): LiveData<List<SearchHistoryEntity>>

    /**
     * With Room's default conflict strategy, inserting a row whose primary key already exists
     * fails with an exception.
     */
    @Insert
    fun insert(searchHistoryEntity: SearchHistoryEntity)

    @Delete
    fun delete(searchHistoryEntity: SearchHistoryEntity)

}
