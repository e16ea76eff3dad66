/*
 * Resolves the current user id, preferring the signed-in Firebase user and otherwise the id read
 * through DBHelper. Constructing UserInfoHelper registers it as the shared instance. Through
 * Helper.runOnMainThread, it then walks the content provider list one DBHelper at a time, and each
 * callback either stops or advances an index. Deletion walks the same list with its own index,
 * clearing the id in each store. The companion methods return empty or do nothing until an
 * instance exists.
 */
package com.quanevo.dominiclub

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class UserInfoHelper(fragmentActivity: FragmentActivity, onComplete: ()->Unit) {
    companion object {
        private var m_instance : UserInfoHelper? = null
        fun getCrtUserId() : String {
            // Without a registered instance this returns "", so isLoggedIn reports false.
            val instance = getInstance() ?: return ""
            val userId = instance.getCrtFirebaseUser()?.uid
            if (userId != null)
                return userId
            // Falls back to the id in whichever store m_dbHelper last opened, which after loading
            // is the provider where the search stopped.
            return instance.m_dbHelper?.getValue(DBHelper.dbKeys.USER_ID.get_key()) ?: ""
        }
        @JvmStatic
        fun isLoggedIn() : Boolean {
            return getCrtUserId().isNotEmpty()
        }
        fun saveUserId(userId : String) {
            val instance = getInstance() ?: return
            instance.m_dbHelper?.setValue(DBHelper.dbKeys.USER_ID.get_key(), userId)
        }
        fun deleteUserId(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
            val instance = getInstance() ?: return
            // Resets the deletion index so each call starts at the first provider, independent of
            // m_crtContentProvider.
            instance.m_crtContentProviderToDeleteFrom = 0
            instance.removeUserIdFromContentProviders(fragmentActivity, onComplete)
        }
        private fun getInstance() : UserInfoHelper? {
            return UserInfoHelper.m_instance
        }
    }
    private var m_contentProviders: ArrayList<String> = ArrayList()
    private var m_dbHelper : DBHelper? = null
    private var m_crtContentProvider : Int = 0
    private var m_crtContentProviderToDeleteFrom : Int = 0
    private var m_onComplete : ()->Unit = onComplete
    init {
        // The most recently constructed helper replaces any earlier one, and every companion
        // method acts on it.
        UserInfoHelper.m_instance = this
        m_contentProviders = DCContentProvider.getDCContentProviders(fragmentActivity)
        // Until the first DBHelper is assigned, m_dbHelper is null and getCrtUserId can only
        // return the Firebase uid or "".
        Helper.runOnMainThread {
            findUserIdFromContentProviders(fragmentActivity)
        }
    }

    private fun continueFindUserId(fragmentActivity: FragmentActivity) {
        m_crtContentProvider++
        findUserIdFromContentProviders(fragmentActivity)
    }
    private fun continueLoading() {
       m_onComplete()
    }
    // Checks each known provider in turn for a stored user id; falls back to our own provider when none has one.
    private fun findUserIdFromContentProviders(fragmentActivity: FragmentActivity) {
        // getOrNull ends the walk: with two providers and no id in either, the index goes 0, 1, 2,
        // and index 2 yields null, so our own content URI is opened.
        val contentProvider = m_contentProviders.getOrNull(m_crtContentProvider)
        if (contentProvider == null) {
            m_dbHelper = DBHelper(fragmentActivity, DCContentProvider.contentProviderStuff.contentUri) {
                continueLoading()
            }
            return
        }
        val uri = Uri.parse(contentProvider)
        m_dbHelper = DBHelper(fragmentActivity, uri) {
            // m_dbHelper here is the helper just assigned for this provider, so the read targets
            // this provider only.
            val userId = m_dbHelper?.getValue(DBHelper.dbKeys.USER_ID.get_key())
            if (userId != null) {
                if (!DCContentProvider.isOurProvider(contentProvider))
                    saveUserId(userId)
                continueLoading()
            } else {
                continueFindUserId(fragmentActivity)
            }
        }
    }

    private fun getCrtFirebaseUser() : FirebaseUser? {
        return FirebaseAuth.getInstance(Helper.getDominiClubFBInstance()).currentUser
    }
    private fun removeUserIdFromContentProviders(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
        val contentProvider = m_contentProviders.getOrNull(m_crtContentProviderToDeleteFrom)
        if (contentProvider == null) {
            // After the last listed provider, our own URI is opened and onComplete runs in its
            // callback.
            m_dbHelper = DBHelper(fragmentActivity, DCContentProvider.contentProviderStuff.contentUri) {
                onComplete()
            }
            return
        }
        val uri = Uri.parse(contentProvider)
        m_dbHelper = DBHelper(fragmentActivity, uri) {
            val userId = m_dbHelper?.getValue(DBHelper.dbKeys.USER_ID.get_key())
            if (userId != null) {
                m_dbHelper?.removeValue(DBHelper.dbKeys.USER_ID.get_key())
            }
            // Advances whether or not an id was present, so every listed provider is visited once.
            m_crtContentProviderToDeleteFrom++
            removeUserIdFromContentProviders(fragmentActivity, onComplete)
        }
    }
}
