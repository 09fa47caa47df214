/*
 * Room table of favourite item ids, one row per id, with a DAO that can only empty it.
 */
package com.telbefen.user.database.favourites

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Query

/**
 * Favourite item ids; only cleared here (on logout).
 */
@Entity(tableName = "favourites")
class Favourites {
    @PrimaryKey
    var itemId: Int = 0
}

@Dao
interface FavouritesDao {
    @Query("DELETE FROM favourites")
    fun deleteAll()
}
