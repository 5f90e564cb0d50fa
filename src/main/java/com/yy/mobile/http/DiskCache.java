/*
 * Stores response entries as one file per key in one directory. Each file starts with a marker int
 * and the key, followed by the ttl, the header count and pairs, and the body length and bytes.
 * initialize rebuilds the in-memory index from these files, and get and put read and write them.
 * initialize, get, put, clear and shrink are synchronized on the instance, which guards the index
 * and the running total.
 */
package com.yy.mobile.http;

import android.app.Application;
import android.content.Context;

import com.yy.mobile.http.utils.FileUtilsV2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A cache of entries in files of one directory, at most maxBytes; when full it drops the least recently used
 * entries until it holds shrinkFactor * maxBytes.
 */
public class DiskCache implements Cache {
    /**
     * Written first in every file; initialize and get treat a file without it as foreign or
     * broken.
     */
    private static final int MAGIC = 0x20151209;

    /** key -> size of its file, least recently used first */
    private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<>(16, 0.75f, true);
    private final File mRootDirectory;
    private final long mMaxBytes;
    private final float mShrinkFactor;
    /**
     * Sum of the file sizes recorded in mEntries; put raises it, and shrink, remove and clear
     * lower it.
     */
    private long mTotalSize = 0;

    public DiskCache(File rootDirectory, long maxBytes, float shrinkFactor) {
        mRootDirectory = rootDirectory;
        mMaxBytes = maxBytes;
        mShrinkFactor = shrinkFactor;
    }

    /**
     * @return the dir "name" under the app's storage dir (external when usable, else the internal cache dir)
     */
    public static File getCacheDir(Context context, String name) {
        Context app = context.getApplicationContext();
        String dir = FileUtilsV2.getFileDir(false, app instanceof Application ? (Application) app : null);
        return new File(dir + File.separator + name);
    }

    @Override
    public synchronized void initialize() {
        if (!mRootDirectory.exists()) {
            if (!mRootDirectory.mkdirs()) {
                HttpLog.e("Unable to create cache dir %s", mRootDirectory.getAbsolutePath());
            }
            return;
        }
        File[] files = mRootDirectory.listFiles();
        if (files == null) {
            return;
        }
        // Sorting oldest-modified first makes the access-ordered map begin with the oldest files,
        // so after a restart shrink evicts those first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                if (in.readInt() != MAGIC) {
                    throw new IOException("not a cache file");
                }
                // Only the marker and key are read here, but the size recorded is the whole file
                // length, so mTotalSize tracks disk use.
                mEntries.put(in.readUTF(), file.length());
                mTotalSize += file.length();
            } catch (IOException e) {
                // A file that fails to open or lacks the marker is deleted and left out of the
                // index.
                file.delete();
            }
        }
    }

    @Override
    public synchronized Entry get(String key) {
        // The lookup also moves the key to the most-recently-used end of the access-ordered map.
        if (mEntries.get(key) == null) {
            return null;
        }
        File file = getFileForKey(key);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // The stored key is compared because two keys can map to the same file name through
            // getFileForKey's hashes.
            if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                throw new IOException("not the entry of " + key);
            }
            Entry entry = new Entry();
            entry.ttl = in.readLong();
            int headerCount = in.readInt();
            // Headers come back in a case-insensitive map, so a lookup such as "Content-Type"
            // matches any stored capitalization.
            entry.responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < headerCount; i++) {
                entry.responseHeaders.put(in.readUTF(), in.readUTF());
            }
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            HttpLog.e(e, "DiskCache get %s", key);
            // A file that cannot be read is removed from disk and index, so the next get misses
            // instead of failing again.
            remove(key);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (!mRootDirectory.exists()) {
            mRootDirectory.mkdirs();
        }
        File file = getFileForKey(key);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeInt(MAGIC);
            out.writeUTF(key);
            out.writeLong(entry.ttl);
            Map<String, String> headers = entry.responseHeaders;
            out.writeInt(headers == null ? 0 : headers.size());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    out.writeUTF(header.getKey());
                    out.writeUTF(header.getValue());
                }
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            HttpLog.e(e, "DiskCache put %s", key);
            file.delete();
            return;
        }
        Long old = mEntries.put(key, file.length());
        // When a key is rewritten, only the size difference is added: a 300-byte file replacing a
        // 200-byte one adds 100.
        mTotalSize += file.length() - (old == null ? 0 : old);
        if (mTotalSize > mMaxBytes) {
            shrink();
        }
    }

    @Override
    public synchronized void clear() {
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        mEntries.clear();
        mTotalSize = 0;
    }

    @Override
    public synchronized void shrink() {
        // Example: maxBytes of 10 MB and shrinkFactor 0.7 give a 7 MB target, so eviction stops
        // once at most 7 MB remain.
        long target = (long) (mMaxBytes * mShrinkFactor);
        Iterator<Map.Entry<String, Long>> iterator = mEntries.entrySet().iterator();
        // Iteration starts from the least recently used key, and the iterator's remove keeps the
        // map consistent during the walk.
        while (mTotalSize > target && iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            getFileForKey(entry.getKey()).delete();
            mTotalSize -= entry.getValue();
            iterator.remove();
        }
        HttpLog.i("DiskCache shrink to %d bytes, %d entries", mTotalSize, mEntries.size());
    }

    private void remove(String key) {
        getFileForKey(key).delete();
        Long size = mEntries.remove(key);
        if (size != null) {
            mTotalSize -= size;
        }
    }

    private File getFileForKey(String key) {
        // The name is the decimal hash code of the key's first half followed by that of its second
        // half. For "abc", half is 1, so the halves are "a" and "bc".
        int half = key.length() / 2;
        return new File(mRootDirectory, String.valueOf(key.substring(0, half).hashCode())
                + key.substring(half).hashCode());
    }
}
