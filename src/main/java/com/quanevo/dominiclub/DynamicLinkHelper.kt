package com.quanevo.dominiclub

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * The user's invite. Firebase Dynamic Links are not served, so the invite is a plain link that
 * carries the user id as invitedBy.
 */
class DynamicLinkHelper {
    companion object {
        private const val INVITE_URL = "https://quanevo.com/dominiclub"

        fun getInviteLink(userId: String): String =
            Uri.parse(INVITE_URL).buildUpon()
                .appendQueryParameter(Helper.requestParams.invitedBy.field, userId)
                .build().toString()

        fun showShareDialog(activity: Activity) {
            val share = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getInviteLink(UserInfoHelper.getCrtUserId()))
            activity.startActivity(Intent.createChooser(share, null))
        }
    }
}
