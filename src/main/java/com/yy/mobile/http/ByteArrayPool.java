/*
 * Keeps returned buffers in two lists over the same arrays: one in return order, for eviction, and
 * one sorted by length, so getBuf can take the smallest array that fits. Both methods are
 * synchronized, and mCurrentSize tracks the bytes held.
 */
package com.yy.mobile.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Reuses byte buffers; keeps at most sizeLimit bytes, dropping the least recently returned first.
 */
public class ByteArrayPool {
    private static final Comparator<byte[]> BY_SIZE = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] a, byte[] b) {
            return a.length - b.length;
        }
    };

    private final List<byte[]> mBuffersByLastUse = new LinkedList<>();
    private final List<byte[]> mBuffersBySize = new ArrayList<>();
    private final int mSizeLimit;
    private int mCurrentSize = 0;

    public ByteArrayPool(int sizeLimit) {
        mSizeLimit = sizeLimit;
    }

    /**
     * @return a pooled buffer of at least len bytes, or a new one
     */
    public synchronized byte[] getBuf(int len) {
        // The scan runs in ascending length, so the first match is the smallest fit; for example,
        // with 1024, 4096 and 8192 pooled, a request for 3000 takes the 4096.
        for (int i = 0; i < mBuffersBySize.size(); i++) {
            byte[] buf = mBuffersBySize.get(i);
            if (buf.length >= len) {
                mCurrentSize -= buf.length;
                mBuffersBySize.remove(i);
                // remove(Object) relies on equals, which for arrays is identity, so only this
                // exact array leaves the list.
                mBuffersByLastUse.remove(buf);
                return buf;
            }
        }
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        // A null buffer is ignored, and a buffer larger than the whole limit is never kept.
        if (buf == null || buf.length > mSizeLimit) {
            return;
        }
        mBuffersByLastUse.add(buf);
        // With no equal length present, binarySearch returns -(insertion point) - 1; for example,
        // -3 becomes index 2.
        int pos = Collections.binarySearch(mBuffersBySize, buf, BY_SIZE);
        if (pos < 0) {
            pos = -pos - 1;
        }
        mBuffersBySize.add(pos, buf);
        mCurrentSize += buf.length;
        // Eviction starts at the oldest return. The buffer just added sits at the end and is no
        // larger than the limit, so it always survives.
        while (mCurrentSize > mSizeLimit) {
            byte[] oldest = mBuffersByLastUse.remove(0);
            mBuffersBySize.remove(oldest);
            mCurrentSize -= oldest.length;
        }
    }
}
