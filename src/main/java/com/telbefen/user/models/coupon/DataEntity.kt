/*
 * Declares an empty class with no fields or methods.
 */
package com.telbefen.user.models.coupon

class DataEntity
