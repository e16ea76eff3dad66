/*
 * Checks GameRes, a JSON ledger of amounts kept by resource type and currency, both through an
 * instance and through the static helpers that work on a JSONObject.
 */
package com.quanevo

import com.quanevo.dominiclub.GameRes
import com.quanevo.dominiclub.GameRes.CurrencyType
import com.quanevo.dominiclub.GameRes.ResType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class GameResTest {
    @Test
    fun ledgerAddsSubtractsAndTotals() {
        val res = GameRes()
        res.addResByTypeAndCurrency(ResType.COINS, CurrencyType.FREE, 10)
        res.addResByTypeAndCurrency(ResType.COINS, CurrencyType.FREE, 5)
        res.addResByTypeAndCurrency(ResType.COINS, CurrencyType.PAID, -2)
        // Free coins go 10, then 15, then 12 after subtracting 3, then 8 after subtracting -4, so
        // a negative amount still lowers the balance. The paid add of -2 likewise reads back as 2.
        GameRes.subResByTypeAndCurrency(res.m_resObj, ResType.COINS, CurrencyType.FREE, 3)
        GameRes.subResByTypeAndCurrency(res.m_resObj, ResType.COINS, CurrencyType.FREE, -4)
        assertEquals(8, res.getResByTypeAndCurrency(ResType.COINS, CurrencyType.FREE))
        assertEquals(2, res.getResByTypeAndCurrency(ResType.COINS, CurrencyType.PAID))
        // The total sums both currencies, 8 + 2 = 10, and a type never written totals 0.
        assertEquals(10, res.getResTotalByType(ResType.COINS))
        assertEquals(10, GameRes.getResTotalByTypeCPP(JSONObject(res.toJSON()), "COINS"))
        assertEquals(0, res.getResTotalByType(ResType.CRYSTALS))
    }

    @Test
    fun aTypeThatIsMissingReadsZeroAndIsNotWritten() {
        val detached = JSONObject()
        // On a JSONObject with no COINS entry the static add writes nothing and the total reads 0.
        // An unknown type name passed as text throws IllegalArgumentException.
        GameRes.addResByTypeAndCurrency(detached, ResType.COINS, CurrencyType.FREE, 5)
        assertFalse(detached.has("COINS"))
        assertEquals(0, GameRes.getResTotalByType(detached, ResType.COINS))
        assertThrows(IllegalArgumentException::class.java) { GameRes.getResTotalByTypeCPP(detached, "GEMS") }
    }
}
