/*
 * Keeps an in-memory copy of a content provider's key/value rows and writes each change back to
 * the provider. Construction starts loader 0. When its cursor arrives, the rows are copied into
 * m_dbContent, the loader is destroyed and the completion callback runs once. getValue reads only
 * the map, so it returns null for every key until loading has finished. setValue and removeValue
 * update the map and the provider together.
 */
package com.quanevo.dominiclub

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

class DBHelper: LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Names of the keys stored through this helper; get_key returns the string used as the row
     * key.
     */
    enum class dbKeys (private val _key: String) {
        LOGGED_OUT("LOGGED_OUT"),
        USER_ID("USER_ID");

        fun get_key(): String {
            return _key
        }

    }

    val m_fragmentActivity: FragmentActivity
    val m_contentURI: Uri
    /**
     * Nulled after its first call, so a second load or a null cursor cannot run the callback
     * again.
     */
    var m_onComplete: (() -> Unit)?
    var m_dbContent: HashMap<String, String> = HashMap()


    constructor(fragmentActivity: FragmentActivity,
                contentURI: Uri,
                onComplete: () -> Unit) {

        m_fragmentActivity = fragmentActivity
        m_contentURI = contentURI
        m_onComplete = onComplete
        // Loader id 0 is shared with destroyLoader in onLoadFinished; this call leads to
        // onCreateLoader and then, asynchronously, to onLoadFinished.
        LoaderManager.getInstance(m_fragmentActivity).initLoader(0, null, this)
    }

    private fun onCompleteFun() {
        if (null != m_onComplete) {
            m_onComplete!!.invoke()
            m_onComplete = null
        }
    }

    fun getValue(_key: String) : String? {
        return m_dbContent[_key]
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {

        // Queries every column and row of m_contentURI, passing the key column name as the sort
        // order.
        return CursorLoader(m_fragmentActivity,
            m_contentURI,
            null,
            null,
            null,
            DCContentProvider.dbFields.get_key())
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {

        // A null cursor leaves the map empty but still reports completion.
        if (null == data) {
            onCompleteFun()
            return
        }

        // Column 0 is read as the key and column 1 as the value. A duplicate key keeps the last
        // row read, and an empty cursor leaves the map empty.
        m_dbContent.clear()
        data.moveToFirst()
        while (!data.isAfterLast) {
            m_dbContent[data.getString(0)] = data.getString(1)
            data.moveToNext()
        }

        // Destroying the loader stops later provider changes from reloading the map, so the map is
        // only refreshed again by a new DBHelper.
        LoaderManager.getInstance(m_fragmentActivity).destroyLoader(0)
        onCompleteFun()
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    fun removeValue(_key: String) {
        m_dbContent.remove(_key)
        // The key is SQL-escaped and quoted before it is put in the selection, e.g. O'Brien
        // becomes 'O''Brien'.
        m_fragmentActivity.contentResolver.delete(m_contentURI,
            DCContentProvider.dbFields.get_key() + " = " + DatabaseUtils.sqlEscapeString(_key),
            null)
    }

    fun setValue(_key: String, _value: String) {

        val values = ContentValues()
        values.put(DCContentProvider.dbFields.get_key(), _key)
        values.put(DCContentProvider.dbFields.get_value(), _value)
        m_dbContent[_key] = _value
        // Inserts through DCContentProvider.contentProviderStuff.contentUri rather than
        // m_contentURI; the map is updated first, whatever the insert returns.
        m_fragmentActivity.contentResolver.insert(
            DCContentProvider.contentProviderStuff.contentUri,
            values)
    }
}
