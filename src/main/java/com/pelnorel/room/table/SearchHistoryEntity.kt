/*
 * Room row for a searched keyword and its add date, keyed by a generated id.
 */
package com.pelnorel.room.table

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_history")
data class SearchHistoryEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long?,
    var keyword: String,
    var dateAdd: String
) {
    constructor() : this(null, "","")
}
