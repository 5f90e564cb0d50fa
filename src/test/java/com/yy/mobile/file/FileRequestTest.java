/*
 * Drives file put and get requests through FileRequestManager and through a DefaultFileProcessor
 * built here, and checks the results and error causes. The cases are a missing file, unmounted
 * storage, cancellation by tag and the order in which queued requests run. listen routes both the
 * success and the error listener of a request into the one list got, so results and errors form a
 * single sequence in arrival order. await waits for that list to reach a given size.
 */
package com.yy.mobile.file;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.file.data.DefaultFileDataParam;
import com.yy.mobile.file.data.FileGetRequest;
import com.yy.mobile.file.data.FilePutRequest;
import com.yy.mobile.file.data.FilePutResult;
import com.yy.mobile.http.utils.FileUtilsV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileRequestTest {
    /**
     * Every delivered result or error, in arrival order; tests index into it by position.
     */
    private final List<Object> got = new ArrayList<>();
    private Application app;
    /**
     * Shared data dir and key, so a get can read back what a put wrote.
     */
    private final DefaultFileDataParam param = new DefaultFileDataParam("test/data", "the-key");

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().setAppContext(app);
        // Write permission plus a mounted state make external storage usable by default; one test
        // later switches it to removed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private <T> FileRequest<T> listen(FileRequest<T> r) {
        r.setSuccessListener(got::add);
        r.setErrorListener(got::add);
        return r;
    }

    /**
     * Polls for up to about 5 seconds, idling the main looper so that posted deliveries run; it
     * asserts the exact count, so an extra delivery fails too.
     */
    private void await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && got.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, got.size());
    }

    /**
     * Assumes entry i is a FileRequestException; a success at that position throws
     * ClassCastException.
     */
    private Throwable errorCause(int i) {
        return ((FileRequestException) got.get(i)).getCause();
    }

    @Test
    public void putThenGetThroughManager() throws Exception {
        byte[] bytes = "some bytes".getBytes();
        FileRequestManager.instance().submitFileRequest(listen(new FilePutRequest(app, param, bytes)));
        await(1);
        FilePutResult put = (FilePutResult) got.get(0);
        assertEquals("test/data", put.getDataDir());
        assertEquals("the-key", put.getDataKey());
        // Canonical files make the comparison independent of relative segments or symbolic links
        // in either path.
        assertEquals(new File(FileUtilsV2.getFileDir(false), "test/data").getCanonicalFile(),
                put.getSavedPath().getParentFile().getCanonicalFile());
        assertArrayEquals(bytes, Files.readAllBytes(put.getSavedPath().toPath()));

        FileRequestManager.instance().submitFileRequest(listen(new FileGetRequest(app, param)));
        await(2);
        assertArrayEquals(bytes, (byte[]) got.get(1));
    }

    @Test
    public void missingFileNoStorageAndCancel() throws Exception {
        DefaultFileProcessor p = new DefaultFileProcessor(1, "t", app);
        // start must be called before add here so that the first get is taken as soon as it is
        // queued.
        p.start();
        p.add(listen(new FileGetRequest(app, new DefaultFileDataParam("test/data", "missing"))));
        await(1);
        // A key with no file behind it fails with FileNotFoundException as the cause.
        assertTrue(errorCause(0) instanceof FileNotFoundException);

        // From here on storage reads as removed, so gets and puts both fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        p.add(listen(new FileGetRequest(app, param)));
        await(2);
        assertTrue(errorCause(1) instanceof NoExternalStorageException);
        // a put that could not write is an error, not a result
        p.add(listen(new FilePutRequest(app, param, new byte[]{1})));
        await(3);
        assertTrue(got.get(2) instanceof FileRequestException);

        FileRequest<byte[]> r = listen(new FileGetRequest(app, param));
        r.setTag("page");
        p.add(r);
        // Cancelling before the processor reaches the request means neither listener fires.
        p.cancelAll("page");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // After waiting and idling, the count is still 3, so the cancelled request delivered
        // nothing.
        assertEquals(3, got.size());
        p.stop();
    }

    @Test
    public void runsByPriorityThenSequence() throws Exception {
        // The processor is not started until all four requests are queued, so the run order comes
        // from their priorities and not from when each arrived.
        DefaultFileProcessor p = new DefaultFileProcessor(1, "t", app);
        String[] keys = {"low", "normal1", "high", "normal2"};
        FileRequest.Priority[] pr = {FileRequest.Priority.LOW, FileRequest.Priority.NORMAL,
                FileRequest.Priority.HIGH, FileRequest.Priority.NORMAL};
        for (int i = 0; i < keys.length; i++) {
            final FileGetRequest r = new FileGetRequest(app, new DefaultFileDataParam("test/data", keys[i]));
            r.setPriority(pr[i]);
            // None of these keys exist, so every get fails and the error listener records its key.
            r.setErrorListener(e -> got.add(r.getKey()));
            p.add(r);
        }
        p.start();
        await(4);
        // HIGH runs first, the two NORMAL requests keep their submission order, and LOW runs last.
        assertEquals(Arrays.asList("high", "normal1", "normal2", "low"), got);
        // Finished requests are removed from the processor's tracking set.
        assertTrue(p.mCurrentRequests.isEmpty());
        p.stop();
    }
}
