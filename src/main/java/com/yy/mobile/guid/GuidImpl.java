/*
 * Keeps one GUID per install in two encrypted copies: a Base64 string in GuidPref, and a file
 * request for path Android/data/.dat with name uuid, sent through FileRequestManager. init starts
 * an asynchronous read of the file. If the read succeeds, the file value is copied into
 * preferences when preferences hold no valid GUID. If it fails, the preference value is written
 * back to the file, or a new random UUID is created and saved to both copies. getGuid loads the
 * GUID lazily from preferences, so it returns an empty string until one copy has been written
 * there.
 */
package com.yy.mobile.guid;

import android.content.Context;
import android.util.Base64;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.file.FileRequest;
import com.yy.mobile.file.FileRequestException;
import com.yy.mobile.file.FileRequestManager;
import com.yy.mobile.file.FileResponse;
import com.yy.mobile.file.FileResponseData;
import com.yy.mobile.file.FileResponseErrorListener;
import com.yy.mobile.file.FileResponseListener;
import com.yy.mobile.file.data.DefaultFileDataParam;
import com.yy.mobile.file.data.FileDataParam;
import com.yy.mobile.file.data.FileGetRequest;
import com.yy.mobile.file.data.FilePutRequest;
import com.yy.mobile.util.Base64Utils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.UUID;

public class GuidImpl implements IGuid {

    /**
     * Cached GUID. While it is empty, getGuid repeats the preference lookup on every call.
     */
    protected String mGuid = "";
    protected Crypto mCrypto = new AESCrypto();
    /**
     * Last plaintext read from the file copy. It is assigned inside a task run by YYTaskExecutor.
     */
    public String mSDCardValue;

    @Override
    public void init() {
        MLog.info("GUID_LOG", "init");
        queryUUIDFromSDCard();
    }

    /**
     * Any Throwable from the lookup resets the cache to empty, so the next call tries again
     * instead of keeping a bad value.
     */
    @Override
    public String getGuid() {
        try {
            if (mGuid.length() < 1) {
                mGuid = queryUUIDFromPref();
            }
        }catch (Throwable th){
            MLog.error("GUID_LOG", "getGuid error:", th);
            mGuid = "";
        }

        return mGuid;
    }

    /**
     * A random UUID string is 36 characters with hyphens, so it passes isValidUUID.
     */
    protected String generateUUID() {
        String guid = UUID.randomUUID().toString();
        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("GUID_LOG", "Generate UUID =%s", guid);
        }

        return guid;
    }

    /**
     * Submits the file write, which is carried out as a queued request, before storing the
     * preference copy.
     */
    protected void saveUUID(String uuid) {
        saveUUIDToSDCard(uuid);
        saveUUIDToPref(uuid);
    }

    protected void saveUUIDToPref(String uuid) {
        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("GUID_LOG", "Save UUID to pref=%s", uuid);
        }
        // If encoding returns null, the raw UUID text is stored as is. It is then used on a later
        // read only if it passes both Base64 decoding and decryption and comes out as a valid
        // UUID.
        byte[] result = mCrypto.encode(uuid.getBytes());
        if (result != null) {
            uuid = Base64Utils.encodeToString(result, Base64.NO_WRAP);
        }
        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("GUID_LOG", "Save UUID to pref after encode=%s", uuid);
        }
        GuidPref.instance().putUUID(uuid);
    }

    /**
     * Returns the decrypted GUID, or an empty string when the stored value is absent, fails Base64
     * decoding, fails decryption, or decrypts to text that is not a 36-character UUID.
     */
    protected String queryUUIDFromPref() {
        String value = GuidPref.instance().getUUID();
        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("GUID_LOG", "Query UUID from pref=%s", value);
        }

        if (value != null && value.length() > 0) {
            try {
                byte[] bytes = Base64Utils.decode(value,Base64.NO_WRAP);
                byte[] result = mCrypto.decode(bytes);
                if (result != null) {
                    value = new String(result);
                    if (!isValidUUID(value)) {
                        MLog.warn("GUID_LOG", "Query from pref error[invalid]");
                        value = "";
                    }
                } else {
                    MLog.warn("GUID_LOG", "Query from pref error[null]");
                    value = "";
                }
            } catch (Exception e) {
                MLog.warn("GUID_LOG", "Query from pref error[64]");
                value = "";
            }
        }

        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("GUID_LOG", "Query UUID from pref after=%s", value);
        }

        return value;
    }

    /**
     * Checks only the shape: exactly 36 characters of letters, digits and hyphens. For example,
     * 123e4567-e89b-12d3-a456-426614174000 passes, but the positions of the hyphens are not
     * checked.
     */
    protected boolean isValidUUID(String uuid) {
        return uuid.matches("[A-Za-z0-9\\-]{36}");
    }

    /**
     * Both listeners do their preference and crypto work in a task run by YYTaskExecutor rather
     * than directly inside the callback.
     */
    protected void queryUUIDFromSDCard() {
        DefaultFileDataParam config = new DefaultFileDataParam("Android/data/.dat", "uuid");
        FileRequest request = new CryptoFileGetRequest(BasicConfig.getInstance().getAppContext(), config);
        request.setSuccessListener(new FileResponseListener<byte[]>() {
            @Override
            public void onResponse(final byte[] response) {
                YYTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mSDCardValue = new String(response);
                        if (MLog.isLogLevelAboveDebug()) {
                            MLog.debug("GUID_LOG", "QueryUUIDFromSDCard = %s", mSDCardValue);
                        }
                        // mGuid is not set here. getGuid picks up the copied value from
                        // preferences the next time it runs while its cache is empty.
                        String v = queryUUIDFromPref();
                        if (v == null || v.length() < 1) {
                            saveUUIDToPref(mSDCardValue);
                        }
                    }
                });
            }
        });
        request.setErrorListener(new FileResponseErrorListener() {
            @Override
            public void onErrorResponse(final FileRequestException error) {
                YYTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MLog.error("GUID_LOG", "Guid request error:", error);
                        // When the file cannot be read, the preferences decide the outcome: an
                        // existing value is written back to the file, and otherwise a new UUID
                        // becomes the GUID in both places.
                        String pv = queryUUIDFromPref();
                        if (pv == null || pv.length() < 1) {
                            mGuid = generateUUID();
                            saveUUID(mGuid);
                        } else {
                            mGuid = pv;
                            saveUUIDToSDCard(mGuid);
                        }

                    }
                });
            }
        });

        FileRequestManager.instance().submitFileRequest(request);
    }

    /**
     * Stores the plaintext bytes in the request. They are encrypted in CryptoFilePutRequest when
     * the request runs.
     */
    protected void saveUUIDToSDCard(final String uuid) {
        if (!MLog.isLogLevelAboveVerbose()) {
            MLog.verbose("GUID_LOG", "saveUUIDToSDCard %s", uuid);
        }
        DefaultFileDataParam config = new DefaultFileDataParam("Android/data/.dat", "uuid");
        FileRequest request = new CryptoFilePutRequest(BasicConfig.getInstance().getAppContext(), config, uuid.getBytes());
        FileRequestManager.instance().submitFileRequest(request);
    }

    class CryptoFilePutRequest extends FilePutRequest {

        public CryptoFilePutRequest(Context appContext, FileDataParam defaultFileDataParam, byte[] bytes) {
            super(appContext, defaultFileDataParam, bytes);
        }

        /**
         * Encrypts mData in place just before the write. A null result throws a RuntimeException,
         * so the write never goes ahead with plaintext.
         */
        @Override
        public FileResponseData performRequest() throws FileRequestException {
            mData = mCrypto.encode(mData);
            if (mData == null) {
                throw new RuntimeException("Crypto decode error");
            }
            return super.performRequest();
        }
    }

    class CryptoFileGetRequest extends FileGetRequest {

        public CryptoFileGetRequest(Context appContext, FileDataParam defaultFileDataParam) {
            super(appContext, defaultFileDataParam);
        }

        /**
         * Replaces the raw file bytes with their decrypted form in a success response. A
         * decryption failure throws, and null response data leaves mResponse untouched.
         */
        @Override
        public void parseDataToResponse(FileResponseData fileResponseData) {
            if (fileResponseData != null) {
                byte[] result = mCrypto.decode(fileResponseData.getData());
                if (result == null) {
                    throw new RuntimeException("Crypto decode error");
                }
                mResponse = FileResponse.success(result);
            }
        }
    }
}
