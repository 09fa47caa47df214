/*
 * Defines the Room database with six entity tables and their DAOs, built through getInstance once
 * for each application context. UomConverter stores lists of UomModel as a JSON string column,
 * using Gson both ways. The version stays at 1 with destructive fallback, so a schema change with
 * a raised version drops the stored data instead of migrating it.
 */
package com.telbefen.user.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.database.categories.ItemsEntityDao
import com.telbefen.user.database.categories.UomModel
import com.telbefen.user.database.favourites.Favourites
import com.telbefen.user.database.favourites.FavouritesDao
import com.telbefen.user.database.oauth.OAuthDao
import com.telbefen.user.database.oauth.OAuthModel
import com.telbefen.user.database.profile.Data
import com.telbefen.user.database.profile.Profile
import com.telbefen.user.database.profile.ProfileDao
import com.telbefen.user.database.profile.UserDataDao
import com.telbefen.user.database.search.SearchData
import com.telbefen.user.database.search.SearchDataDao

@Database(
    entities = [ItemsEntity::class, Data::class, Profile::class, OAuthModel::class, SearchData::class, Favourites::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(UomConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun itemsEntityDao(): ItemsEntityDao
    abstract fun userData(): UserDataDao
    abstract fun profile(): ProfileDao
    abstract fun oAuthDao(): OAuthDao
    abstract fun searchData(): SearchDataDao
    abstract fun favouritesDao(): FavouritesDao

    companion object {
        private var instance: AppDatabase? = null
        /**
         * The context the current instance was built from; getInstance compares it by reference,
         * not by equality.
         */
        private var appContext: Context? = null

        /**
         * Callers query on the main thread, hence allowMainThreadQueries. A new application
         * context (a new process, or a new test) gets its own database.
         */
        @Synchronized
        fun getInstance(context: Context): AppDatabase? {
            // The method is @Synchronized, so two threads that call it at the same time get the
            // same instance.
            if (instance == null || appContext !== context.applicationContext) {
                appContext = context.applicationContext
                instance = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "telbefen.db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return instance
        }
    }
}

class UomConverter {
    /**
     * A null list stays null rather than becoming an empty JSON array, and an empty list is stored
     * as "[]".
     */
    @TypeConverter
    fun fromUoms(uoms: ArrayList<UomModel>?): String? = uoms?.let { Gson().toJson(it) }

    /**
     * The TypeToken keeps the generic element type, so Gson builds UomModel entries rather than
     * maps.
     */
    @TypeConverter
    fun toUoms(json: String?): ArrayList<UomModel>? =
        json?.let { Gson().fromJson(it, object : TypeToken<ArrayList<UomModel>>() {}.type) }
}
