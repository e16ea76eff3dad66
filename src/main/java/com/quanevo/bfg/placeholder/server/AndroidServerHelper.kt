/*
 * Sends HTTP GET requests on behalf of native code through one Volley queue and reports each
 * outcome back to native functions. getRequest creates the queue on first use, attaches the shared
 * retry policy and enqueues the request. Volley then calls the success or error lambda, which
 * hands the caller's callback address and the body or error text to onRequestComplete or
 * onRequestError.
 */
package com.quanevo.bfg.placeholder.server

import android.app.Activity
import android.net.Uri
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.quanevo.bfg.placeholder.GameActivity

class AndroidServerHelper(activity : Activity) {
    companion object staticFields {
        private fun constructUrl(server_url : String, func_name : String, params : Map<String, String>) : String {
            val uri = Uri.parse(server_url).buildUpon()
            uri.appendPath(func_name)
            for ((param, value) in params) {
                uri.appendQueryParameter(param, value)
            }
            return uri.build().toString()
        }

        // Implemented in native code; callbackAddr is the native callback to invoke
        external fun onRequestComplete(callbackAddr : Long, result : String)
        external fun onRequestError(callbackAddr : Long, errorMessage : String)

        private val m_retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        private var m_queue: RequestQueue? = null

        @JvmStatic
        fun getRequest(url: String, onSuccess : Long, onError : Long) {
            // The queue is built from the application context, not the activity, so it is not tied
            // to one activity instance.
            val queue = m_queue ?: Volley.newRequestQueue(GameActivity.getGameActivity().applicationContext).also { m_queue = it }
            val stringRequest = StringRequest(
                Request.Method.GET,
                url, { response ->
                    if (onSuccess != 0L)
                        AndroidServerHelper.onRequestComplete(onSuccess, response)
                }, { error ->
                    if (onError != 0L)
                        AndroidServerHelper.onRequestError(onError, error.localizedMessage ?: "")
                })
            stringRequest.retryPolicy = m_retryPolicy
            queue.add(stringRequest)
        }
    }
}
