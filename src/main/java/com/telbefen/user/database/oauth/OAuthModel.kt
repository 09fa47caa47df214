/*
 * Holds the token returned by the login calls as a Room row with a generated id; the DAO can clear
 * the table or add a row to it.
 */
package com.telbefen.user.database.oauth

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import com.google.gson.annotations.SerializedName

@Entity(tableName = "oauth")
class OAuthModel {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    @SerializedName("access_token")
    var accessToken: String? = null
}

@Dao
interface OAuthDao {
    @Query("DELETE FROM oauth")
    fun deleteOauth()

    @Insert
    fun insertOauth(oAuthModel: OAuthModel)
}
