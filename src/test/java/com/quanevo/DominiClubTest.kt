/*
 * Exercises the DominiClub flow end to end: init against the config the local server serves, the
 * club screen DCActivity, sign-in through SignInActivity, and resource sync. GameStart installs a
 * second game's content provider so the sharing of the user id can be tested. Helper keeps its
 * state in static fields, so newProcess resets them before each test to look like a fresh process.
 * Progress is observed through native callback lines and view states, and the config file is
 * rewritten between steps to change what the server returns.
 */
package com.quanevo

import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.firebase.ui.auth.SignInActivity
import com.quanevo.dominiclub.DBHelper
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.DCContentProvider
import com.quanevo.dominiclub.Helper
import com.quanevo.dominiclub.R
import com.quanevo.dominiclub.UserInfoHelper
import com.quanevo.example.GameStart
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

class DominiClubTest : AppTestBase() {
    /**
     * The second game's provider. A user id written here under the key and value columns is what
     * init is expected to find and copy.
     */
    private val otherProvider = Uri.parse("content://${GameStart.OTHER_GAME}.DCContentProvider/dominiclub")
    private val userIdKey = DBHelper.dbKeys.USER_ID.get_key()

    // A new game process: no config, no user model, nobody signed in.
    @Before
    fun newProcess() {
        // m_lastCheckTime is private, so reflection sets it to 0. Otherwise a config fetched in an
        // earlier test would count as recent and the next update would skip the fetch.
        Helper::class.java.getDeclaredField("m_lastCheckTime").apply { isAccessible = true }.setLong(null, 0)
        Helper.m_dominiClubConfig = null
        Helper.m_UserModel = null
        Helper.m_coinsRegistration = -1
        Helper.m_gameInfo = Helper.staticFields.gameInfo()
        // A user signed in by an earlier test would still be current, so sign-out runs whenever
        // m_fbInited is set.
        if (Helper.m_fbInited) Helper.signOutSilently()
    }

    /**
     * Reads the JSON in configFile, applies the change and writes it back, so the server answers
     * with the changed config on its next request. AppTestBase copies the default back before each
     * test.
     */
    private fun config(change: JSONObject.() -> Unit) =
        Files.writeString(configFile, JSONObject(Files.readString(configFile)).apply(change).toString())

    private fun init() {
        Helper.initDClub(activity, "martian", "Martian")
        // initDClub finishes asynchronously, and the onInitDCClub line is the signal that it is
        // done.
        waitFor { "native onInitDCClub()" in nativeLines() }
    }

    private fun storeUserIdInOtherGame(userId: String) {
        GameStart.installOtherGame(activity)
        activity.contentResolver.insert(otherProvider, ContentValues().apply { put("key", userIdKey); put("value", userId) })
    }

    /**
     * Turns the cursor's first two columns into a key-to-value map and returns the user id entry,
     * or null when the provider holds none.
     */
    private fun userIdIn(uri: Uri) = activity.contentResolver.query(uri, null, null, null, null)!!.use { rows ->
        generateSequence { if (rows.moveToNext()) rows.getString(0) to rows.getString(1) else null }.toMap()[userIdKey]
    }

    private fun openScreen() = Robolectric.buildActivity(DCActivity::class.java).setup().get().also { loaded(it) }

    private fun loaded(screen: DCActivity) = waitFor { screen.findViewById<View>(R.id.progressBar).visibility == View.GONE }

    private fun text(screen: DCActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun waitForNative(line: String) = waitFor { line in nativeLines() }

    /** Login on the screen, through the sign-in stand-in; returns the providers it offered. */
    private fun login(screen: DCActivity, email: String): List<String> {
        while (shadowOf(screen).nextStartedActivityForResult != null) ;
        // The loop above drains activities already started for a result, so the one read below is
        // the sign-in request made by this click.
        screen.findViewById<View>(R.id.loginBtn).performClick()
        waitFor { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val signIn = shadowOf(screen).nextStartedActivityForResult.intent
        val signInScreen = Robolectric.buildActivity(SignInActivity::class.java, signIn).setup().get()
        // The sign-in form has the email field as its first child, followed by one button per
        // offered provider. Clicking child 1 signs in with the first provider listed.
        val form = signInScreen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (form.getChildAt(0) as TextView).text = email
        val providers = (1 until form.childCount).map { (form.getChildAt(it) as Button).text.toString() }
        form.getChildAt(1).performClick()
        // The sign-in result is handed back to the club screen by hand, using the result code and
        // intent the sign-in screen set.
        shadowOf(screen).receiveResult(signIn, shadowOf(signInScreen).resultCode, shadowOf(signInScreen).resultIntent)
        waitForNative("native onLoginCallback()")
        return providers
    }

    @Test
    fun initFindsNoUserOnACleanDevice() {
        init()
        assertFalse(UserInfoHelper.isLoggedIn())
        assertEquals(listOf("native onInitDCClub()"), nativeLines())
        // With nobody signed in, add and sub still answer their callbacks and nothing else is
        // printed.
        Helper.addResCPP(activity, "{\"COINS\":{\"FREE\":30}}")
        Helper.subResCPP(activity, "{\"COINS\":{\"FREE\":10}}")
        assertEquals(listOf("native onInitDCClub()", "native addResCallback()", "native subResCallback()"), nativeLines())
    }

    @Test
    fun initCopiesAUserIdFoundInAnotherGame() {
        // The id found in the other game is copied into this game's own provider and counts as a
        // logged-in user.
        storeUserIdInOtherGame("uid-other")
        init()
        assertTrue(UserInfoHelper.isLoggedIn())
        assertEquals("uid-other", userIdIn(DCContentProvider.contentProviderStuff.contentUri))
    }

    @Test
    fun loggedOutScreenShowsTheRegistrationBonusAndCloses() {
        init()
        val screen = openScreen()
        assertEquals(0, screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // The 50 matches getRegistrationBonusInfo under the default config.
        assertEquals("Get 50 coins for registration", text(screen, R.id.pos1TV))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.loginBtn).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.statusMessage).visibility)
        assertEquals("Library version {1.0}, build {1}", text(screen, R.id.libVersionTV))

        val mailApp = ComponentName("mail", "Mail")
        shadowOf(activity.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(activity.packageManager).addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto"); addCategory(Intent.CATEGORY_DEFAULT) })
        screen.findViewById<View>(R.id.contactSupportTV).performClick()
        // The support mail link is compared after decoding and carries the library version and the
        // game name passed to initDClub.
        assertEquals("mailto:support@quanevo.com?subject=DominiClub support {1.0}.{1} question about Martian",
            shadowOf(screen).nextStartedActivity.data!!.toString().let { Uri.decode(it) })
        screen.findViewById<View>(R.id.privacyPoliciyTV).performClick()
        assertEquals("https://quanevo.com/privacy-policy", shadowOf(screen).nextStartedActivity.dataString)
        screen.findViewById<View>(R.id.closeBtn).performClick()
        assertTrue(screen.isFinishing)
        assertEquals("native onDominiClubClosedCallback()", nativeLines().last())
    }

    @Test
    fun serviceDownShowsTheStatusMessageAndLoginOpensNoSignIn() {
        // The maintenance flag makes the screen show its status message, and a login click then
        // starts no sign-in activity.
        config { put("the_service_is_down_for_maintance", true) }
        init()
        val screen = openScreen()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.statusMessage).visibility)
        screen.findViewById<View>(R.id.loginBtn).performClick()
        loaded(screen)
        GameStart.settle()
        assertEquals(null, shadowOf(screen).nextStartedActivityForResult)
    }

    @Test
    fun loginRegistersANewUserWithTheStartBalance() {
        Helper.setStartRes("{\"COINS\":{\"FREE\":100}}")
        init()
        val screen = openScreen()
        assertEquals(listOf("Sign in with password", "Sign in with google.com"), login(screen, "new@example.com"))
        val uid = UserInfoHelper.getCrtUserId()
        assertEquals(uid, userIdIn(DCContentProvider.contentProviderStuff.contentUri))
        // The start balance of 100 plus the registration bonus of 50 gives 150 free coins.
        assertEquals(150, JSONObject(Helper.getServerResJSON()).getJSONObject("COINS").getInt("FREE"))
        // Once a user is signed in, the first line changes from the registration offer to the
        // invite offer.
        assertEquals("Get 25 coins for each friend you invite", text(screen, R.id.pos1TV))
        assertEquals("Your ID: $uid", text(screen, R.id.yourIdTV))
        assertTrue(nativeLines().containsAll(listOf("native onEventAnalyticSystem(Registration_user, {\"uid\":\"$uid\"})",
            "native onRegistrationCallback()", "native onLoginCallback()")))

        Helper.signOutSilently()
        // Only the lines printed after the second login of the same email are checked, which shows
        // an existing account is not registered again.
        nativeLines().size.let { before -> login(screen, "new@example.com"); assertFalse("native onRegistrationCallback()" in nativeLines().drop(before)) }
    }

    @Test
    fun logoutRemovesTheUserIdEverywhereAndCloses() {
        storeUserIdInOtherGame("uid-leaving")
        init()
        val screen = openScreen()
        // logoutDebug clears the user id from both providers and the user info, then closes the
        // screen with its callback.
        screen.findViewById<View>(R.id.logoutDebug).performClick()
        waitFor { Helper.getUserInfoJsonString() == "{}" }
        assertEquals(null, userIdIn(otherProvider))
        assertEquals(null, userIdIn(DCContentProvider.contentProviderStuff.contentUri))
        assertEquals("{}", Helper.getUserInfoJsonString())
        assertEquals("native onDominiClubClosedCallback()", nativeLines().last())
    }

    @Test
    fun inviteSharesTheUserIdAndSendsTheEvent() {
        storeUserIdInOtherGame("uid-inviter")
        init()
        val screen = openScreen()
        screen.findViewById<View>(R.id.inviteFriendBtn).performClick()
        // The share goes through a chooser, so the shared intent is read from the chooser's
        // EXTRA_INTENT.
        val shared = shadowOf(screen).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The invite link carries the user id as the invitedBy query parameter.
        assertEquals("https://quanevo.com/dominiclub?invitedBy=uid-inviter", shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("native onEventAnalyticSystem(Invite_friends_new, {\"unique_id\":\"uid-inviter\"})", nativeLines().last())
    }

    @Test
    fun resourcesSyncWithTheServer() {
        assertFalse(Helper.isResponseServerCPP(activity))
        storeUserIdInOtherGame("uid-player")
        init()
        // Start resources set after init are expected to show up in the server totals after the
        // next update.
        Helper.setStartRes("{\"CRYSTALS\":{\"PAID\":7}}")
        Helper.updateDominiClubInfoCPP(activity)
        waitForNative("native onDominiClubInfoUpdatedInternal()")
        assertTrue(Helper.isResponseServerCPP(activity))
        assertEquals(50, Helper.getRegistrationBonusInfo())
        assertEquals(25, Helper.getInviteBonusInfo())

        val threads = volleyThreads()
        Helper.addResCPP(activity, "{\"COINS\":{\"FREE\":30}}")
        waitForNative("native addResCallback()")
        Helper.subResCPP(activity, "{\"COINS\":{\"FREE\":10}}")
        waitForNative("native subResCallback()")
        Helper.updateDominiClubInfoCPP(activity)
        waitFor { nativeLines().count { it == "native onDominiClubInfoUpdatedInternal()" } == 2 }
        assertEquals(threads, volleyThreads())
        val resources = JSONObject(Helper.getServerResJSON())
        // With the 50 free coins the invalid-input test sees unchanged, 50 + 30 − 10 = 70.
        // CRYSTALS PAID 7 comes from the start resources, and registeredGames lists only the game
        // passed to initDClub.
        assertEquals(70, resources.getJSONObject("COINS").getInt("FREE"))
        assertEquals(7, resources.getJSONObject("CRYSTALS").getInt("PAID"))
        assertEquals("[\"martian\"]", JSONObject(Helper.getUserInfoJsonString()).getJSONArray("registeredGames").toString())
    }

    @Test
    fun invalidResourcesCallBackOnceAndChangeNothing() {
        storeUserIdInOtherGame("uid-careful")
        init()
        Helper.updateDominiClubInfoCPP(activity)
        waitForNative("native onDominiClubInfoUpdatedInternal()")
        // Unparsable text and an unknown resource type each answer their callback exactly once,
        // and the balance read again afterwards is still 50.
        Helper.addResCPP(activity, "not json")
        Helper.subResCPP(activity, "{\"GEMS\":{\"FREE\":5}}")
        waitForNative("native subResCallback()")
        GameStart.settle()
        assertEquals(1, nativeLines().count { it == "native addResCallback()" })
        assertEquals(1, nativeLines().count { it == "native subResCallback()" })
        Helper.getUserInfo(activity) { }
        GameStart.settle()
        assertEquals(50, JSONObject(Helper.getServerResJSON()).getJSONObject("COINS").getInt("FREE"))
    }

    @Test
    fun configIsFetchedAtMostOncePerInterval() {
        // With a 60000 ms interval the second update reuses the config fetched by the first. The
        // bonus changed to 70 below is never seen, so 50 remains.
        config { put("time_between_checks_ms", 60000) }
        init()
        Helper.updateDominiClubInfoCPP(activity)
        waitForNative("native onDominiClubInfoUpdatedInternal()")
        config { put("registrationBonus", JSONObject("{\"COINS\":{\"FREE\":70}}")) }
        Helper.updateDominiClubInfoCPP(activity)
        waitFor { nativeLines().count { it == "native onDominiClubInfoUpdatedInternal()" } == 2 }
        assertEquals(50, Helper.getRegistrationBonusInfo())
    }
}
