/*
 * Exercises helpers in com.yy.mobile.util against Robolectric shadows: URL rewriting, RC4 and
 * proxy credentials, vibration and notifications, copying a file into a media content provider,
 * and telephony and Wi-Fi lookups. setUp registers the application with BasicConfig before each
 * test. MediaProvider is a minimal provider, registered under the "media" authority, that keeps
 * inserted rows in a static map and backs each row with a file in a static directory. This lets
 * the test inspect both the row SandBoxCommonUtils inserted and the bytes it wrote.
 */
package com.yy.mobile.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.proxy.UnicomAuthInfo;
import com.yy.mobile.util.pref.CommonPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().setAppContext(app);
    }

    @Test
    public void httpsUrlRc4AndUnicomAuth() throws Exception {
        // An http download URL on the screenshot host is rewritten to the https download endpoint,
        // with the host passed as target and the path as uri. A URL that is already https comes
        // back unchanged.
        assertEquals("https://imss.download.example/down_ss.php?target=a.dximscreenshot.cdn.statica.example&uri=/p/1.jpg",
                HttpsUrlHelpers.translateToValidHttpsImDownUrl("http://a.dximscreenshot.cdn.statica.example/p/1.jpg"));
        String ok = "https://outlinkfile.filestore.example/x.png";
        assertEquals(ok, HttpsUrlHelpers.translateToValidHttpsImDownUrl(ok));
        // RFC 6229-style vector: RC4("Key", "Plaintext") = BBF316E8D940AF0AD3
        assertEquals("u/MW6NlArwrT", RC4Utils.encrypt("Plaintext", "Key"));
        assertEquals("Plaintext", RC4Utils.decrypt(RC4Utils.encrypt("Plaintext", "Key"), "Key"));
        // An empty text or an empty key gives null rather than an empty result.
        assertNull(RC4Utils.encrypt("", "Key"));
        assertNull(RC4Utils.decrypt("u/MW6NlArwrT", ""));
        UnicomAuthInfo auth = new UnicomAuthInfo("u", "p");
        assertEquals("u", auth.username);
        assertEquals("p", auth.password);
        // The same credential is produced as a raw header line for TCP and as an HTTP header map
        // with a different header name.
        assertEquals("Proxy-Authorization: Basic dTpw", auth.getTcpProxyAuthInfo());
        assertEquals(Collections.singletonMap("Authorization", "Basic dTpw"), auth.getHttpProxyAuthInfo());
    }

    @Test
    public void noticeVibratesAndNotifies() {
        ShadowVibrator vib = shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE));
        NoticeUtils.vibrate(app, 300);
        assertEquals(300, vib.getMilliseconds());
        NoticeUtils.vibrate(app, new long[]{0, 100, 50}, true);
        assertArrayEquals(new long[]{0, 100, 50}, vib.getPattern());
        // With repeat set to true, the pattern repeats from index 1.
        assertEquals(1, vib.getRepeat());

        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // playSound returns the notification id, so its defaults can be looked up.
        int id = NoticeUtils.playSound(app);
        assertEquals(Notification.DEFAULT_SOUND, shadowOf(nm).getNotification(id).defaults);
        NoticeUtils.playNotification(app, true, true);
        boolean both = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            both |= n.defaults == (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            // the system drops a notification with no small icon or channel
            assertNotEquals(0, n.icon);
            // Each notification's channel vibrates exactly when its defaults are not sound alone.
            assertEquals(n.defaults != Notification.DEFAULT_SOUND, nm.getNotificationChannel(n.getChannelId()).shouldVibrate());
        }
        assertTrue(both);
    }

    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance Robolectric created has stored.
         */
        static final Map<Long, ContentValues> rows = new HashMap<>();
        static File dir;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues v) {
            // Ids follow the row count, starting at 1, so the first insert returns a uri ending in
            // /1.
            long id = rows.size() + 1;
            rows.put(id, v);
            return ContentUris.withAppendedId(uri, id);
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // A row's file is named after the uri's last segment, its id. If dir does not exist,
            // opening the file throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        }
        @Override public int delete(Uri uri, String s, String[] a) {
            // Deletes by the id at the end of the uri and returns 1 only if that row existed.
            return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sandBoxCopiesIntoMediaStoreRow() throws Exception {
        // Rows and dir are static, so they are reset before the provider is set up.
        MediaProvider.rows.clear();
        MediaProvider.dir = Files.createTempDirectory("media").toFile();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File src = File.createTempFile("pic", ".jpg");
        Files.write(src.toPath(), "jpeg bytes".getBytes());

        String uri = SandBoxCommonUtils.insertImageFile(app, src.getPath(), "desc", true);
        assertEquals("content://media/external/images/media/1", uri);
        // The row lands under external images with id 1, and its mime type and display name come
        // from the source file.
        assertEquals("image/jpeg", MediaProvider.rows.get(1L).getAsString("mime_type"));
        assertEquals(src.getName(), MediaProvider.rows.get(1L).getAsString("_display_name"));
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(MediaProvider.dir, "1").toPath())));
        // Passing true removes the source once the copy has succeeded.
        assertFalse(src.exists());

        // the source is missing: the row is deleted again and null returned
        assertNull(SandBoxCommonUtils.insertVideoFile(app, src.getPath(), "desc"));
        // The failed video insert leaves only the image row, so the row it had added was removed.
        assertEquals(1, MediaProvider.rows.size());
        // the copy fails: the local file asked to go stays, as it was not saved
        Files.write(src.toPath(), "jpeg bytes".getBytes());
        // Pointing dir at a subfolder that does not exist makes openFile throw, so the copy fails.
        MediaProvider.dir = new File(MediaProvider.dir, "missing");
        assertNull(SandBoxCommonUtils.insertImageFile(app, src.getPath(), "desc", true));
        assertTrue(src.exists());

        // safeClose accepts null and swallows an IOException thrown from close.
        CloseUtils.safeClose(null);
        CloseUtils.safeClose(() -> { throw new java.io.IOException("x"); });
    }

    @Test
    public void telephonyOperatorSimIdsAndMac() throws Exception {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE));
        // Each pair is a SIM operator code and its expected label. A code outside the known ones,
        // or a blank one, gives Unknown.
        String[][] ops = {{"46003", "CTL"}, {"46006", "UNICOM"}, {"46020", "CMCC"}, {"31026", "Unknown"}, {" ", "Unknown"}};
        for (String[] op : ops) {
            tm.setSimOperator(op[0]);
            assertEquals(op[0], op[1], TelephonyUtils.getOperator(app));
        }
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(TelephonyUtils.hasSimCard(app));

        // checkPermissions stays false until the shadow application grants READ_PHONE_STATE.
        assertFalse(TelephonyUtils.checkPermissions(app, Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(TelephonyUtils.checkPermissions(app, Manifest.permission.READ_PHONE_STATE));

        tm.setSubscriberId("460011234");
        String imsi = "ee2c559da365cf4741e68347a873c03b"; // md5(md5("460011234"))
        assertEquals(imsi, TelephonyUtils.getIMSI(app));
        // getIMSI also stores its result in CommonPref under common_sharedpref_imsi.
        assertEquals(imsi, CommonPref.instance().getString("common_sharedpref_imsi", null));

        TelephonyUtils.setTelephonyApi(ctx -> "8650");
        // setTelephonyApi replaces where the device id comes from. A non-empty id comes back as 64
        // hex digits, and an empty one stays empty.
        assertEquals("c288691bf8994f80e618d9ad85b7ca0e78ab09f95979e8f7682b754f1c06c681", TelephonyUtils.getImei(app));
        TelephonyUtils.setTelephonyApi(ctx -> "");
        assertEquals("", TelephonyUtils.getImei(app));
        TelephonyUtils.setTelephonyApi(null);
        tm.setDeviceId("000000000000000");
        // With no api set, the id is read from the TelephonyManager shadow, and this device id
        // also yields an empty string.
        assertEquals("", TelephonyUtils.getImei(app));

        // Neither ROM check is true under Robolectric.
        assertFalse(TelephonyUtils.isMIUI());
        assertFalse(TelephonyUtils.isFlyme());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("11:22:33:44:55:66");
        shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setConnectionInfo(info);
        // getMac returns the MAC address from the connection info set on the WifiManager shadow.
        assertEquals("11:22:33:44:55:66", TelephonyUtils.getMac(app));
    }
}
