/*
 * Full-screen landscape screen that shows sign-up benefits to logged-out users and invite options
 * to logged-in ones, with sign-in done through FirebaseUI. onCreate shows the progress bar and
 * waits for Helper.updateDominiClubInfo before drawing the GUI. login refreshes the same info,
 * then either redraws because the service is down or builds the enabled provider list and starts
 * the sign-in activity. A successful result leads to onLogin, which saves the user id, sends the
 * local balance and refreshes the info before redrawing. startLoading couples the progress bar
 * with blocking input, so input stays off until the matching startLoading(false) runs in a
 * callback.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse

class DCActivity : AppCompatActivity() {

    /**
     * onActivityResult matches this value to pick out the result of the intent started in
     * onAuthProvidersListCreated.
     */
    private val RC_SIGN_IN = 12345     // Choose an arbitrary request code value
    /**
     * Rebuilt by createAuthProvidersList on each login; it holds only providers whose config flag
     * is true.
     */
    private var m_authProviders: ArrayList<AuthUI.IdpConfig> = ArrayList()

    /**
     * When the service is down, the status message replaces the login button. setupGui calls this
     * first and may then hide the button again for a logged-in user.
     */
    private fun checkServiceAvailable() {

        val v_loginBtn = findViewById<ImageButton>(R.id.loginBtn)
        val v_statusMessage = findViewById<TextView>(R.id.statusMessage)

        if (Helper.isServiceDown(this))
        {
            v_loginBtn.visibility = View.GONE
            v_statusMessage.visibility = View.VISIBLE

        }
        else {
            v_loginBtn.visibility = View.VISIBLE
            v_statusMessage.visibility = View.GONE
        }
    }

    /**
     * Re-reads the login state and rebinds the texts, images and click listeners on every call. It
     * therefore runs after each info refresh, login and logout, and in onResume.
     */
    fun setupGui() {

        checkServiceAvailable()

        val isLoggedIn = UserInfoHelper.isLoggedIn()

        val v_closeBtn = findViewById<Button>(R.id.closeBtn)
        // The native close callback runs before finish().
        v_closeBtn.setOnClickListener {
            onDominiClubClosedCallback()
            finish()
        }

        val v_contactSupportTV = findViewById<ImageView>(R.id.contactSupportTV)
        v_contactSupportTV.setOnClickListener {
            Helper.openEmailClient(this, resources.getString(R.string.token_support_email))
        }

        val v_logoutDebugTV = findViewById<TextView>(R.id.logoutDebug)
        v_logoutDebugTV.setOnClickListener {
            logout()
        }

        val v_dominiClubTV = findViewById<TextView>(R.id.dominiClubTV)

        val v_pos1TV = findViewById<TextView>(R.id.pos1TV)

        val v_pos2TV = findViewById<TextView>(R.id.pos2TV)
        val v_pos2IV = findViewById<ImageView>(R.id.pos2IV)

        val v_pos3IV = findViewById<ImageView>(R.id.pos3IV)
        val v_pos3TV = findViewById<TextView>(R.id.pos3TV)

        val v_connectNowTV = findViewById<TextView>(R.id.connectNowTV)

        val v_loginBtn = findViewById<ImageButton>(R.id.loginBtn)

        val v_inviteFriendBtn = findViewById<ImageButton>(R.id.inviteFriendBtn)

        // Opens the share dialog and sends an INVITE_FRIENDS analytics event that carries the
        // current user id.
        v_inviteFriendBtn.setOnClickListener {
            DynamicLinkHelper.showShareDialog(this)

            val _params = mapOf(
                ServerHelper.Events.UNUQIE_ID.fieldName to UserInfoHelper.getCrtUserId())

            Helper.sendEventAnalyticSystem(
                ServerHelper.Events.INVITE_FRIENDS.fieldName,
                params = _params)
        }

        val v_privacyPoliciyTV = findViewById<TextView>(R.id.privacyPoliciyTV)
        v_privacyPoliciyTV.setText(R.string.token_privacy_policy)
        v_privacyPoliciyTV.setOnClickListener {
            Helper.openUrl(this, resources.getString(R.string.token_privacy_url))
        }

        val v_inviteInfo = findViewById<TextView>(R.id.inviteInfo)
        v_inviteInfo.setText(R.string.token_invite_info)

        val v_yourIdTV = findViewById<TextView>(R.id.yourIdTV)
        v_yourIdTV.setText(getString(R.string.token_your_id) + " " + Helper.getUserEmail())

        // Logged out, the login button keeps what checkServiceAvailable chose; logged in, it is
        // hidden.
        if (!isLoggedIn) {
            v_dominiClubTV.setText(R.string.token_dominiclub_connections)

            val _registrationCoins = Helper.getRegistrationBonusInfo()
            // Each "%coins%" in the resource text is replaced by the registration bonus, e.g. a
            // bonus of 50 becomes "50". The false argument makes the match case-sensitive.
            v_pos1TV.setText(resources.getString(R.string.token_get_coins_for_registration)
                .replace("%coins%", _registrationCoins.toString(), false))
            v_pos2TV.setText(R.string.token_use_coins_and_crystals)
            v_pos2IV.setImageDrawable(ContextCompat.getDrawable(this.applicationContext, R.drawable.ic_icon_coins_and_crystals))
            v_pos3IV.setImageDrawable(ContextCompat.getDrawable(this.applicationContext, R.drawable.ic_icon_on_any_device))
            v_pos3TV.setText(R.string.token_available_on_any_device)

            v_connectNowTV.setText(R.string.token_connect_and_enjoy)
            // Repeats the service check, so a service that is down still hides the button.
            v_loginBtn.visibility = if (Helper.isServiceDown(this)) View.GONE else View.VISIBLE
            v_inviteFriendBtn.visibility = View.GONE
            // The login listener is set only in this branch; while logged in, the button is
            // hidden.
            v_loginBtn.setOnClickListener { login() }

            v_inviteInfo.visibility = View.GONE
            // The logged-in branch leaves logoutDebug's visibility as the layout or an earlier
            // call set it.
            v_logoutDebugTV.visibility = View.GONE
            v_yourIdTV.visibility = View.GONE
        }
        else {
            v_dominiClubTV.setText(R.string.token_dominiclub)

            val _friendCoins = Helper.getInviteBonusInfo()
            v_pos1TV.setText(resources.getString(R.string.token_get_friend_for_game)
                .replace("%coins%", _friendCoins.toString(), false))
            // The friend's reward is the fixed number 15, not a value from Helper.
            v_pos2TV.setText(resources.getString(R.string.token_friend_get_coins)
                .replace("%coins%", 15.toString(), false))
            v_pos2IV.setImageDrawable(ContextCompat.getDrawable(this.applicationContext, R.drawable.ic_coins_invite))
            v_pos3TV.setText(R.string.token_more_friend_more_coins)
            v_pos3IV.setImageDrawable(ContextCompat.getDrawable(this.applicationContext, R.drawable.ic_icon_coins_and_crystals))
            v_connectNowTV.setText(R.string.token_more_friend_more_fun)
            v_loginBtn.visibility = View.GONE
            v_inviteFriendBtn.visibility = View.VISIBLE

            v_inviteInfo.visibility = View.VISIBLE
            v_yourIdTV.visibility = View.VISIBLE
        }

        val v_libVersionTV = findViewById<TextView>(R.id.libVersionTV)
        // Version and build are literal text inside braces, so the label ends in " {1.0}, " plus
        // the build label and " {1}".
        v_libVersionTV.setText(getString(R.string.token_library_version)
                + " {1.0}" + ", " + getString(R.string.token_build) + " {1}")
    }

    /**
     * The boolean resource's entry name, e.g. sign_in_email_enabled, is used as the key for
     * Helper.getConfigBooleanValue; the resource's own value is not read here.
     */
    fun addSignInMethodIfEnabled(keyId: Int, authMethod: AuthUI.IdpConfig) {
        val methodName = resources.getResourceEntryName(keyId)
        if (Helper.getConfigBooleanValue(methodName))
            m_authProviders.add(authMethod)
    }

    fun continueLoading() {

        // The GUI is drawn and input restored only after the info refresh calls back.
        Helper.updateDominiClubInfo(this) {

            setupGui()
            startLoading(false)
        }
    }

    fun createAuthProvidersList() {

        // Clearing first stops repeated logins from piling up duplicate providers. Providers are
        // added in the order email, Facebook, Google.
        m_authProviders.clear()
        // Choose authentication providers
        addSignInMethodIfEnabled(R.bool.sign_in_email_enabled, AuthUI.IdpConfig.EmailBuilder().build())
        addSignInMethodIfEnabled(R.bool.sign_in_facebook_enabled, AuthUI.IdpConfig.FacebookBuilder().build())
        addSignInMethodIfEnabled(R.bool.sign_in_google_enabled, AuthUI.IdpConfig.GoogleBuilder().build())

        onAuthProvidersListCreated()
    }

    fun login() {

        startLoading(true)

        Helper.updateDominiClubInfo(this) {

            startLoading(false)

            // The service state is checked again after the refresh. If it is down, only the GUI is
            // redrawn and no sign-in screen opens.
            if (Helper.isServiceDown(this))
                setupGui()
            else {
                createAuthProvidersList()
            }
        }
    }

    fun logout() {

        val _dominiClubApp = Helper.getDominiClubFBInstance()

        startLoading(true)

        // The listener runs whether or not sign-out succeeded. It clears local user state, tells
        // native code and closes the activity.
        AuthUI.getInstance(_dominiClubApp).signOut(this)
            .addOnCompleteListener {
                onLogout()
                startLoading(false)
                onDominiClubClosedCallback()
                finish()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancelled sign-in, changes nothing.
        if (requestCode == RC_SIGN_IN) {
            val response = IdpResponse.fromResultIntent(data)

            if (resultCode == Activity.RESULT_OK) {

                onLogin()

                if (null != response) {
                    // onRegistration runs after onLogin has started, and only for accounts that
                    // FirebaseUI marks as new.
                    if (response.isNewUser)
                        // This is a new user, register callback
                        onRegistration()
                }
            }
        }
    }

    fun onAuthProvidersListCreated() {

        val _dominiClubApp = Helper.getDominiClubFBInstance()

        // Builds the sign-in screen from the filtered provider list with Smart Lock turned off.
        val _providersIntent: Intent = AuthUI.getInstance(_dominiClubApp)
            .createSignInIntentBuilder()
            .setAvailableProviders(m_authProviders)
            .setIsSmartLockEnabled(false)
            .build()

        startActivityForResult(
        _providersIntent,
        RC_SIGN_IN)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        setContentView(R.layout.dominiclub_activity_main)

        // The progress bar stays visible until the refresh in continueLoading completes.
        startLoading(true)

        continueLoading()
    }

    /**
     * Implemented in native code; calling it before its native library is loaded throws
     * UnsatisfiedLinkError.
     */
    external fun onDominiClubClosedCallback()

    fun onLogin() {

        startLoading(true)

        // Persists the id of the user who is signed in now through UserInfoHelper.
        UserInfoHelper.saveUserId(UserInfoHelper.getCrtUserId())

        // Nested callbacks: the balance upload finishes before the info refresh, and the GUI
        // redraw and native login callback run only after both.
        Helper.sendLocalBallance(
            this,
            Helper.m_gameInfo) {

            Helper.updateDominiClubInfo(this) {
                setupGui()
                onLoginCallback()
                startLoading(false)
            }
        }
    }

    external fun onLoginCallback()

    fun onLogout() {

        startLoading(true)

        // Helper state is reset and the GUI redrawn only after the stored user id has been
        // deleted.
        UserInfoHelper.deleteUserId(this) {

            Helper.onLogout()
            setupGui()
            startLoading(false)
        }
    }

    fun onRegistration() {

        // Sends a REGISTRATION_USER event keyed by the new user's id, then notifies native code.
        val _params = mapOf(
            ServerHelper.Events.USER_ID.fieldName to UserInfoHelper.getCrtUserId())
        Helper.sendEventAnalyticSystem(
            ServerHelper.Events.REGISTRATION_USER.fieldName,
            params = _params)

        onRegistrationCallback()
    }

    external fun onRegistrationCallback()

    override fun onResume() {
        super.onResume()

        // On first start this runs before continueLoading's refresh returns, so the GUI is drawn
        // from the current info and drawn again when the refresh finishes.
        setupGui()
    }

    public fun startLoading(needToStart: Boolean) {

        // Progress bar visibility and user input are always switched together, so input is blocked
        // for exactly as long as the bar is shown.
        val _progressBar = findViewById<ProgressBar>(R.id.progressBar)

        if (needToStart) {

            Helper.enableUserInput(this, false)
            _progressBar.visibility = View.VISIBLE
        }
        else {

            Helper.enableUserInput(this, true)
            _progressBar.visibility = View.GONE
        }
    }
}
