/*
 * Checks the billing factory and the server request bridge through the lines the native callbacks
 * print, which AppTestBase reads back from System.out. Requests run on Volley network threads, so
 * tests wait for the expected number of lines before asserting.
 */
package com.quanevo

import com.quanevo.bfg.placeholder.billing.Billing
import com.quanevo.bfg.placeholder.billing.BillingAmazon
import com.quanevo.bfg.placeholder.billing.BillingGoogle
import com.quanevo.bfg.placeholder.server.AndroidServerHelper
import com.quanevo.example.GameStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BillingAndServerBridgeTest : AppTestBase() {
    /**
     * Port 1 on the loopback address refuses connections, which drives the request down its error
     * path with a ConnectException.
     */
    private val refused = "http://127.0.0.1:1/refused"

    @Test
    fun purchaseAnswersUnpaidToTheGame() {
        val billing = Billing.create(activity)
        assertTrue(billing is BillingGoogle)
        billing.purchase("coins_100", "order-1")
        assertEquals(listOf("native nativeCheckPurchase(3, [coins_100])"), nativeLines())
    }

    @Test
    fun installerPicksTheStore() {
        val packageManager = activity.packageManager
        packageManager.setInstallerPackageName(activity.packageName, "com.amazon.venezia")
        assertTrue(Billing.create(activity) is BillingAmazon)
        packageManager.setInstallerPackageName(activity.packageName, "com.android.vending")
        assertTrue(Billing.create(activity) is BillingGoogle)
    }

    @Test
    fun nullProductReachesTheGameAsNull() {
        BillingAmazon().purchase(null, null)
        assertEquals(listOf("native nativeCheckPurchase(3, null)"), nativeLines())
    }

    @Test
    fun getRequestHandsTheBodyOrTheErrorToTheNativeCallbacks() {
        AndroidServerHelper.getRequest(club.url() + "/getDominiClubConfig", 0x11, 0x12)
        AndroidServerHelper.getRequest(refused, 0x21, 0x22)
        waitFor { nativeLines().size == 2 }
        // The two callbacks may arrive in either order, and sorting puts onRequestComplete before
        // onRequestError.
        val lines = nativeLines().sorted()
        assertTrue(lines[0], lines[0].startsWith("native onRequestComplete(0x11, {\"registrationBonus\""))
        assertTrue(lines[1], lines[1].startsWith("native onRequestError(0x22, java.net.ConnectException"))
        // The NetworkDispatcher thread count stays the same after a further request, which shows
        // the helper reuses its request queue instead of starting another one.
        val threads = volleyThreads()
        AndroidServerHelper.getRequest(refused, 0x31, 0x32)
        assertEquals(threads, volleyThreads())
        // Waiting for the third callback keeps its line out of the next test's output.
        waitFor { nativeLines().size == 3 }
    }

    @Test
    fun zeroAddressIsNotCalled() {
        // A zero address on the side that would fire means no native call is made; the check runs
        // after GameStart.settle.
        AndroidServerHelper.getRequest(club.url() + "/getDominiClubConfig", 0, 0x12)
        AndroidServerHelper.getRequest(refused, 0x21, 0)
        GameStart.settle()
        assertEquals(emptyList<String>(), nativeLines())
    }
}
