/*
 * Writes a byte array to the data file named by a FileDataParam key, creating the file if needed
 * and overwriting its contents. performRequest returns the key's bytes as response data on success
 * and null when an exception is caught, logging write errors. parseDataToResponse then reports the
 * directory, the key and the resolved file as a FilePutResult.
 */
package com.yy.mobile.file.data;

import android.content.Context;

import com.yy.mobile.file.DefaultFileResponseData;
import com.yy.mobile.file.FileRequestException;
import com.yy.mobile.file.FileResponse;
import com.yy.mobile.file.FileResponseData;
import com.yy.mobile.util.log.MLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FilePutRequest extends BaseFileDataRequest<FilePutResult> {
    protected byte[] mData;
    /**
     * Set by performRequest; until then parseDataToResponse reports a null saved path.
     */
    protected File mDataFile;

    public FilePutRequest(Context context, FileDataParam dataConfig, byte[] data) {
        mDataConfig = dataConfig;
        mData = data;
    }

    @Override
    public String getKey() {
        return mDataConfig.getDataKey();
    }

    @Override
    public void parseDataToResponse(FileResponseData response) {
        FilePutResult fileSaveResult = new FilePutResult();
        fileSaveResult.setDataDir(mDataConfig.getDataDir());
        fileSaveResult.setDataKey(mDataConfig.getDataKey());
        fileSaveResult.setSavedPath(mDataFile);

        mResponse = FileResponse.success(fileSaveResult);
    }

    @Override
    public FileResponseData performRequest() throws FileRequestException {
        OutputStream fos = null;
        try {
            mDataFile = getDataFile(mDataConfig.getDataKey());
            // A failed create is only logged; opening the stream below still runs and throws if
            // the file cannot be made.
            if (!mDataFile.exists() && !mDataFile.createNewFile()) {
                MLog.error("FileRequest", "Create data file fail: %s", mDataFile.getAbsolutePath());
            }

            // FileOutputStream without append truncates any existing content.
            fos = new BufferedOutputStream(new FileOutputStream(mDataFile));
            fos.write(mData);
            // The response data is the key's bytes in the default charset, not the file contents.
            return new DefaultFileResponseData(getKey().getBytes());
        } catch (Exception e) {
            MLog.error("FileRequest", "Put data file error path = "
                    + (mDataFile == null ? null : mDataFile.getAbsolutePath()), e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Returning from finally replaces the try's return value, so a failed close,
                    // which may leave buffered bytes unwritten, makes the result null.
                    return null;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "FilePutRequest{" +
                "mDataFile=" + mDataFile +
                '}';
    }
}
