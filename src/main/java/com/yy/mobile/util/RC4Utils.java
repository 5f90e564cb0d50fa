package com.yy.mobile.util;

import android.util.Base64;

/**
 * RC4 加密算法，为异或加密的一种，对称加密法。<br>
 * Base64编码，主要用于网络传输。<br>
 */
public class RC4Utils {
	/**
	 * encrypt
	 */
	public static String encrypt(String s, String key) throws Exception {
		// Null or empty input or key returns null instead of throwing.
		if (s == null || "".equals(s) || key == null
				|| "".equals(key)) {
			return null;
		}
		// getBytes and new String in decrypt both use the platform default charset. A round trip
		// only holds when both sides use the same one.
		return encrypt(s.getBytes(), key);
	}

	/**
	 * encrypt
	 */
	public static String encrypt(byte[] bytes, String key) throws Exception {
		if (bytes == null || bytes.length == 0 || key == null
				|| "".equals(key)) {
			return null;
		}
		// A fresh RC4 per call means each message starts from a newly keyed state. A reused
		// instance would continue its keystream.
		RC4 encryptHelper = new RC4(key.getBytes());
		// Works in place: the caller's array is overwritten with ciphertext before it is Base64
		// encoded.
		encryptHelper.doFinal(bytes);
		return Base64Utils.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * decrypt
	 */
	public static String decrypt(String s, String key) throws Exception {
		if (s == null || "".equals(s) || key == null
				|| "".equals(key)) {
			return null;
		}
		return decrypt(s.getBytes(), key);
	}

	/**
	 * decrypt
	 */
	public static String decrypt(byte[] bytes, String key) throws Exception {
		if (bytes == null || bytes.length == 0 || key == null
				|| "".equals(key)) {
			return null;
		}
		RC4 decryptHelper = new RC4(key.getBytes());
		// Input is the Base64 text from encrypt. It is decoded first, then XORed with the same
		// keystream to recover the plaintext.
		bytes = Base64Utils.decode(bytes, Base64.NO_WRAP);
		decryptHelper.doFinal(bytes);
		return new String(bytes);
	}

	public static class RC4 {
		private byte[] engineState = null;

		private int x = 0;

		private int y = 0;

		private byte[] workingKey = null;

		public RC4(byte[] key) {
			setKey(key);
		}

		public void setKey(byte[] key) {
			if (key == null || key.length == 0) {
				return;
			}
			// A copy is kept so reset() is not affected by later changes to the caller's array.
			this.workingKey = new byte[key.length];
			System.arraycopy(key, 0, workingKey, 0, key.length);

			x = 0;
			y = 0;

			if (engineState == null) {
				engineState = new byte[256];
			}

			// reset S box.
			for (int i = 0; i < 256; i++) {
				engineState[i] = (byte) i;
			}

			// init S box with key.
			int i = 0, j = 0;
			for (i = 0, j = 0; i < 256; i++) {
				// & 0XFF turns signed bytes into 0..255 and keeps j in range.
				j = (j + (key[i % key.length] & 0XFF) + (engineState[i] & 0XFF))
						& 0XFF;

				// swap engineState[i] and engineState[j]
				byte tmp = engineState[i];
				engineState[i] = engineState[j];
				engineState[j] = tmp;
			}
		}

		/**
		 * Description: encrypts or decrypts the whole input in place.
		 * 
		 * @param: input
		 */
		public void doFinal(byte[] input) {
			doFinal(input, 0, input.length);
		}

		/**
		 * Description: encrypts or decrypts part of the input in place.
		 * 
		 * @param: input, in of data stream.
		 * @param: start, start offset of data stream.
		 * @param: count, length of data to encrypt.
		 */
		private void doFinal(byte[] input, int start, int count) {
			if (input == null || start < 0 || count < 0) {
				return;
			}

			// x, y and engineState persist across calls, so consecutive doFinal calls continue one
			// stream. reset() restarts it.
			for (int s = start; s < (start + count); s++) {
				x = (x + 1) & 0xff;
				y = ((engineState[x] & 0xff) + y) & 0xff;

				// swap engineState[x] and engineState[y]
				byte tmp = engineState[x];
				engineState[x] = engineState[y];
				engineState[y] = tmp;

				// The signed-byte sum masked with 0xff still gives the index mod 256. For example,
				// -1 + 2 and 255 + 2 both give 1.
				input[s] ^= (engineState[(engineState[x] + engineState[y])
						& 0xff]);

			}
		}

		/**
		 * Description: restores the initial state for the stored key.
		 */
		public void reset() {
			// Re-runs the key schedule from the stored copy and zeroes x and y.
			setKey(workingKey);
		}
	}
}
