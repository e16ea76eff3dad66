package com.quanevo.bfg.placeholder.sharedStorage

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * Key/value records shared by the publisher's apps. Each app's provider has an authority that
 * matches "com.dominigames.*SharedStorageProvider", so the others find it.
 */
class SharedStorageProvider : ContentProvider()
{
    object dbFields {
        const val _key = "key"
        const val _value = "value"
        const val _updated = "updated"
    }

    companion object staticFields {
        const val AUTHORITY = "com.dominigames.martian.SharedStorageProvider"
        private const val TABLE = "records"

        fun fullContentPathFromAuthority(authority : String) = "content://$authority/$TABLE"

        val CONTENT_STR = fullContentPathFromAuthority(AUTHORITY)
        val CONTENT_URI: Uri = Uri.parse(CONTENT_STR)
    }

    // One database a provider authority, so that the providers of several apps stay apart.
    private class DBOpenHelper(context : Context, authority : String) : SQLiteOpenHelper(context, "$authority.db", null, 1) {
        override fun onCreate(db : SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE (${dbFields._key} TEXT PRIMARY KEY, ${dbFields._value} TEXT, ${dbFields._updated} TEXT)")
        }

        override fun onUpgrade(db : SQLiteDatabase, oldVersion : Int, newVersion : Int) {}
    }

    private var m_dbHelper : DBOpenHelper? = null

    private fun db(uri : Uri) : SQLiteDatabase {
        val helper = m_dbHelper ?: DBOpenHelper(context!!, uri.authority!!)
        m_dbHelper = helper
        return helper.writableDatabase
    }

    override fun onCreate() = true

    // Columns in the order the readers expect: value, updated, key.
    override fun query(uri : Uri, projection : Array<out String>?, selection : String?, selectionArgs : Array<out String>?, sortOrder : String?) : Cursor =
        db(uri).query(TABLE, arrayOf(dbFields._value, dbFields._updated, dbFields._key), selection, selectionArgs, null, null, sortOrder)

    // A record of the same key is replaced.
    override fun insert(uri : Uri, values : ContentValues?) : Uri? {
        val key = values?.getAsString(dbFields._key) ?: return null
        db(uri).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return Uri.withAppendedPath(uri, key)
    }

    override fun delete(uri : Uri, selection : String?, selectionArgs : Array<out String>?) = 0

    override fun update(uri : Uri, values : ContentValues?, selection : String?, selectionArgs : Array<out String>?) = 0

    override fun getType(uri : Uri) : String? = null
}
