/*
 * Base for requests that read or write one file under a data directory on external storage, named
 * by a FileDataParam. Subclasses set mDataConfig. getDataFile then resolves the directory lazily
 * through createOrGetDataDir, caches it, and maps the key to a file name built from two string
 * hash codes. streamToBytes reads a known number of bytes into a buffer taken from a pool shared
 * by all instances.
 */
package com.yy.mobile.file.data;

import android.os.Environment;

import com.yy.mobile.file.BaseFileRequest;
import com.yy.mobile.file.FileRequestException;
import com.yy.mobile.file.NoExternalStorageException;
import com.yy.mobile.http.ByteArrayPool;
import com.yy.mobile.http.utils.FileUtilsV2;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 所有文件保存到磁盘都需要一个{@link FileDataParam}类
 */
public abstract class BaseFileDataRequest<T> extends BaseFileRequest<T> {
    protected File mDataDir;
    protected FileDataParam mDataConfig;
    protected static final ByteArrayPool sBytePool = new ByteArrayPool(4096);
    /**
     * Per-instance lock for the lazy mDataDir.
     */
    protected final Object mSync = new Object();

    public File getDataDir() throws FileRequestException {
        synchronized (mSync) {
            // Resolved once; later calls reuse the cached directory without checking storage
            // again.
            if (mDataDir == null) {
                mDataDir = createOrGetDataDir(mDataConfig.getDataDir());
            }
            return mDataDir;
        }
    }


    public File getDataFile(String key) throws FileRequestException {
        if (!MLog.isLogLevelAboveVerbose()) {
            MLog.verbose("FileRequest", "Data file key=" + key);
        }
        return makeFilename(getDataDir(), key);
    }

    protected File makeFilename(File cacheDir, String key) {
        return new File(cacheDir, getFilenameForKey(key));
    }

    /**
     * Reads the contents of an InputStream into a byte[].
     */
    protected static byte[] streamToBytes(InputStream in, int length) throws IOException {
        byte[] bytes = sBytePool.getBuf(length);
        int count;
        int pos = 0;
        // read may return fewer bytes than asked for, so the loop continues until length bytes are
        // read or the stream ends.
        while (pos < length && ((count = in.read(bytes, pos, length - pos)) != -1)) {
            pos += count;
        }
        // A stream that ends early throws; for example, expecting 10 bytes and reading 6.
        if (pos != length) {
            throw new IOException("Expected " + length + " bytes, read " + pos + " bytes");
        }
        return bytes;
    }

    /**
     * 构造文件名
     */
    protected String getFilenameForKey(String key) {
        // Example: key "abcd" splits into "ab" and "cd", whose hash codes 3105 and 3169 give the
        // name "31053169"; with an odd length the extra character goes to the second half.
        int firstHalfLength = key.length() / 2;
        String localFilename = String.valueOf(key.substring(0, firstHalfLength).hashCode());
        localFilename += String.valueOf(key.substring(firstHalfLength).hashCode());
        return localFilename;
    }


    /**
     * 创建数据缓存的文件目录, 外部存储不可用或目录创建失败时抛出异常
     */
    public static File createOrGetDataDir(String dir) throws NoExternalStorageException {
        // Throws NoExternalStorageException when storage is not mounted or the directory cannot be
        // created.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String cachePath = FileUtilsV2.getFileDir(false);
            File dataDir = new File(cachePath + File.separator + dir);
            if (!dataDir.exists() && !dataDir.mkdirs()) {
                MLog.error("FileRequest", "Can't create data dir : %s", dataDir.getAbsolutePath());
                throw new NoExternalStorageException();
            }

            return dataDir;
        } else {
            throw new NoExternalStorageException();
        }
    }
}
