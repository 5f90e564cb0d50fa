/*
 * Checks which directory FileUtilsV2.getFileDir picks: the app cache dir when asked for it or when
 * external storage is not writable (permission missing or not mounted), and the external storage
 * root otherwise.
 */
package com.yy.mobile.http.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.yy.mobile.config.BasicConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsV2Test {

    private static String dir(String state) {
        ShadowEnvironment.setExternalStorageState(state);
        // Clearing the stored state makes getFileDir expected to use the storage state just set
        // rather than a remembered one.
        FileUtilsV2.INSTANCE.setCurrentStorageState("");
        return FileUtilsV2.getFileDir(false);
    }

    @Test
    public void fileDirFollowsStorageAndPermission() {
        Application app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().setAppContext(app);
        String cache = app.getCacheDir().getPath();
        assertEquals(cache, FileUtilsV2.getFileDir(true));
        // Mounted, but WRITE_EXTERNAL_STORAGE is not granted yet, so the cache dir is still
        // expected.
        assertEquals(cache, dir(Environment.MEDIA_MOUNTED)); // no permission
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), dir(Environment.MEDIA_MOUNTED));
        assertEquals(cache, dir(Environment.MEDIA_REMOVED));
    }
}
