/*
 * Stores the local cart in Room: each ItemsEntity row is one item, keyed by id, holding either a
 * plain decimal quantity or a list of unit variants, each with its own cart quantity. UomModel is
 * both the JSON shape of a variant and the element of that stored list. ItemsEntityDao reads the
 * whole table and replaces rows by id on insert. It changes one row's quantity or its whole unit
 * list in place through the two UPDATE queries.
 */
package com.telbefen.user.database.categories

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import com.google.gson.annotations.SerializedName

/**
 * A cart line. multipleUoms is stored as JSON through AppDatabase's UomConverter.
 */
@Entity(tableName = "itemsEntity")
class ItemsEntity {
    /**
     * Inserting a row whose id already exists overwrites that row, because insert uses REPLACE.
     */
    @PrimaryKey
    var id: Int = 0
    var itemCode: String? = null
    var name: String? = null
    var price: Double = 0.0
    /**
     * A row counts as empty only when this is zero or less and no variant in multipleUoms has a
     * positive cartQuantity; CartViewModel.validCartItems deletes such rows.
     */
    var decimalCartQuantity: Double = 0.0
    var availability: Boolean? = null
    var isNotDiscounted: Boolean? = null
    var itemUnit: String? = null
    var categoryId: Int? = null
    var multipleUoms: ArrayList<UomModel>? = null
}

/**
 * One unit of measure (variant) of an item, with its own price and cart quantity.
 */
class UomModel {
    @SerializedName("variant_id")
    var variantId: Int = 0
    @SerializedName("unit")
    var unit: String? = null
    @SerializedName("price")
    var price: Double = 0.0
    @SerializedName("availability")
    var availability: Boolean? = null
    @SerializedName("is_not_discounted")
    var isNotDiscounted: Boolean? = null
    @SerializedName("cart_quantity")
    var cartQuantity: Double = 0.0
    @SerializedName("maximum_quantity")
    var maximumQuantity: Double = 0.0
}

@Dao
abstract class ItemsEntityDao {
    /**
     * Runs a new query on each call, and allItems below calls it too. allItems is renamed
     * allItemsList on the JVM because its default getter name, getAllItems, would clash with this
     * method.
     */
    @Query("SELECT * FROM itemsEntity")
    abstract fun getAllItems(): List<ItemsEntity>

    /** The same list, for callers that read it as a property. */
    @get:JvmName("allItemsList")
    val allItems: List<ItemsEntity>
        get() = getAllItems()

    @Query("DELETE FROM itemsEntity")
    abstract fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(item: ItemsEntity)

    /**
     * Changes only the plain quantity. The arguments come quantity first, then id, and an id with
     * no row updates nothing.
     */
    @Query("UPDATE itemsEntity SET decimalCartQuantity = :qty WHERE id = :id")
    abstract fun updateCartList(qty: Double, id: Int)

    /**
     * Writes the whole list back through the converter, so a caller changing one variant's
     * quantity must pass every variant, or the others are lost.
     */
    @Query("UPDATE itemsEntity SET multipleUoms = :uoms WHERE id = :id")
    abstract fun updateUomCartList(uoms: ArrayList<UomModel>, id: Int)

    @Delete
    abstract fun delete(item: ItemsEntity)
}
