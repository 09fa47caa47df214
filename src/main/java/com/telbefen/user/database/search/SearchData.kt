/*
 * Room table of search keywords with generated ids; its DAO can only empty the table.
 */
package com.telbefen.user.database.search

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Query

/**
 * Recent searches; only cleared here (on logout).
 */
@Entity(tableName = "searchData")
class SearchData {
    /**
     * Room assigns the id when a row is inserted with id 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var keyword: String? = null
}

@Dao
interface SearchDataDao {
    @Query("DELETE FROM searchData")
    fun deleteSearchData()
}
