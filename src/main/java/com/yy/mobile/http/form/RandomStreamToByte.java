/*
 * Reads the byte range [start, end) of a file fully into memory and returns it as a byte array.
 * The constructor validates the bounds and opens both a RandomAccessFile and a FileInputStream.
 * writeTo seeks to start, copies in 2048-byte chunks into a ByteArrayOutputStream presized to the
 * range length, and closes all streams in finally, so each instance yields its bytes once.
 * needProgress only gates debug logging here, using the same accumulate-and-reset scheme as the
 * upload entity.
 */
package com.yy.mobile.http.form;

import com.yy.mobile.http.HttpLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomStreamToByte {

    protected final RandomAccessFile mRaf;
    protected final FileInputStream inStream;

    protected final long length;
    protected final long mStart;
    protected final long mEnd;

    protected long progressStep;
    protected long progressPercent = 100;

    public RandomStreamToByte(final File file, final long start, final long end) throws FileNotFoundException {
        super();
        if(start < 0) {
        	throw new IllegalArgumentException("Start index could not less than 0");
        }
        if(end <= 0) {
        	throw new IllegalArgumentException("End index must be more than 0");
        }
        if(end <= start) {
        	throw new IllegalArgumentException("End index could not less than start");
        }
        this.length = end - start;
        inStream = new FileInputStream(file);
        mRaf = new RandomAccessFile(file,"r");
        mStart = start;
        mEnd = end;
    }

    public long getContentLength() {
        return this.length;
    }

    public byte[] writeTo() throws IOException {

        byte[] fileByte = null;

        // Presizing avoids regrowth; the range length is cast to int, so it must fit in an int.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream((int) length);

        byte[] buffer = new byte[2048];
        long total = this.length;

        long progressStep = total/progressPercent;
        long progress= 0;

        try {
            if (total >= 0) {
                long remaining = total;
                mRaf.seek(mStart);

                while (remaining > 0) {
                    final int l = mRaf.read(buffer, 0,
                            (int) Math.min(buffer.length, remaining));
                    // Reaching EOF before end stops the copy, so the returned array can be shorter
                    // than getContentLength.
                    if(l == -1) {
                        break;
                    }
                    outStream.write(buffer, 0, l);
                    remaining -= l;
                    progress += l;
                    if(needProgress(l,total,progressStep)) {
                        if(HttpLog.isDebug()) {
                            HttpLog.d("RamdomProgressStreamEntity progress=%d,total=%d",progress, total);
                        }
                    }
                }

            }else {
                int l;
                while ((l = inStream.read(buffer))!= -1) {
                    outStream.write(buffer, 0, l);
                }
            }

           // fileByte stays null only when an exception is thrown, and that exception is rethrown
           // after logging, so a normal return is never null.
           fileByte = outStream.toByteArray();

        } catch (IOException e) {
            HttpLog.i("RandomStreamToByte", e);
            throw e;
        }finally {
            mRaf.close();
            inStream.close();
            outStream.close();
        }
        return fileByte;
    }

    public boolean needProgress(long progress, long total, long progreessStep) {
		progressStep += progress;
		if(( progressStep> progreessStep) || (progress>=total) ){
			progressStep = 0;
			return true;
		}
		return false;
	}
}
