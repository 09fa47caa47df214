/*
 * Keeps the logged-in user in two Room tables: Data holds the account fields and Profile holds the
 * nested profile details. Gson fills both from one JSON object, but Room skips the profile field.
 * Saving therefore takes two inserts: insertUserData, then insertProfile with data.profile. Each
 * DAO replaces rows by primary key and reads back only the first row, through LiveData for
 * observers or, for the profile, also directly.
 */
package com.telbefen.user.database.profile

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import com.google.gson.annotations.SerializedName

/**
 * The logged-in user. The nested profile is kept in its own table (ProfileDao).
 */
@Entity(tableName = "userData")
class Data {
    @PrimaryKey
    @SerializedName("id")
    var dataId: Int = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("phone")
    var phone: String? = null
    @SerializedName("email")
    var email: String? = null
    @SerializedName("status")
    var status: String? = null
    @SerializedName("reward_enabled")
    var rewardEnabled: Boolean? = null
    /**
     * Not a column, so it is left null on rows read from userData; read the profile through
     * ProfileDao instead.
     */
    @Ignore
    @SerializedName("profile")
    var profile: Profile? = null
}

@Entity(tableName = "profile")
class Profile {
    @PrimaryKey
    @SerializedName("id")
    var profileId: Int = 0
    @SerializedName("user_type")
    var userType: String? = null
    @SerializedName("wallet_enabled")
    var walletEnabled: Boolean? = null
    @SerializedName("reward_enabled")
    var rewardEnabled: Boolean? = null
    @SerializedName("avatar")
    var avatar: String? = null
}

@Dao
interface UserDataDao {
    /**
     * Emits null while the table is empty, and emits a new value after each change to the table.
     */
    @get:Query("SELECT * FROM userData LIMIT 1")
    val getUserData: LiveData<Data>

    @Query("DELETE FROM userData")
    fun deleteUserData()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserData(data: Data)
}

@Dao
interface ProfileDao {
    @get:Query("SELECT * FROM profile LIMIT 1")
    val getProfile: LiveData<Profile>

    @Query("SELECT * FROM profile LIMIT 1")
    fun getStoredProfile(): Profile?

    @Query("DELETE FROM profile")
    fun deleteProfile()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProfile(profile: Profile)
}
