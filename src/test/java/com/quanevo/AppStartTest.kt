/*
 * Checks the start-up path: the application class, the launcher activity, the first-start flag and
 * the order of analytics calls. It then checks that a configuration change keeps the same
 * GameActivity, and that a second activity's life cycle logs without repeating the first-start
 * event.
 */
package com.quanevo

import android.content.res.Configuration
import com.quanevo.analytics.AnalyticsWrapper
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

class AppStartTest : AppTestBase() {
    @Test
    fun appStartsTheLauncherWithAnalyticsAndSendsFirstStartOnce() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val launcher = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
        assertEquals(GameActivity::class.java.name, launcher.component!!.className)
        assertSame(activity, GameActivity.getGameActivity())
        assertTrue(GameActivity.m_SharedPreferences.getBoolean("FirstStartSent", false))

        val log = adjustLog()
        // Expected order: backend init, then FirstRun, then activityIsReady and onResume from the
        // activity.
        assertEquals(listOf("init com.martian.sdk", "sendEvent FirstRun Bundle[{version_name=1.0.1, version=1}]",
            "activityIsReady GameActivity", "onResume GameActivity"), log)

        // A turn of the device neither recreates the game nor silences analytics.
        ShadowLog.clear()
        // The running activity takes the new configuration without being recreated, so
        // getGameActivity still returns the same instance.
        game.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertSame(activity, GameActivity.getGameActivity())
        AnalyticsWrapper.sendEvent(activity, "Turned", HashMap())
        assertEquals(listOf("sendEvent Turned Bundle[{}]"), adjustLog())

        ShadowLog.clear()
        // FirstStartSent is already true, so this second activity logs no init and no FirstRun,
        // only its own four life-cycle calls.
        val second = Robolectric.buildActivity(GameActivity::class.java).setup().pause().stop()
        second.get().finish()
        second.destroy()
        assertEquals(listOf("activityIsReady GameActivity", "onResume GameActivity", "onPause GameActivity", "shutdown GameActivity"), adjustLog())
    }
}
