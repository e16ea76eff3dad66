/*
 * Keeps the shared state of the club feature in a companion object and links the native game code,
 * a secondary Firebase app and ServerHelper requests. initDClub stores the game id and name,
 * registers the named FirebaseApp once from the raw google_services JSON, and creates a
 * UserInfoHelper whose callback notifies native code. updateDominiClubInfo chains three requests:
 * config fetch, start-resources post, then user info. Each of these methods invokes its callback
 * on every branch, including skips and error lambdas, so the chain always reaches
 * onDominiClubInfoUpdatedInternal. m_dominiClubConfig and m_UserModel hold the parsed server JSON
 * that the getters and flag checks read, and they stay null until their requests succeed.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import java.net.InetAddress
import org.json.JSONArray
import org.json.JSONObject

/**
 * Has no instance state; every function and field lives in the companion object, and the nested
 * enums supply request and response keys.
 */
class Helper
{
    // Members marked @JvmStatic compile to real static methods, so Java and JNI callers can reach
    // them without going through the companion instance.
    companion object staticFields
    {
        // Set only after initializeApp succeeds; it stops a second registration under
        // m_secondFBName, which Firebase rejects for a name that already exists.
        var m_fbInited = false
        // The same string is used to register the app in initFBStuff and to look it up in
        // getDominiClubFBInstance, so the two must stay equal.
        val m_secondFBName = "dominiclub"
        private val TAG = "Helper"
        // Shared with sendLocalBallance: initDClub fills the game id, and the native setters fill
        // the install bonus and start balance.
        var m_gameInfo = gameInfo()
        // Starts at 0, so the first isNeedToUpdateConfig call always passes, because the current
        // epoch milliseconds far exceed any interval.
        private var m_lastCheckTime : Long = 0
        // Fallback config refresh interval of 5000 ms, used when the config is not loaded or lacks
        // the key.
        private var m_defTimeBetweenCheckMs : Long = 5000L

        // Null until the first config response parses; getConfigBooleanValue, getTimeBetweenChecks
        // and isResponseServerCPP all read it.
        internal var m_dominiClubConfig: JSONObject? = null
        // Replaced by each successful GET_USER_INFO parse and cleared by onLogout; a failed
        // request keeps the previous value.
        internal var m_UserModel: JSONObject? = null
        // -1 means not yet read from config. The two values are parsed in sequence, so a config
        // lacking inviteBonus still updates the registration value and leaves the invite value as
        // it was.
        internal var m_coinsRegistration = -1
        internal var m_coinsInvite = -1

        private var m_UserInfoHelper: UserInfoHelper? = null
        private var m_gameName = ""

        // Entry point for native code: runs addRes and then calls addResCallback on completion,
        // whether or not the request succeeded.
        @JvmStatic
        fun addResCPP(context: Context, resources: String)
        {
            addRes(context, resources) {
                addResCallback()
            }
        }

        external fun addResCallback()

        // Returns defVal for a null object or a missing key; a present value that org.json cannot
        // read as boolean throws JSONException, which is not caught here.
        private fun getBooleanWithDefault(jobj: JSONObject?, name: String, defVal: Boolean): Boolean {
            if (jobj == null) {
                return defVal
            }

            if (!jobj.has(name)) {
                return defVal
            }

            return jobj.getBoolean(name)
        }

        // FLAG_NOT_TOUCHABLE makes the window ignore touches; a null activity or window turns
        // either branch into a no-op.
        fun enableUserInput(activity: Activity?, isNeedToEnable: Boolean) {
            if (isNeedToEnable) {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            } else {
                activity?.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            }
        }

        // Takes the first client entry that has api_key, then the first key entry with
        // current_key. For example, {"client":[{"api_key":[{"current_key":"K"}]}]} gives "K". A
        // missing part or a thrown exception yields "", because the finally block always returns
        // res.
        fun getApiKey(googleConfig: JSONObject): String {
            var res:String = ""

            try {
                val jsonArray = googleConfig.getJSONArray("client")
                val resultArray = getArrayFromArrayByName(jsonArray, "api_key")
                if (resultArray != null) {
                    res = getStringFromArrayByName(resultArray, "current_key")
                }

            } catch (ex: Exception) {
                Log.e(TAG, ex.toString())
            } finally {
                return res
            }
        }

        // Same walk as getApiKey, but reads client_info.mobilesdk_app_id from the first client
        // entry that has client_info; gives "" on any failure.
        fun getApplicationId(googleConfig: JSONObject): String {
            var res:String = ""

            try {
                val jsonArray = googleConfig.getJSONArray("client")
                val resultObject = getObjectFromArrayByName(jsonArray, "client_info")
                if (resultObject != null) {
                    res = resultObject.getString("mobilesdk_app_id")
                }
            } catch (ex: Exception) {
                Log.e(TAG, ex.toString())
            } finally {
                return res
            }
        }

        // The first element holding key wins and later ones are ignored; an empty array gives the
        // empty range 0..-1 and returns null. A non-object element throws JSONException to the
        // caller.
        fun getArrayFromArrayByName(jsonArray: JSONArray, key: String): JSONArray? {
            var res: JSONArray? = null

            for (i in 0..jsonArray.length() - 1) {
                val jobj = jsonArray.getJSONObject(i)
                if (jobj.has(key)) {
                    res = jobj.getJSONArray(key)
                    break
                }
            }
            return res
        }

        // False when the config is not loaded or the key is absent, so every config flag defaults
        // to off.
        fun getConfigBooleanValue(key: String): Boolean {
            return getBooleanWithDefault(m_dominiClubConfig, key, false)
        }

        // Same first-match rule as getArrayFromArrayByName, returning the nested object instead.
        fun getObjectFromArrayByName(jsonArray: JSONArray, key: String): JSONObject? {
            var res: JSONObject? = null

            for (i in 0..jsonArray.length() - 1) {
                val jobj = jsonArray.getJSONObject(i)
                if (jobj.has(key)) {
                    res = jobj.getJSONObject(key)
                    break
                }
            }
            return res
        }

        // Reads project_info.project_id; a missing object or field is logged and gives "".
        fun getProjectId(googleConfig: JSONObject): String {

            var res = ""

            try {
                res = googleConfig.getJSONObject("project_info")
                    .getString("project_id")

            } catch (ex: Exception) {
                Log.e(TAG, ex.toString())
            } finally {
                return res
            }
        }

        // Same null and missing-key contract as getBooleanWithDefault, for long values.
        private fun getLongWithDefault(jobj: JSONObject?, name: String, defVal: Long): Long {
            if (jobj == null) {
                return defVal
            }

            if (!jobj.has(name)) {
                return defVal
            }

            return jobj.getLong(name)
        }

        // Returns the resources object held inside m_UserModel itself, not a copy, or a fresh
        // empty object when there is no user model or the field is missing and getJSONObject
        // throws.
        fun getServerRes(): JSONObject {
            var res = JSONObject()
            try {

                val serverRes = m_UserModel?.getJSONObject(userInfoFields.resources.field)

                if (serverRes != null) {
                    res = serverRes
                }

            } catch (ex: Exception) {
                Log.e(TAG, ex.message ?: "exception!")
            } finally {
                return res
            }
        }

        // Serialized for native callers; gives "{}" when no resources are known.
        @JvmStatic
        fun getServerResJSON(): String {
            return getServerRes().toString()
        }

        // getPreferences is scoped to the activity class, so values saved from one activity are
        // not seen from another; a missing key gives "".
        fun getString(activity: Activity, inKey: String): String? {
            val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
            return sharedPref.getString(inKey, "")
        }

        // Returns "" when no element contains key; otherwise the string from the first match.
        fun getStringFromArrayByName(jsonArray: JSONArray, key: String): String {
            var res: String = ""

            for (i in 0..jsonArray.length() - 1) {
                val jobj = jsonArray.getJSONObject(i)
                if (jobj.has(key)) {
                    res = jobj.getString(key)
                    break
                }
            }
            return res
        }

        // The config key is the resource entry name of time_between_checks_ms, not its integer
        // value, so the server config must use that exact name.
        private fun getTimeBetweenChecks(context: Context): Long {

            val name = context.resources.getResourceEntryName(R.integer.time_between_checks_ms)
            return getLongWithDefault(m_dominiClubConfig, name, m_defTimeBetweenCheckMs)
        }

        // Gives "" when no user model is loaded or the email field is missing, since getString
        // throws and the exception is caught.
        fun getUserEmail(): String {
            var res = ""
            try {

                m_UserModel?.getString(userInfoFields.email.field)?.let {
                    res = it
                }

            } catch (ex: Exception) {
                Log.e(TAG, ex.message ?: "exception!")
            } finally {
                return res
            }
        }

        // Gives "{}" after logout or before the first user info fetch.
        @JvmStatic
        fun getUserInfoJsonString(): String
        {
            return m_UserModel?.toString() ?: "{}"
        }

        // Game id and name are stored before Firebase setup. A repeat call skips Firebase init but
        // replaces the UserInfoHelper, which calls onInitDCClub again through its callback.
        @JvmStatic
        fun initDClub(fragmentActivity: FragmentActivity, gameId: String, gameName: String) {

            m_gameInfo.m_gameId = gameId
            m_gameName = gameName

            initFBStuff(fragmentActivity)

            m_UserInfoHelper =
                UserInfoHelper(fragmentActivity) {
                    onInitDCClub()
                }
        }

        external fun onInitDCClub()

        // Only project id, application id and API key are set. If the raw resource is missing or
        // malformed, the exception propagates and m_fbInited stays false.
        private fun initFBStuff(context: Context) {

            if (m_fbInited) {
                return
            }

            val jsonObject: JSONObject = readJsonByName(context)

            val options = FirebaseOptions.Builder()
                .setProjectId(getProjectId(jsonObject))
                .setApplicationId(getApplicationId(jsonObject))
                .setApiKey(getApiKey(jsonObject))
                .build()

            FirebaseApp.initializeApp(context, options, m_secondFBName)

            m_fbInited = true
        }

        // Stays -1 until a config response containing inviteBonus has been parsed.
        @JvmStatic
        fun getInviteBonusInfo(): Int
        {
            return m_coinsInvite
        }

        @JvmStatic
        fun getRegistrationBonusInfo(): Int
        {
            return m_coinsRegistration
        }

        // Throttled by isNeedToUpdateConfig: when skipped, callback runs at once with the old
        // config. The timestamp is taken before the request, so a failed fetch is not retried
        // until the interval passes again.
        private fun getDominiClubConfig(context: Context, callback: () -> Unit) {

            if (!isNeedToUpdateConfig(context)) { // not necessary to refresh config
                callback()
                return
            }

            val input: MutableMap<String, String> = mutableMapOf()

            input[requestParams.gameId.field] = m_gameInfo.m_gameId

            ServerHelper.getRequest(context, ServerHelper.Func.GET_DOMINI_CLUB_CONFIG.funcName, input,
                { response ->
                    try {
                        // The config is stored before the bonus paths are read, so a config
                        // without them still replaces the old one. The enum .name values are the
                        // JSON keys, giving the path registrationBonus, then COINS, then FREE.
                        m_dominiClubConfig = JSONObject(response)
                        Log.e("m_dominiClubConfig",m_dominiClubConfig.toString())

                        m_coinsRegistration = m_dominiClubConfig!!.
                        getJSONObject(GameRes.TypeBonusServer.registrationBonus.name).
                        getJSONObject(GameRes.ResType.COINS.name).
                        getInt(GameRes.CurrencyType.FREE.name)

                        Log.e("registrationBonus",m_coinsRegistration.toString())

                        m_coinsInvite = m_dominiClubConfig!!.
                        getJSONObject(GameRes.TypeBonusServer.inviteBonus.name).
                        getJSONObject(GameRes.ResType.COINS.name).
                        getInt(GameRes.CurrencyType.FREE.name)

                        Log.e("coinsInvite",m_coinsInvite.toString())
                    } catch (ex: Exception) {
                        System.out.print(ex.localizedMessage)
                    } finally {
                        // finally guarantees the chain in updateDominiClubInfo continues even when
                        // parsing throws.
                        callback()
                    }
                },
                { error ->
                    System.out.print(error.localizedMessage)
                    callback()
                }
            )
        }

        // Skips the request when the config flag marks the service as down or no user is signed
        // in; the error lambda leaves m_UserModel unchanged.
        fun getUserInfo(context: Context, callback: () -> Unit) {

            if (isServiceDown(context)) {
                callback()
                return
            }

            val userId = UserInfoHelper.getCrtUserId()

            if (userId.isEmpty()) {
                callback()
                return
            }

            val input: MutableMap<String, String> = mutableMapOf()

            input[requestParams.uid.field] = userId

            ServerHelper.getRequest(context, ServerHelper.Func.GET_USER_INFO.funcName, input,
                { response ->
                    try {
                        m_UserModel = JSONObject(response)
                    } catch (ex: Exception) {
                        System.out.print(ex.localizedMessage)
                    } finally {
                        callback()
                    }
                },
                { error ->
                    callback()
                }
            )
        }

        // From API 23 on, reads the active network's capabilities and accepts Wi-Fi, cellular,
        // Ethernet or Bluetooth transport; it does not check that the network is validated. Older
        // versions use NetworkInfo.isConnected.
        fun isInternetAvailable(activity: Activity): Boolean {
            val connMgr =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connMgr.activeNetwork ?: return false
                val activeNetwork = connMgr.getNetworkCapabilities(network) ?: return false
                return when {
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                    else -> false
                }
            } else {
                val netInfo = connMgr.activeNetworkInfo ?: return false
                return netInfo.isConnected

            }
        }

        // Performs a blocking DNS lookup; any exception, such as failed resolution or a network
        // call on the main thread, leaves the result false.
        fun isInternetConnection(): Boolean {
            var isConnected = false
            try {
                val ipAddr: InetAddress = InetAddress.getByName("google.com")
                isConnected = !ipAddr.equals("")

            } catch (e: Exception) {

            }
            return isConnected
        }

        // True only when the config is loaded and holds an int at registrationBonus, COINS, FREE;
        // a null config throws from !! inside the try and gives false.
        @JvmStatic
        fun isResponseServerCPP(context: Context): Boolean {

            var result = false

            try {

                Log.e("isResponseServer", m_dominiClubConfig!!.
                getJSONObject(GameRes.TypeBonusServer.registrationBonus.name).
                getJSONObject(GameRes.ResType.COINS.name).
                getInt(GameRes.CurrencyType.FREE.name).toString())

                result = true

            } catch (ex: Exception) {
                System.out.print(ex.localizedMessage)
            } finally {
                return result
            }
        }

        // Like getTimeBetweenChecks, the key is the boolean resource's entry name; it reads false
        // while the config is not loaded.
        fun isServiceDown(context: Context): Boolean {

            val name = context.resources.getResourceEntryName(R.bool.the_service_is_down_for_maintance)
            return getConfigBooleanValue(name)
        }

        external fun onDominiClubInfoUpdatedInternal()

        external fun onEventAnalyticSystem(inEventName: String, inEventValue: String)

        external fun onEventAnalyticSystemOnce(inUniqueKey: String, inEventName: String, inEventValue: String)

        // Clears only the cached user record; Firebase sign-out is done separately by
        // signOutSilently.
        fun onLogout() {
            m_UserModel = null
        }

        // The intent starts only if some activity resolves it; a RuntimeException from
        // startActivity shows the no-client toast instead.
        fun openEmailClient(activity: Activity, emailAddress: String) {

            val subject: String = activity.getString(R.string.token_support_subject) + " {1.0}.{1} " + activity.getString(R.string.token_email_question) + m_gameName
            val uri = Uri.parse("mailto:$emailAddress?subject=$subject")
            val intent = Intent(Intent.ACTION_SENDTO, uri)

            if (intent.resolveActivity(activity.packageManager) != null) {
                try {
                    activity.startActivity(intent)
                } catch (e: RuntimeException) {
                    showToastOnUIThread(activity, R.string.token_no_email_client, Toast.LENGTH_SHORT)
                }
            }
        }

        // No resolve check here, so with no handler startActivity throws ActivityNotFoundException
        // to the caller.
        fun openUrl(activity: Activity, url: String) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(browserIntent)
        }

        // Reads the whole google_services raw resource as text; use closes the reader even when
        // reading throws.
        fun readJsonByName(context: Context): JSONObject {
            return JSONObject(context.resources.openRawResource(R.raw.google_services).bufferedReader().use { it.readText() })
        }

        // Always posts, so the block runs later even when the caller is already on the main
        // thread.
        fun runOnMainThread(funcToRun: () -> Unit) {
            Handler(Looper.getMainLooper()).post(funcToRun)
        }

        // apply writes to disk asynchronously; the in-memory preferences update at once.
        fun saveString(activity: Activity, inKey: String, inValue: String) {
            val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                putString(inKey, inValue)
                apply()
            }
        }

        // Flattens the map into a JSON object of string values, which is the format the native
        // side receives.
        fun sendEventAnalyticSystem(eventName: String, params: Map<String, String>) {
            val jsonData = JSONObject()
            for( entry in params )
            {
                jsonData.put(entry.key, entry.value)
            }

            onEventAnalyticSystem(eventName, jsonData.toString())
        }

        // Builds the same JSON as sendEventAnalyticSystem and passes uniqueKey to native code
        // unchanged.
        fun sendEventAnalyticSystemOnce(uniqueKey: String, eventName: String, params: Map<String, String>) {
            val jsonData = JSONObject()
            for( entry in params )
            {
                jsonData.put(entry.key, entry.value)
            }

            onEventAnalyticSystemOnce(uniqueKey, eventName, jsonData.toString())
        }

        // Posts the stored gameInfo strings with the current uid. org.json getString throws when
        // the field is absent, so the two analytics events are sent only when the response
        // contains the first-registration field.
        fun sendLocalBallance(context: Context, gameInfo: gameInfo, onComplete: () -> Unit) {

            val userId = UserInfoHelper.getCrtUserId()

            if (userId.isEmpty()) {
                onComplete()
                return
            }

            val inputBallance: MutableMap<String, String> = mutableMapOf()

            inputBallance[requestParams.bonusForInstall.field] = gameInfo.m_bonusForInstall
            inputBallance[requestParams.gameId.field] = gameInfo.m_gameId
            inputBallance[requestParams.invitedBy.field] = gameInfo.m_invitedBy
            inputBallance[requestParams.resources.field] = gameInfo.m_startBallance
            inputBallance[requestParams.uid.field] = userId

            var resultJSON: JSONObject? = null

            ServerHelper.postRequest(context,ServerHelper.Func.SET_START_RES.funcName, inputBallance,
                { response ->
                    try {
                        resultJSON = JSONObject(response)

                        val analyticParams: MutableMap<String, String> = mutableMapOf()

                        if(resultJSON?.getString(ServerHelper.Events.IS_FIRST_REGISTERED_GAME.fieldName) != null){

                            analyticParams[ServerHelper.Events.UNUQIE_ID.fieldName] = gameInfo.m_invitedBy
                            sendEventAnalyticSystem(ServerHelper.Events.GET_COINS_INVITE.fieldName, analyticParams)

                            // The map is reused, so the second event carries both the UNUQIE_ID
                            // entry and this USER_ID entry.
                            analyticParams[ServerHelper.Events.USER_ID.fieldName] = UserInfoHelper.getCrtUserId()
                            sendEventAnalyticSystem(ServerHelper.Events.GET_COINS_FRIENDLINK.fieldName, analyticParams)
                        }
                    } catch (ex: Exception) {
                        System.out.print(ex.localizedMessage)
                    } finally {
                        onComplete()
                    }
                },
                { error ->
                    onComplete()
                }
            )
        }

        external fun sendLocalBallanceCallback()

        // Stored for the next sendLocalBallance call and not sent right away.
        @JvmStatic
        fun setBonusForInstall(bonusForInstall: String) {
            m_gameInfo.m_bonusForInstall = bonusForInstall
        }

        @JvmStatic
        fun setStartRes(startRes: String) {
            m_gameInfo.m_startBallance = startRes
        }

        // Safe to call from background threads, because the toast is built inside runOnUiThread.
        fun showToastOnUIThread(activity: Activity, stringId: Int, toastLength: Int) {
            activity.runOnUiThread {
                Toast.makeText(activity, activity.getText(stringId), toastLength).show()
            }
        }

        // Needs initFBStuff to have run first; FirebaseApp.getInstance throws
        // IllegalStateException for an unregistered name.
        fun signOutSilently() {
            FirebaseAuth.getInstance(getDominiClubFBInstance()).signOut()
        }

        // Native mirror of addResCPP for SUB_RES; subResCallback fires on every path.
        @JvmStatic
        fun subResCPP(context: Context, resources: String)
        {
            subRes(context, resources) {
                subResCallback()
            }
        }

        external fun subResCallback()

        // Order matters: the config comes first because getUserInfo checks the maintenance flag
        // from it, and user info is requested only after the start-resources post finishes.
        fun updateDominiClubInfo(context: Context, onComplete: () -> Unit) {

            return getDominiClubConfig(context) {
                sendLocalBallance(context, m_gameInfo) {
                    getUserInfo(context) {
                        onDominiClubInfoUpdatedInternal()
                        onComplete()
                    }
                }
            }
        }

        // The completion is empty; native code learns of the update through
        // onDominiClubInfoUpdatedInternal.
        @JvmStatic
        fun updateDominiClubInfoCPP(context: Context)
        {
            updateDominiClubInfo(context) {
            }
        }

        // Throws if the named app has not been registered by initFBStuff.
        fun getDominiClubFBInstance(): FirebaseApp {
            return FirebaseApp.getInstance(m_secondFBName)
        }

        // Plain holder of strings sent as request params; every field defaults to "".
        class gameInfo {
            var m_gameId: String = ""
            var m_invitedBy: String = ""
            var m_bonusForInstall: String = ""
            var m_startBallance: String = ""
        }

        // Parses resources only to check that it is JSON, then re-serializes it. Invalid JSON or
        // no signed-in user completes without any request, and the server response is ignored.
        fun addRes(context: Context, resources: String, onComplete: () -> Unit) {

            val userId = UserInfoHelper.getCrtUserId()

            if (userId.isEmpty()) {
                onComplete()
                return
            }

            val resJSON:JSONObject?

            try {
                resJSON = JSONObject(resources)
            } catch (ex: Exception) {
                System.out.print(ex.localizedMessage)
                onComplete()
                return
            }

            val input: MutableMap<String, String> = mutableMapOf()

            input[requestParams.resources.field] = resJSON.toString()
            input[requestParams.uid.field] = userId

            ServerHelper.postRequest(context, ServerHelper.Func.ADD_RES.funcName, input,
                { response -> onComplete() },
                { error -> onComplete() }
            )
        }

        // Same flow as addRes but calls SUB_RES; both request outcomes simply call onComplete.
        fun subRes(context: Context, resources: String, onComplete: () -> Unit) {

            val userId = UserInfoHelper.getCrtUserId()

            if (userId.isEmpty()) {
                onComplete()
                return
            }

            val resJSON:JSONObject?

            try {
                resJSON = JSONObject(resources)
            } catch (ex: Exception) {
                System.out.print(ex.localizedMessage)
                onComplete()
                return
            }

            val input: MutableMap<String, String> = mutableMapOf()

            input[requestParams.resources.field] = resJSON.toString()
            input[requestParams.uid.field] = userId

            ServerHelper.postRequest(context, ServerHelper.Func.SUB_RES.funcName, input,
                { response -> onComplete() },
                { error -> onComplete() }
            )
        }

        // Side effect: updates m_lastCheckTime whenever it returns true. With last=10000 and a
        // 5000 ms interval, now=15000 gives false because the test is strictly greater, while
        // now=15001 gives true and stores 15001.
        private fun isNeedToUpdateConfig(context: Context): Boolean {

            val currTime = System.currentTimeMillis() // ret-ms
            if (currTime - m_lastCheckTime > getTimeBetweenChecks(context)) {
                m_lastCheckTime = currTime
                return true
            }
            return false
        }
    }

    // The field strings are the request parameter names passed to ServerHelper.
    enum class requestParams(val field: String)
    {
        uid("uid"),
        invitedBy("invitedBy"),
        gameId("gameId"),
        bonusForInstall("bonusForInstall"),
        resources("resources")
    }

    // Keys read from the user JSON stored in m_UserModel.
    enum class userInfoFields(val field: String)
    {
        email("email"),
        created("created"),
        registeredGames("registeredGames"),
        resources("resources")
    }
}
