package com.quanevo

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.martian.sdk.R
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.UI.MoreGames
import com.quanevo.stubs.SiteServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

class MoreGamesTest : AppTestBase() {
    private val cacheReady get() = GameActivity.m_SharedPreferences.getBoolean("IsMoreGamesCacheReady", false)
    private val www get() = File(activity.cacheDir, "www")

    private fun open(url: String?) = Robolectric.buildActivity(MoreGames::class.java,
        Intent(activity, MoreGames::class.java).putExtra("URL", url)).setup().get()

    private fun shownUrl(moreGames: MoreGames) = shadowOf(moreGames.findViewById<WebView>(R.id.web_more)).lastLoadedUrl

    /**
     * Writes a minimal page at a host/path location under www, creating its folders first.
     */
    private fun cached(path: String) = File(www, path).apply { parentFile.mkdirs(); writeText("<html></html>") }

    @Test
    fun siteIsCachedThenShownFromTheCache() {
        val site = Files.createTempDirectory("site")
        Files.createDirectories(site.resolve("promo/img"))
        // The page holds a tel link, a relative image and an image on another host; only the
        // relative image is checked as saved.
        Files.writeString(site.resolve("promo/index.html"), "<a href=\"tel:+15551234567\"><img src=\"img/logo.png\"><a href=\"https://elsewhere.example/x.png\">")
        Files.writeString(site.resolve("promo/img/logo.png"), "logo")
        SiteServer(site).use { promo ->
            promo.trust()
            assertTrue(open(promo.url() + "/promo").isFinishing)
            waitFor { cacheReady }
            assertEquals("logo", File(www, "127.0.0.1/promo/img/logo.png").readText())

            val moreGames = open(promo.url() + "/promo")
            assertFalse(moreGames.isFinishing)
            // A folder URL is shown from its index.html.
            assertEquals("file://$www/127.0.0.1/promo/index.html", shownUrl(moreGames))
            assertEquals("Hidden - PLACEHOLDER", moreGames.findViewById<TextView>(R.id.Title).text)
            moreGames.findViewById<TextView>(R.id.to_game).performClick()
            assertTrue(moreGames.isFinishing)
        }
    }

    @Test
    fun aFailedDownloadLeavesTheFlagUnset() {
        // Port 1 refuses the connection, so the download fails and the flag stays false.
        assertTrue(open("https://127.0.0.1:1/promo").isFinishing)
        com.quanevo.example.GameStart.settle()
        assertFalse(cacheReady)
    }

    @Test
    fun linksAreNormalisedBeforeTheCacheIsRead() {
        GameActivity.m_SharedPreferences.edit().putBoolean("IsMoreGamesCacheReady", true).commit()
        val default = cached("quanevo.com/promo-amazon-free/index.html")
        val games = cached("example.com/games/index.html")
        // Null and empty URLs both fall back to the default promo page.
        assertEquals("file://$default", shownUrl(open(null)))
        assertEquals("file://$default", shownUrl(open("")))
        assertEquals("file://$games", shownUrl(open("http://www.example.com/games/")))
        assertEquals("file://$games", shownUrl(open("https://example.com/games/index.html")))
        // A page missing from the cache finishes the screen instead of being shown.
        assertTrue(open("https://example.com/other").isFinishing)
    }

    @Test
    fun linksGoToTheAppThatTakesThem() {
        GameActivity.m_SharedPreferences.edit().putBoolean("IsMoreGamesCacheReady", true).commit()
        cached("quanevo.com/promo-amazon-free/index.html")
        val moreGames = open(null)
        val web = moreGames.findViewById<WebView>(R.id.web_more)
        val client = shadowOf(web).webViewClient
        val started = { shadowOf(moreGames).nextStartedActivity }

        // false keeps an ordinary web page inside the WebView. Store, tel and mailto links return
        // true and start an activity.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/next.html"))
        assertTrue(client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=game"))
        started().let { assertEquals("https://play.google.com/store/apps/details?id=game", it.dataString); assertTrue(it.hasCategory(Intent.CATEGORY_BROWSABLE)) }
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+100"))
        assertEquals("tel:+100", started().dataString)
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:club@example.com"))
        assertEquals("mailto:club@example.com", started().dataString)
        // The intent link names a package that is not installed, so its decoded
        // browser_fallback_url is opened instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.none;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Ffallback;end"))
        assertEquals("https://example.com/fallback", started().dataString)
        assertFalse(client.shouldOverrideUrlLoading(web, "ftp://example.com/file"))
        // With checkActivities on, starting an intent nothing resolves throws. The sms link still
        // returns true, so the client absorbs that failure.
        shadowOf(moreGames.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:+100"))
    }
}
