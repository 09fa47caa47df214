/*
 * Plain JUnit tests of AppUtils' price and date helpers, with no Android runtime. They pin which
 * rounding each helper uses, what each returns for null, and which date layouts are accepted.
 */
package com.telbefen.user.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppUtilsTest {
    @Test
    fun roundedValueTakesHalvesUpWhileCurrencyKeepsHalfToEven() {
        assertEquals(3, AppUtils.getRoundedIntegerValue(2.5))
        assertEquals(4, AppUtils.getRoundedIntegerValue(3.5))
        assertEquals(2, AppUtils.getRoundedIntegerValue(2.4))
        assertEquals(3, AppUtils.getRoundedIntegerValue(2.6))
        // The currency formatter rounds half to even, unlike getRoundedIntegerValue: 2.5 shows as
        // 2 but 3.5 as 4, so the two helpers can show different whole amounts for the same price.
        assertEquals("\u20B9 2", AppUtils.getIntegerFormattedCurrency(2.5))
        assertEquals("\u20B9 4", AppUtils.getIntegerFormattedCurrency(3.5))
    }

    @Test
    fun nullPricesFallBackInsteadOfThrowing() {
        assertEquals(0, AppUtils.getIntegerFormattedValue(null))
        assertEquals(0, AppUtils.getRoundedIntegerValue(null))
        assertEquals(0.0, AppUtils.getFormattedDoubleValue(null), 0.0)
        // A null price is printed literally as null after the currency sign, whereas the numeric
        // helpers above fall back to 0.
        assertEquals("\u20B9 null", AppUtils.getIntegerFormattedCurrency(null))
    }

    @Test
    fun roundOffCurrencyShowsWhichWayTheTotalMoved() {
        // The round-off is the gap to the nearest whole amount, signed by direction. 99.75 rounds
        // up to 100, so 0.25 is added; 10.25 rounds down to 10, so 0.25 is taken off. A whole or
        // null value shows an unsigned 0.00.
        assertEquals("+ \u20B9 0.25", AppUtils.getRoundOffFormattedCurrency(99.75))
        assertEquals("- \u20B9 0.25", AppUtils.getRoundOffFormattedCurrency(10.25))
        assertEquals("\u20B9 0.00", AppUtils.getRoundOffFormattedCurrency(10.0))
        assertEquals("\u20B9 0.00", AppUtils.getRoundOffFormattedCurrency(null))
    }

    @Test
    fun currencyAndDoubleFormatting() {
        assertEquals("\u20B9 12.50", AppUtils.getFormattedCurrency(12.5))
        // 12.3456 keeps two decimals as 12.35, compared with zero tolerance, so the result must be
        // that exact double.
        assertEquals(12.35, AppUtils.getFormattedDoubleValue(12.3456), 0.0)
    }

    @Test
    fun datesParseOnlyIsoDays() {
        assertEquals("05 Mar 2024", AppUtils.getFormattedDate("2024-03-05", "dd MMM yyyy"))
        // Only yyyy-MM-dd input parses. Any other layout, like null, yields an empty string
        // instead of an exception.
        assertEquals("", AppUtils.getFormattedDate("05/03/2024", "dd MMM yyyy"))
        assertEquals("", AppUtils.getFormattedDate(null, "dd MMM yyyy"))
        // checkDates is true only when the first date is strictly earlier. Equal dates or an
        // unparseable date give false.
        assertTrue(AppUtils.checkDates("2024-03-05", "2024-03-06"))
        assertFalse(AppUtils.checkDates("2024-03-05", "2024-03-05"))
        assertFalse(AppUtils.checkDates("tomorrow", "2024-03-06"))
    }
}
