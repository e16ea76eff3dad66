/*
 * Calls server functions over HTTP with Volley: each call names a function, which becomes a path
 * segment under the base URL, plus a map of string parameters. getRequest puts the parameters in
 * the query string, while postRequest sends them as the form body and logs the outcome. Both share
 * one lazily created queue and one retry policy held in the companion. Results come back only
 * through the onComplete and onError callbacks.
 */
package com.quanevo.dominiclub

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

class ServerHelper {
    /**
     * funcName is the path segment that constructUrl appends to the base URL.
     */
    enum class Func(val funcName: String)
    {
        GET_DOMINI_CLUB_CONFIG("getDominiClubConfig"),
        GET_USER_INFO("getUserInfo"),
        SET_START_RES("setStartRes"),
        ADD_RES("addRes"),
        SUB_RES("subRes")
    }

    enum class Events(val fieldName: String)
    {
        INVITE_FRIENDS("Invite_friends_new"),

        UNUQIE_ID("unique_id"),
        USER_ID("uid"),

        GET_COINS_FRIENDLINK("Get_coins_friendlink_new"),
        COINS_REGISTRATION("coins_registration"),
        COINS_INVITED_BY("coins_invite_by"),

        GET_COINS_INVITE("Get_coins_invite_new"),
        COINS_INVITED_WHO("coins_invited_who"),

        REGISTRATION_USER("Registration_user"),
        IS_FIRST_REGISTERED_GAME("isFirstRegisteredGame"),
        UNIQUE_ID_INSTALL_FRIENDLINK("uniqueIdInstallFriendlink"),
        INSTALL_FRIENDLINK("Install_friendlink_new")
    }

    companion object staticFields {
        /**
         * Read once when the companion is initialized: the dominiclub.server.url system property
         * if it is set, otherwise the built-in default.
         */
        private var m_serverUrl = System.getProperty("dominiclub.server.url", "https://functions.example")

        /**
         * Shared by every request: an initial timeout of 0 ms with Volley's default retry count
         * and backoff multiplier.
         */
        private val m_retryPolicy: RetryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        /**
         * Stays null until the first request creates the queue.
         */
        private var m_queue: RequestQueue? = null

        /**
         * Example: base URL B, funcName getUserInfo and params {uid=42} give B/getUserInfo?uid=42;
         * appendQueryParameter percent-encodes keys and values, and parameters follow the map's
         * iteration order.
         */
        private fun constructUrl(funcName: String, params: Map<String, String>): String {
            val url = Uri.parse(getServerUrl())
                .buildUpon()
            url.appendPath(funcName)

            for (entry in params) {
                url.appendQueryParameter(entry.key, entry.value)
            }

            return url.build().toString()
        }

        private fun getServerUrl(): String {
            return m_serverUrl
        }

        fun getRequest(context: Context, funcName: String, params: Map<String, String>, onComplete: (String) -> Unit, onError: (VolleyError) -> Unit) {
            val url = constructUrl(funcName, params)
            // One queue, made and started on the first request, serves every request. Volley
            // delivers responses on the main thread.
            val queue = m_queue ?: Volley.newRequestQueue(context.applicationContext).also { m_queue = it }
            // The response body reaches onComplete as a String; any Volley failure, including an
            // HTTP error status, goes to onError.
            val stringReq = StringRequest(Request.Method.GET, url,
                Response.Listener { response ->
                    onComplete(response)
                },

                Response.ErrorListener {
                    error ->
                    onError(error)
                }
            )

            stringReq.setRetryPolicy(m_retryPolicy)
            queue.add(stringReq)
        }

        fun postRequest(context: Context, funcName: String, params: Map<String, String>, onComplete: (String) -> Unit, onError: (VolleyError) -> Unit) {
            // The URL gets no query parameters here because getParams below puts them in the body.
            val url = constructUrl(funcName, mutableMapOf())
            // Same lazy creation as in getRequest; the application context keeps the shared queue
            // from holding on to a shorter-lived context.
            val queue = m_queue ?: Volley.newRequestQueue(context.applicationContext).also { m_queue = it }
            val postReq = object : StringRequest(Request.Method.POST, url,
                Response.Listener { response ->
                    Log.d("Response", response)
                    onComplete(response)
                },

                Response.ErrorListener{
                    error ->
                    Log.d("Error.Response", error.localizedMessage ?: "Response error")
                    onError(error)
                }
            ) {
                // Sends the parameters as the POST body
                override fun getParams(): Map<String, String> {
                    // Volley encodes this map as an application/x-www-form-urlencoded body, its
                    // default for getParams.
                    return params
                }
            }

            postReq.setRetryPolicy(m_retryPolicy)
            queue.add(postReq)
        }
    }
}
