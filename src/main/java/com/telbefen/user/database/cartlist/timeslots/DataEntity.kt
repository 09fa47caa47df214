/*
 * Declares an empty class with no fields, methods or constructor arguments.
 */
package com.telbefen.user.database.cartlist.timeslots

class DataEntity
