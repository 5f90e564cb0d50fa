/*
 * getResumeOffset decides where the download starts. Here it is 0, so the file is rewritten. A
 * subclass that returns the partial file's length makes perform send a Range header. A non-2xx
 * reply becomes a RequestError that carries its status, body and headers. The parent directory is
 * created if missing before the body is written.
 */
package com.yy.mobile.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Saves the response body to a file; the data delivered is the file's path.
 */
public class DownloadNetwork extends BaseNetwork {
    protected final String mPath;

    public DownloadNetwork(String path) {
        mPath = path;
    }

    @Override
    protected ResponseData perform(Request<?> request, Map<String, String> additionalHeaders) throws IOException, RequestError {
        File file = new File(mPath);
        long offset = getResumeOffset(file);
        // Example: a partial file of 4096 bytes asks for "bytes=4096-".
        if (offset > 0) {
            additionalHeaders.put("Range", "bytes=" + offset + "-");
        }
        try (okhttp3.Response response = send(request, additionalHeaders)) {
            if (!response.isSuccessful()) {
                throw new RequestError(new ResponseData(response.code(), response.body().bytes(), toMap(response)));
            }
            // 206: the server sent the rest of the file
            boolean append = offset > 0 && response.code() == 206;
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The file is appended only when the server honored the range; a 200 reply to a Range
            // request rewrites the file from byte 0.
            try (OutputStream out = new FileOutputStream(file, append)) {
                readBody(request, response.body(), out, append ? offset : 0);
            }
            HttpLog.i("download done, append=%b path=%s", append, mPath);
            return new ResponseData(response.code(), mPath.getBytes("UTF-8"), Collections.<String, String>emptyMap());
        }
    }

    /**
     * @return the byte to start the download from
     */
    protected long getResumeOffset(File file) {
        return 0;
    }
}
