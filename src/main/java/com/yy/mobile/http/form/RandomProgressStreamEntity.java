/*
 * Streams the byte range [start, end) of a file to an output stream for an upload request and
 * pushes progress to the FileUploadRequest. The constructor checks the bounds and opens the file.
 * writeTo seeks to start, copies through a pooled 2048-byte buffer and closes the file when done,
 * so it can run only once, matching isRepeatable returning false. needProgress throttles reports
 * to about every hundredth of the range by accumulating chunk sizes in the progressStep field.
 */
package com.yy.mobile.http.form;

import com.yy.mobile.http.ByteArrayPool;
import com.yy.mobile.http.FileUploadRequest;
import com.yy.mobile.http.HttpLog;
import com.yy.mobile.http.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomProgressStreamEntity  {

    protected final RandomAccessFile mRaf;
    
    protected final InputStream content;
    protected final long length;
    protected final long mStart;
    protected final long mEnd;
    
    protected boolean consumed = false;
    protected FileUploadRequest mRequest;
	
    protected long progressStep;
    protected long progressPercent = 100;
    
    public RandomProgressStreamEntity(final InputStream instream,FileUploadRequest request,File file,final long start,final long end) throws FileNotFoundException {
        super();
        if (instream == null) {
            throw new IllegalArgumentException("Source input stream may not be null");
        }
        this.content = instream;
        if(start < 0) {
        	throw new IllegalArgumentException("Start index could not less than 0");
        }
        if(end <= 0) {
        	throw new IllegalArgumentException("End index must be more than 0");
        }
        if(end <= start) {
        	throw new IllegalArgumentException("End index could not less than start");
        }
        // End is exclusive: start 100 and end 300 give 200 bytes.
        this.length = end - start;
        this.mRequest = request;
        mRaf = new RandomAccessFile(file,"r");
        mStart = start;
        mEnd = end;
    }
    public boolean isRepeatable() {
        return false;
    }
    public long getContentLength() {
        return this.length;
    }
    public InputStream getContent() throws IOException {
        return this.content;
    }
    public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        final InputStream instream = this.content;
        
        ByteArrayPool pool = Utils.getByteArrayPool();
        byte[] buffer = pool.getBuf(2048);
        if(HttpLog.isDebug()) {
        	HttpLog.d("RandomProgressStreamEntity get buffer from pool");
        }
		long total = this.length;
		
		// Reporting threshold. For 1,000,000 bytes it is 10,000, so with 2048-byte reads every
		// fifth chunk (10,240 accumulated) reports. Ranges under 100 bytes give 0, so every chunk
		// reports.
		long progressStep = total/progressPercent;
		long progress= 0;
		
        try {
            
            if (total >= 0) {
                long remaining = total;
                mRaf.seek(mStart);
                
                while (remaining > 0) {
                    // The cast cannot overflow because the read size is capped at 2048. A file
                    // shorter than end stops the loop at EOF.
                    final int l = mRaf.read(buffer, 0, (int) Math.min(2048L, remaining));
                    if (l == -1) {
                        break;
                    }
                    
                    outstream.write(buffer, 0, l);
                    remaining -= l;
					progress += l;
					// progress >= total forces a final report even when the accumulator is below
					// the threshold.
					if(needProgress(l,total,progressStep) || progress >= total) {
						if(HttpLog.isDebug()) {
						    HttpLog.d("RamdomProgressStreamEntity progress=%d,total=%d",progress, total);
						}
						mRequest.pushProgress(progress, total);
					}
                }
            }else {
                // consume until EOF
                int l;
                while ((l = instream.read(buffer)) != -1) {
                	
                    outstream.write(buffer, 0, l);
                    
                }
            }
        } catch (IOException e) {
        	throw e;
        }finally {
        	// The buffer goes back to the pool and the file closes whether or not writing failed.
        	// consumed is set only after a successful copy.
        	pool.returnBuf(buffer);
        	mRaf.close();
        	if(HttpLog.isDebug()) {
        		HttpLog.d("RandomProgressStreamEntity return buffer to pool");
        	}
        }
        this.consumed = true;
    }
    
    public boolean isStreaming() {
        return !this.consumed;
    }
    
    public void consumeContent() throws IOException {
        this.consumed = true;
        this.content.close();
    }
    
    
    public boolean needProgress(long progress, long total, long progreessStep) {			
		// Adds to the field, not the parameter. The field keeps the running count between calls
		// and resets to 0 after each report.
		progressStep += progress;
		if(( progressStep> progreessStep) || (progress>=total) ){
			progressStep = 0;
			return true;
		}		
		return false;
	}
}
