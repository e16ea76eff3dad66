/*
 * Drives the analytics front end through a started GameActivity and checks what reaches the
 * backend by reading the log lines tagged AdjustWrapper, which AppTestBase collects through
 * ShadowLog. Each test clears that log first, so an assertion sees only the calls made after the
 * clear. Session event classes are checked the same way. The preference helpers are checked
 * against GameActivity.m_SharedPreferences, which one test nulls and then restores.
 */
package com.quanevo

import com.quanevo.analytics.AnalyticsWrapper
import com.quanevo.analytics.AppMetricaWrapper
import com.quanevo.bfg.placeholder.AppAnalytics.Events.FirstStartEvent
import com.quanevo.bfg.placeholder.AppAnalytics.Events.RatingEvent
import com.quanevo.bfg.placeholder.AppAnalytics.Events.RatingFirstTimeEvent
import com.quanevo.bfg.placeholder.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AnalyticsTest : AppTestBase() {
    @Test
    fun callsReachTheBackendsUnderTheirMappedNames() {
        ShadowLog.clear()
        // The map value 3 comes out inside the Bundle's text form, and setCurrentScreen is
        // expected to show up as a CurrentScreen event with the screen under the name key.
        AnalyticsWrapper.sendEvent(activity, "Level_complete", hashMapOf<String, Any>("level" to 3))
        AnalyticsWrapper.sendRevenue("coins_100", 0.99, "USD", "{}")
        AnalyticsWrapper.setCurrentScreen(activity, "MainMenu")
        AnalyticsWrapper.requestDeepLink(activity)
        assertEquals(listOf("sendEvent Level_complete Bundle[{level=3}]", "sendRevenue coins_100 0.99 USD {}",
            "sendEvent CurrentScreen Bundle[{name=MainMenu}]", "requestDeepLink GameActivity"), adjustLog())
    }

    @Test
    fun callsWithoutActivityOrAfterShutdownAreDropped() {
        ShadowLog.clear()
        AnalyticsWrapper.sendEvent(null, "Level_complete", hashMapOf())
        AnalyticsWrapper.setCurrentScreen(null, "MainMenu")
        AnalyticsWrapper.requestDeepLink(null)
        AnalyticsWrapper.onResume(null)
        AnalyticsWrapper.shutdown(activity)
        // Clearing here drops whatever the null-activity calls and shutdown logged. The assertion
        // below therefore covers only the calls made after shutdown, and the null calls are
        // checked only for finishing without an exception.
        ShadowLog.clear()
        AnalyticsWrapper.sendEvent(activity, "Level_complete", hashMapOf())
        AnalyticsWrapper.sendRevenue("coins_100", 0.99, "USD", "{}")
        AnalyticsWrapper.onPause(activity)
        assertEquals(emptyList<String>(), adjustLog())
    }

    @Test
    fun bundleKeepsOnlyStringsIntegersAndFloats() {
        // Of the seven entries only the String, Int and Float survive; the Double, Long, Boolean
        // and null entries are left out rather than converted.
        val bundle = AnalyticsWrapper.hashMapToBundle(hashMapOf("s" to "x", "i" to 1, "f" to 1.5f, "d" to 1.5, "l" to 2L, "b" to true, "n" to null))
        assertEquals(setOf("s", "i", "f"), bundle.keySet())
        assertEquals(1.5f, bundle.getFloat("f"))
    }

    @Test
    fun stringsLiveInTheGamePreferencesAndReadEmptyBeforeThem() {
        AnalyticsWrapper.saveString(AnalyticsWrapper.LAST_RECEIVED_DEEPLINK, "game://level/3")
        assertEquals("game://level/3", AnalyticsWrapper.getLastReceivedDeeplink())
        assertEquals("", AnalyticsWrapper.getString("missing"))
        val prefs = GameActivity.m_SharedPreferences
        // With no preferences a save is lost and reads give the empty string. After the object is
        // restored, key still reads empty, which shows nothing was written while it was null.
        GameActivity.m_SharedPreferences = null
        AnalyticsWrapper.saveString("key", "lost")
        assertEquals("", AnalyticsWrapper.getLastReceivedDeeplink())
        GameActivity.m_SharedPreferences = prefs
        assertEquals("", AnalyticsWrapper.getString("key"))
    }

    @Test
    fun appMetricaRefusesTheEmptyKey() {
        assertThrows(RuntimeException::class.java) { AppMetricaWrapper().init(activity.application) }
    }

    @Test
    fun sessionEventsCarryTheirNameAndParams() {
        ShadowLog.clear()
        FirstStartEvent().sendEvent()
        RatingEvent(RatingEvent.EVENT_PARAM_RATE_NO).sendEvent()
        RatingFirstTimeEvent(RatingEvent.EVENT_PARAM_RATE_YES).sendEvent()
        assertEquals(listOf("sendEvent FirstRun Bundle[{version_name=1.0.1, version=1}]",
            "sendEvent Rating Bundle[{rate=no}]", "sendEvent RatingFirstTime Bundle[{rate=yes}]"), adjustLog())
    }
}
