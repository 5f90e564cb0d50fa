/*
 * Reads a whole stored data file into a byte array and wraps it as a successful byte[] response.
 * performRequest resolves the file from the param's key, fails with FileNotFoundException when the
 * file is absent, reads exactly its length through streamToBytes, and turns any exception into a
 * FileRequestException. parseDataToResponse then stores the bytes in mResponse.
 */
package com.yy.mobile.file.data;

import android.content.Context;

import com.yy.mobile.file.DefaultFileResponseData;
import com.yy.mobile.file.FileNotFoundException;
import com.yy.mobile.file.FileRequestException;
import com.yy.mobile.file.FileResponse;
import com.yy.mobile.file.FileResponseData;
import com.yy.mobile.util.log.MLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileGetRequest extends BaseFileDataRequest<byte[]> {
    private File mDataFile;

    public FileGetRequest(Context context, FileDataParam dataConfig) {
        mDataConfig = dataConfig;
    }


    @Override
    public FileResponseData performRequest() throws FileRequestException {
        InputStream cis = null;
        try {
            mDataFile = getDataFile(mDataConfig.getDataKey());
            if(!mDataFile.exists()) {
                // Thrown inside the try, so the catch below wraps it in FileRequestException.
                throw new FileNotFoundException(mDataFile + " not found.");
            }
            cis = new BufferedInputStream(new FileInputStream(mDataFile));

            if (mDataFile == null || !mDataFile.exists()) {
                if (!MLog.isLogLevelAboveVerbose()) {
                    MLog.verbose("FileRequest", "Can't find file or not exists file=%s", mDataFile);
                }
                return null;
            }
            // Reads exactly the file's current size; if fewer bytes arrive, streamToBytes throws
            // IOException, which is wrapped as well.
            byte[] data = streamToBytes(cis, (int) mDataFile.length());
            return new DefaultFileResponseData(data);
        } catch (Exception e) {
            throw new FileRequestException(e);
        }finally {
            if (cis != null) {
                try {
                    // A close failure is only logged and does not replace the result or the
                    // exception.
                    cis.close();
                } catch (IOException e) {
                    MLog.error("FileRequest", e);
                }
            }
        }
    }

    @Override
    public String getKey() {
        return mDataConfig.getDataKey();
    }

    @Override
    public void parseDataToResponse(FileResponseData response) {
        // A null response leaves mResponse unchanged.
        if (response != null) {
            mResponse = FileResponse.success(response.getData());
        }
    }

    @Override
    public String toString() {
        return "FileGetRequest{" +
                "mDataFile=" + mDataFile +
                '}';
    }
}
