/*
 * Checks the intents CameraManager starts for result from a Robolectric activity: capture, gallery
 * pick, crop of a captured file, and crop of an album pick. Each started intent is taken in order
 * from the shadow activity. File URIs are expected as content URIs of the app's FileProvider under
 * its external_cache path, so the test also depends on that authority and path name.
 */
package com.cj.base.utils.takephoto

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraManagerTest {

    @Test
    fun intentsCarryContentUrisAndRequestCodes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shadow = shadowOf(activity)
        // Reads the MediaStore.EXTRA_OUTPUT Uri of an intent as a string.
        fun out(i: Intent) = i.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString()
        val prefix = "content://com.pelralia.lunarnewpad.fileprovider/"

        CameraManager.takePhoto(activity, "a.jpg")
        val take = shadow.nextStartedActivityForResult
        assertEquals(CameraManager.TAKE_PHOTO, take.requestCode)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.action)
        assertEquals(prefix + "external_cache/a.jpg", out(take.intent))

        CameraManager.pickPhoto(activity)
        val pick = shadow.nextStartedActivityForResult
        assertEquals(CameraManager.PICK_PHOTO to Intent.ACTION_PICK, pick.requestCode to pick.intent.action)
        assertEquals("image/*", pick.intent.type)

        // The photo lives in the external cache dir, so the provider maps it to
        // external_cache/a.jpg.
        val photo = File(activity.externalCacheDir, "a.jpg")
        CameraManager.cropPhotoForCapture(activity, photo, "c.jpg")
        val crop = shadow.nextStartedActivityForResult
        assertEquals(CameraManager.CROP_PHOTO, crop.requestCode)
        assertEquals(prefix + "external_cache/a.jpg", crop.intent.data.toString())
        assertEquals(prefix + "external_cache/c.jpg", out(crop.intent))
        // The capture crop asks for aspectX 1. The album crop, called with false, carries no
        // aspectX.
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0))
        // Only the write-permission bit is checked, so the crop app can write to the output URI.
        assertEquals(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, crop.intent.flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        CameraManager.cropPhotoForAlbum(activity, Intent().setData(Uri.parse("content://media/1")), "d.jpg", false)
        val album = shadow.nextStartedActivityForResult
        assertEquals("content://media/1", album.intent.data.toString())
        assertEquals(prefix + "external_cache/d.jpg", out(album.intent))
        assertFalse(album.intent.hasExtra("aspectX"))
    }
}
