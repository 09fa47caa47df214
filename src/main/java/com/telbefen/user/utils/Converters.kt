/*
 * Holds conversion helpers: one reads a server error body as JSON, and two copy a cart row into
 * the Room entity or into an ordered-line model.
 */
package com.telbefen.user.utils

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telbefen.user.database.cartlist.DataEntity
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.models.YourOrderItemsModel
import okhttp3.ResponseBody

object Converters {

    /**
     * The server's error body as JSON, e.g. {"message":"..."}; null when it is missing or not a
     * JSON object.
     */
    fun convertResponseBodyToBody(responseBody: ResponseBody?): JsonObject? {
        return try {
            // Reads the body to its end, so it can't be read again afterwards. A null body, bad
            // JSON or a JSON array all end in the catch and give null.
            JsonParser.parseString(responseBody!!.string()).asJsonObject
        } catch (e: Exception) {
            null
        }
    }

    fun convertDataEntityToItemsEntity(dataEntity: DataEntity): ItemsEntity {
        return ItemsEntity().apply {
            id = dataEntity.id
            itemCode = dataEntity.itemCode
            name = dataEntity.name
            price = dataEntity.price
            decimalCartQuantity = dataEntity.decimalCartQuantity
            availability = dataEntity.availability
            isNotDiscounted = dataEntity.isNotDiscounted
            itemUnit = dataEntity.itemUnit
            categoryId = dataEntity.categoryId
            // The list is shared, not copied, so changing a variant on one object changes it on
            // the other.
            multipleUoms = dataEntity.multipleUoms
        }
    }

    fun convertItemsEntityToYourOrderItems(itemsEntity: ItemsEntity): YourOrderItemsModel {
        return YourOrderItemsModel().apply {
            itemCode = itemsEntity.itemCode
            name = itemsEntity.name
            price = itemsEntity.price
            // The cart quantity becomes the line's qty; a row that uses only variants carries them
            // in uom.
            quantity = itemsEntity.decimalCartQuantity
            unit = itemsEntity.itemUnit
            uom = itemsEntity.multipleUoms
        }
    }
}
