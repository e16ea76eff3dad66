package com.quanevo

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
        assertEquals(listOf("init com.martian.sdk", "sendEvent FirstRun Bundle[{version_name=1.0.1, version=1}]",
            "activityIsReady GameActivity", "onResume GameActivity"), log)

        ShadowLog.clear()
        Robolectric.buildActivity(GameActivity::class.java).setup().pause().stop().destroy()
        assertEquals(listOf("activityIsReady GameActivity", "onResume GameActivity", "onPause GameActivity", "shutdown GameActivity"), adjustLog())
    }
}
