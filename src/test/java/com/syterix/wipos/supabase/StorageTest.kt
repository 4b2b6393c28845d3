/*
 * Exercises the storage client and the update check against the CloudTest stub. The first test
 * uploads one product image and one category image, downloads each from its returned URL into the
 * cache directory, and compares the bytes. The second test reads the published update manifest
 * before and after a newer one is put in the OTA bucket.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.BuildConfig
import com.syterix.wipos.UpdateChecker
import com.syterix.wipos.UpdateInfo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest : CloudTest() {

    @Test
    fun productAndCategoryImagesUploadAndDownload() = runBlocking {
        val token = SupabaseAuth.getValidToken()!!
        val png = byteArrayOf(1, 2, 3, 4)
        val productUrl = SupabaseStorage.uploadProductImage(BIZ, "88 01", png, token)!!
        // The category upload sends eight bytes against the product's four, so a download that
        // fetched the other image would fail the byte comparison below.
        val categoryUrl = SupabaseStorage.uploadCategoryImage(BIZ, "drinks", png + png, token)!!
        val a = File(ctx.cacheDir, "a.webp")
        val b = File(ctx.cacheDir, "b.webp")
        assertTrue(SupabaseStorage.downloadProductImage(productUrl, a))
        assertTrue(SupabaseStorage.downloadCategoryImage(categoryUrl, b))
        assertArrayEquals(png, a.readBytes())
        assertArrayEquals(png + png, b.readBytes())
    }

    @Test
    fun updateCheckSeesOnlyANewerPublishedBuild() = runBlocking {
        // Nothing is published at this point, so the check returns null.
        assertNull(UpdateChecker.checkForUpdate())
        val newer = BuildConfig.OTA_VERSION_CODE + 1
        // The manifest's versionCode is one above the app's own OTA_VERSION_CODE, which is why the
        // second check reports it.
        stub.putObject("${BuildConfig.OTA_BUCKET}/latest.json", """{"versionCode":$newer,"versionName":"3.2","sha256":"ab12"}""".toByteArray())
        assertEquals(UpdateInfo(newer, "3.2", "ab12"), UpdateChecker.checkForUpdate())
    }
}
