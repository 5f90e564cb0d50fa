/*
 * Checks GuidImpl's device id storage. The id is a random version-4 UUID, AES-encrypted with
 * AESCrypto, stored Base64-encoded in GuidPref and as raw bytes in a single file under
 * Android/data/.dat on external storage. The test checks that a fresh start reads the id back and
 * that the card copy restores it when the pref is cleared. Pref values that do not decrypt to a
 * UUID are rejected.
 */
package com.yy.mobile.guid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.utils.FileUtilsV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GuidTest {
    private final AESCrypto aes = new AESCrypto();

    /**
     * Polls up to 500 times at 10 ms intervals until the pref holds a value and the card directory
     * holds exactly one file, then returns those files; otherwise it fails the test.
     */
    private static File[] awaitPrefAndCard(File card) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = card.listFiles();
            if (!GuidPref.instance().getUUID().isEmpty() && files != null && files.length == 1) return files;
            Thread.sleep(10);
        }
        throw new AssertionError("uuid not saved");
    }

    /**
     * Rebuilds the pref format: AES bytes encoded as Base64 without line breaks.
     */
    private String prefEncoded(String plain) {
        return Base64.encodeToString(aes.encode(plain.getBytes()), Base64.NO_WRAP);
    }

    @Test
    public void uuidSavedInPrefAndCardAndRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().setAppContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = new File(FileUtilsV2.getFileDir(false), "Android/data/.dat");
        // An empty pref makes the next init behave as on a new device.
        GuidPref.instance().putUUID("");

        byte[] plain = "x".getBytes();
        // A round trip proves that decode undoes encode, and that encode actually changes the
        // bytes.
        assertFalse(new String(aes.encode(plain)).equals("x"));
        assertArrayEquals(plain, aes.decode(aes.encode(plain)));

        // new device: random UUID, AES-encrypted into the pref (base64) and the card
        IGuid first = new GuidImpl(); // GuidFactory's instance may be made already by an earlier test class
        first.init();
        File[] files = awaitPrefAndCard(card);
        String guid = first.getGuid();
        // Lower-case hex in 8-4-4-4-12 groups, with the version digit fixed at 4.
        assertTrue(guid, guid.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(prefEncoded(guid), GuidPref.instance().getUUID());
        // The card file holds the raw AES bytes, with no Base64 layer.
        assertEquals(guid, new String(aes.decode(Files.readAllBytes(files[0].toPath()))));

        // next start reads it back
        assertEquals(guid, new GuidImpl().getGuid());

        // pref cleared: restored from the card
        GuidPref.instance().putUUID("");
        new GuidImpl().init();
        awaitPrefAndCard(card);
        // The restored pref decrypts to the same id as before.
        assertEquals(guid, new GuidImpl().getGuid());

        // values that do not decrypt to a UUID are dropped
        GuidPref.instance().putUUID(prefEncoded("not-a-uuid"));
        // A value that decrypts to something other than a UUID yields an empty id.
        assertEquals("", new GuidImpl().getGuid());
        GuidPref.instance().putUUID("!!not base64!!");
        // A value that is not valid Base64 yields an empty id without throwing.
        assertEquals("", new GuidImpl().getGuid());
    }
}
