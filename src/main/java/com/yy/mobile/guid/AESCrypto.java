/*
 * Encrypts and decrypts byte arrays with AES, using a Key object that is deserialized from the app
 * asset named guk on each call. Errors from loading the key or from the cipher are logged under
 * GUID_LOG and turned into a null result instead of being thrown, so every caller has to check for
 * null.
 */
package com.yy.mobile.guid;

import android.util.Log;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * AES算法加解密
 */
public class AESCrypto implements Crypto {
    /**
     * Returns the ciphertext, or null if the cipher cannot be created, the key cannot be loaded or
     * used, or doFinal fails.
     */
    @Override
    public byte[] encode(byte[] data) {
        FileOutputStream fosData = null;
        try {
            Cipher ciper = Cipher.getInstance("AES");

            Key key = getKey();
            ciper.init(Cipher.ENCRYPT_MODE, key);

            return ciper.doFinal(data);
        } catch (Exception e) {
            MLog.error("GUID_LOG", "Encode error.", e);
        } finally {
            safeOsClose(fosData);
        }

        return null;
    }

    /**
     * Closes the stream if it is non-null. An IOException is logged rather than rethrown, so
     * cleanup in a finally block cannot hide the method's real result.
     */
    protected void safeOsClose(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
               Log.e("AESCrypto","Empty Catch on safeOsClose",e);
            }
        }
    }

    /**
     * Does the same as encode, but in DECRYPT_MODE with the same asset key. It returns the
     * plaintext, or null on any failure.
     */
    @Override
    public byte[] decode(byte[] data) {
        InputStream is = null;
        try {
            Cipher ciper = Cipher.getInstance("AES");

            Key key = getKey();
            ciper.init(Cipher.DECRYPT_MODE, key);

            return ciper.doFinal(data);
        } catch (Exception e) {
            MLog.error("GUID_LOG", "Decode error.Data len=" + data.length, e);
        } finally {
            safeIsClose(is);
        }

        return null;
    }

    /**
     * Reads the asset with Java serialization and casts the object to Key. After logging, it
     * returns null if the asset is missing or unreadable, or if it does not hold a Key. Both
     * streams are closed in finally, the wrapping stream first.
     */
    private Key getKey() {
        InputStream fisKey = null;
        ObjectInputStream oisKey = null;
        Key key = null;
        try {
            fisKey = BasicConfig.getInstance().getAppContext().getAssets().open("guk");
            oisKey = new ObjectInputStream(fisKey);
            key = (Key) oisKey.readObject();
        } catch (Exception e) {
            MLog.error("GUID_LOG", "Get key error.", e);
        } finally {
            safeIsClose(oisKey);
            safeIsClose(fisKey);
        }

        return key;
    }

    protected void safeIsClose(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("AESCrypto","Empty Catch on safeIsClose",e);
            }
        }
    }
}
