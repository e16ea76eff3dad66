/*
 * Shows RateAppDialog over the running GameActivity and checks what each button sends to
 * analytics, the counters kept in the game preferences, and which store link opens. click clears
 * the analytics log before pressing, so each assertion sees only the last press.
 */
package com.quanevo

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.martian.sdk.R
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.UI.RateAppDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class RateAppDialogTest : AppTestBase() {
    private fun show(): View {
        RateAppDialog().show(activity.supportFragmentManager, "rate")
        idle()
        // The dialog's views live in its window's decor view rather than the activity's, so
        // lookups go through it.
        return (activity.supportFragmentManager.findFragmentByTag("rate") as RateAppDialog).dialog!!.window!!.decorView
    }

    private fun click(dialog: View, id: Int) {
        ShadowLog.clear()
        dialog.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun firstAnswerSendsFirstTimeRatingAndOpensTheStorePage() {
        val dialog = show()
        assertEquals(activity.getString(R.string.rate_my_app_dialog_title_label), dialog.findViewById<TextView>(R.id.rate_dialogText).text)
        // Each show adds one to rate_count.
        assertEquals(1, GameActivity.m_SharedPreferences.getInt("rate_count", 0))
        click(dialog, R.id.rate_dialog_btn_ok)
        assertEquals(listOf("sendEvent RatingFirstTime Bundle[{rate=yes}]"), adjustLog())
        assertEquals("amzn://apps/android?p=com.martian.sdk", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun laterAnswersSendRatingOpenNothingAndDontAskCountsNever() {
        // The first answer is sent as RatingFirstTime and later ones as Rating. Three shows make
        // rate_count 3 and the two dont-ask presses make never_rate_dialog 2, while the log holds
        // only the last press's never event.
        click(show(), R.id.rate_dialog_btn_cancel)
        assertEquals(listOf("sendEvent RatingFirstTime Bundle[{rate=no}]"), adjustLog())
        click(show(), R.id.rate_dialog_btn_dont_ask)
        click(show(), R.id.rate_dialog_btn_dont_ask)
        assertEquals(listOf("sendEvent Rating Bundle[{rate=never}]"), adjustLog())
        assertEquals(3, GameActivity.m_SharedPreferences.getInt("rate_count", 0))
        assertEquals(2, GameActivity.m_SharedPreferences.getInt("never_rate_dialog", 0))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun okOpensTheWebLinkWhenNoStoreAppTakesTheShortLink() {
        val webLink = "https://www.amazon.com/gp/mas/dl/android?p=com.martian.sdk"
        // checkActivities makes a start fail when nothing resolves the intent. Only the web link
        // gets a handler here, so the short store link fails and the dialog opens the web link
        // instead.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(webLink)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        click(show(), R.id.rate_dialog_btn_ok)
        assertEquals(webLink, shadowOf(activity).nextStartedActivity.dataString)
    }
}
