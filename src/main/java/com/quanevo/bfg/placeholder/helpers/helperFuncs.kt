/*
 * Builds store links for a package id and opens a store page: openInMarket picks the store with
 * isGooglePlay, tries the short app link first and, if no app handles it, starts the web link
 * instead. getAppPkg reads the package name from the running GameActivity.
 */
package com.quanevo.bfg.placeholder.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.quanevo.bfg.placeholder.GameActivity

class helperFuncs
{
    companion object staticFields {
        fun getGPLinkByPkg(pkgId : String, shortLink : Boolean) : String {
            return if (shortLink) "market://details?id=${pkgId}" else "https://play.google.com/store/apps/details?id=${pkgId}"
        }

        fun getAmazonLinkByPkg(pkgId : String, shortLink : Boolean) : String {
            return if (shortLink) "amzn://apps/android?p=${pkgId}" else "https://www.amazon.com/gp/mas/dl/android?p=${pkgId}"
        }

        /**
         * Returns false, so openInMarket always builds the Amazon links.
         */
        fun isGooglePlay() : Boolean {
            return false
        }

        @JvmStatic
        fun getAppPkg() : String = GameActivity.getGameActivity().packageName

        @JvmStatic
        fun openInMarket(activity: Activity, pkgId: String) {
            val gp = isGooglePlay()
            val storeLink = if (gp) getGPLinkByPkg(pkgId, true) else getAmazonLinkByPkg(pkgId, true)
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)))
            } catch (anfe: ActivityNotFoundException) {
                // No store app can handle the short link, fall back to the web link
                val webLink = if (gp) getGPLinkByPkg(pkgId, false) else getAmazonLinkByPkg(pkgId, false)
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webLink)))
            }
        }
    }
}
