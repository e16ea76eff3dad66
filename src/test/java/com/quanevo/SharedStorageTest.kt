/*
 * Checks SharedStorage end to end through content providers: a key set twice reads back the later
 * value after the instance is dropped, and a missing key reads as absent and as an empty string.
 * With another game's provider installed, each key reads as the row with the greater _updated,
 * whichever app holds it.
 */
package com.quanevo

import com.quanevo.bfg.placeholder.sharedStorage.SharedStorage
import com.quanevo.bfg.placeholder.sharedStorage.SharedStorageProvider
import com.quanevo.example.GameStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import android.net.Uri

class SharedStorageTest : AppTestBase() {
    // The storage reads the providers once a process; each test is a new process.
    @Before
    fun newProcess() {
        SharedStorage::class.java.getDeclaredField("m_instance").apply { isAccessible = true }.set(null, null)
    }

    private fun insert(authority: String, key: String, value: String, updated: Long) {
        // Writes a row straight into the provider at the given authority, bypassing SharedStorage,
        // with an explicit _updated so the test decides which row is newer.
        val values = GameStart.values(key, value).apply { put(SharedStorageProvider.dbFields._updated, updated) }
        activity.contentResolver.insert(Uri.parse(SharedStorageProvider.fullContentPathFromAuthority(authority)), values)
    }

    @Test
    fun valuesAreKeptThroughTheProvider() {
        SharedStorage.setValue(activity, "best_score", "4200")
        SharedStorage.setValue(activity, "best_score", "4300")
        assertTrue(SharedStorage.hasKey(activity, "best_score"))
        // Dropping the instance here means the read below has to come from the provider, not from
        // anything kept by the setValue calls.
        newProcess()
        assertEquals("4300", SharedStorage.getValue(activity, "best_score"))
        assertFalse(SharedStorage.hasKey(activity, "missing"))
        assertEquals("", SharedStorage.getValue(activity, "missing"))
    }

    @Test
    fun theNewestValueWinsAcrossThePublishersApps() {
        GameStart.installOtherGame(activity)
        val other = GameStart.OTHER_GAME + ".SharedStorageProvider"
        // For volume, ours has 1000 and theirs 2000, so theirs wins; language swaps the times, so
        // ours wins; theirs_only exists only in the other provider.
        insert(SharedStorageProvider.AUTHORITY, "volume", "ours, older", 1000)
        insert(other, "volume", "theirs, newer", 2000)
        insert(SharedStorageProvider.AUTHORITY, "language", "ours, newer", 2000)
        insert(other, "language", "theirs, older", 1000)
        insert(other, "theirs_only", "theirs", 1000)
        assertEquals("theirs, newer", SharedStorage.getValue(activity, "volume"))
        assertEquals("ours, newer", SharedStorage.getValue(activity, "language"))
        assertEquals("theirs", SharedStorage.getValue(activity, "theirs_only"))
    }
}
