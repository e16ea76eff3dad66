package com.quanevo.dominiclub

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * DominiClub's key/value rows (column 0 key, column 1 value). Every app of the publisher that
 * holds DominiClub has one, so a user who logged in from one game is found in the others.
 */
class DCContentProvider : ContentProvider() {

    object contentProviderStuff {
        const val AUTHORITY = "com.martian.sdk.DCContentProvider"
        val contentUri: Uri = contentUriFromAuthority(AUTHORITY)
    }

    object dbFields {
        fun get_key() = "key"
        fun get_value() = "value"
    }

    companion object {
        private const val TABLE = "dominiclub"

        internal fun contentUriFromAuthority(authority: String): Uri = Uri.parse("content://$authority/$TABLE")

        /**
         * The content URIs of the DominiClub providers on the device: the other apps' first, ours
         * last.
         */
        fun getDCContentProviders(context: Context): ArrayList<String> {
            val res = arrayListOf<String>()
            for (_package in context.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)) {
                for (provider in _package.providers ?: continue) {
                    val authority = provider?.authority ?: continue
                    if (provider.name == DCContentProvider::class.java.name && authority != contentProviderStuff.AUTHORITY)
                        res.add(contentUriFromAuthority(authority).toString())
                }
            }
            res.add(contentProviderStuff.contentUri.toString())
            return res
        }

        fun isOurProvider(contentUri: String) = contentUri == contentProviderStuff.contentUri.toString()
    }

    // One database a provider authority, so that the providers of several apps stay apart.
    private class DBOpenHelper(context: Context, authority: String) : SQLiteOpenHelper(context, "$authority.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE (${dbFields.get_key()} TEXT PRIMARY KEY, ${dbFields.get_value()} TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private var m_dbHelper: DBOpenHelper? = null

    private fun db(uri: Uri): SQLiteDatabase {
        val helper = m_dbHelper ?: DBOpenHelper(context!!, uri.authority!!)
        m_dbHelper = helper
        return helper.writableDatabase
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db(uri).query(TABLE, arrayOf(dbFields.get_key(), dbFields.get_value()), selection, selectionArgs, null, null, sortOrder)

    // A row of the same key is replaced.
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val key = values?.getAsString(dbFields.get_key()) ?: return null
        db(uri).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return Uri.withAppendedPath(uri, key)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) =
        db(uri).delete(TABLE, selection, selectionArgs)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null
}
