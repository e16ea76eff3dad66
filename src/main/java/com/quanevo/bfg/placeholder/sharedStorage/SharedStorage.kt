/*
 * Keeps an in-memory key/value store merged from this app's own content provider and from matching
 * providers of other installed packages, and writes new values back to the own provider. The first
 * getValue, setValue or hasKey call creates the single instance. Its init scans installed
 * packages, reads every matching provider's rows and keeps, per key, the record with the greater
 * update stamp. After that, reads come only from the map, while setValue updates the map and
 * inserts into the own provider. Changes that other apps make later are not picked up by this
 * instance.
 */
package com.quanevo.bfg.placeholder.sharedStorage

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri

class SharedStorage(activity : Activity)
{
    class SharedStorageRecord {
        var m_value = ""
        var m_updated = ""
    }

    /**
     * Merged cache keyed by record key, filled in init and afterwards changed only by setValue.
     */
    private var m_allSharedStorageRecords : MutableMap<String, SharedStorageRecord> = mutableMapOf()

    companion object staticMethods {
        @Volatile
        private var m_instance: SharedStorage? = null

        val TAG: String? = SharedStorage::class.simpleName

        // Double-checked locking on the @Volatile field; activity is used only by the call that
        // creates the instance.
        private fun getInstance(activity : Activity): SharedStorage =
            m_instance
                ?: synchronized(SharedStorage::class) {
                if (m_instance == null)
                    m_instance = SharedStorage(activity)
                m_instance!!
            }

        private fun getSharedStorageContentProviders(activity : Activity) : ArrayList<String>
        {
            var res = arrayListOf<String>()

            val ownAuthority = SharedStorageProvider.staticFields.AUTHORITY
            val packages = activity.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
            for (_package in packages)
            {
                val providers = _package.providers
                if (providers != null)
                {
                    for (provider in providers)
                    {
                        if ((provider != null) && (provider.authority != null))
                        {
                            val nameRegex = Regex("com\\.dominigames\\..*" + SharedStorageProvider::class.simpleName)
                            val authority = provider.authority
                            // Other providers qualify when their authority contains the pattern
                            // prefix followed by the provider class's simple name.
                            if (authority != null && authority != ownAuthority && nameRegex.containsMatchIn(authority))
                                res.add(SharedStorageProvider.staticFields.fullContentPathFromAuthority(authority))
                        }
                    }
                }
            }

            // The own provider is read first, so on equal stamps its records are kept, because
            // init replaces a record only on a strictly greater stamp.
            res.add(0, SharedStorageProvider.staticFields.CONTENT_STR)

            return res
        }

        private fun getAllDBRecords(activity : Activity, contentUri : Uri) : MutableMap<String, SharedStorageRecord>
        {
            val res = mutableMapOf<String, SharedStorageRecord>()
            val cursor = activity.contentResolver.query(contentUri, null, null, null, null)
            if (cursor != null)
            {
                // On an empty cursor isAfterLast is already true, so the loop is skipped, and a
                // key repeated within one provider keeps its last row.
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Column order: 0 - value, 1 - updated, 2 - key
                    val _record = SharedStorageRecord()
                    val _key = cursor.getString(2)
                    _record.m_value = cursor.getString(0)
                    _record.m_updated = cursor.getString(1)

                    res.put(_key, _record)
                    cursor.moveToNext()
                }

                cursor.close()
            }
            return res
        }

        @JvmStatic
        fun getValue(activity : Activity, _key : String) : String
        {
            // An absent key gives "", the same as a stored empty value; hasKey tells the two
            // apart.
            return getInstance(activity).m_allSharedStorageRecords.get(_key)?.m_value ?: ""
        }

        @JvmStatic
        fun setValue(activity : Activity, _key : String, _value : String)
        {
            // The stamp is whole seconds since the epoch, stored as text in the cache and as a
            // number in the provider.
            val currTime = System.currentTimeMillis() / 1000
            var _record = SharedStorageRecord()
            _record.m_value = _value
            _record.m_updated = currTime.toString()
            getInstance(activity).m_allSharedStorageRecords[_key] = _record

            var values = ContentValues()
            values.put(SharedStorageProvider.dbFields._key, _key)
            values.put(SharedStorageProvider.dbFields._value, _value)
            values.put(SharedStorageProvider.dbFields._updated, currTime)

            activity.contentResolver.insert(SharedStorageProvider.staticFields.CONTENT_URI, values)
        }

        @JvmStatic
        fun hasKey(activity : Activity, _key: String) = getInstance(activity).m_allSharedStorageRecords.containsKey(_key)
    }

    init {
        val sharedStorages = getSharedStorageContentProviders(activity)
        for (content in sharedStorages)
        {
            val contentUri = Uri.parse(content)
            val allRecordsFromSharedStorage = getAllDBRecords(activity, contentUri)
            for ((recordKey, record) in allRecordsFromSharedStorage)
            {
                if (!m_allSharedStorageRecords.containsKey(recordKey))
                {
                    m_allSharedStorageRecords[recordKey] = record
                }
                else if (m_allSharedStorageRecords[recordKey]?.m_updated?.compareTo(record.m_updated) ?: 0 < 0)
                {
                    m_allSharedStorageRecords[recordKey] = record
                }
            }
        }
    }
}
