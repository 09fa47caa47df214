/*
 * Holds a saved card's image id, type and selection flag; UPIModel is empty.
 */
package com.telbefen.user.models

class SavedCardModel {
    var cardImageInt: Int = 0
    var cardType: String? = null
    var isSelect: Boolean = false
}

class UPIModel
