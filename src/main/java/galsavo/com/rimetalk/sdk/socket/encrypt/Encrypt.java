package galsavo.com.rimetalk.sdk.socket.encrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Socket encryption (cipher type 9): the session key is AES-256, sent once per handshake under the
 * server's RSA-2048 public key. Each AES body is a random 16-byte IV followed by the
 * AES/CBC/PKCS5Padding ciphertext. No method throws; a failure returns null.
 */
public class Encrypt {
	// 서버 공개키 (X.509 SubjectPublicKeyInfo, base64)
	private static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0GH2kYU0vhfMDaGH/dDnJjDC7QWTh2UKuiyRdzhbbhkfkis6/WfMYLNzmQtG+WY2FfWXz/4tUaciMUIj74n937mh8F8rlojenscP+EsaWiqCGpzmFW8WlzaEeKTmEPZVewmYx4j568f3cfErTjpVNTYgFIovRIsU2LQzOi+Ff7hhQasosn5vMlFCKab8ouWoJy31xyuzBUMe3N3RMMIQrCbTrP11HqUY5Uicm5OD+CQub+C7KZ9szyPV0jCfV3Wi7bx27KXoAtWkuSUElk2OZhrDMGWpXFO6hJhtgH2DiMrgiKP3lUE55aWNqUCU/EnFMqTmtUwba2rqEGAprKmUmQIDAQAB";
	private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_SIZE = 16;

	private static Encrypt instance;
	private SecureRandom random = new SecureRandom();
	private SecretKeySpec sessionKey;

	private Encrypt() {
	}

	public static Encrypt getInstance() {
		if (instance == null) {
			instance = new Encrypt();
		}
		return instance;
	}

	/**
	 * Makes a new random 32-byte key, keeps it as the session key and returns its bytes.
	 */
	public byte[] newAESKey() {
		byte[] key = new byte[32];
		random.nextBytes(key);
		sessionKey = new SecretKeySpec(key, "AES");
		return key;
	}

	public byte[] encryptRSAWithData(byte[] data) {
		try {
			byte[] encoded = Base64.decode(RSA_PUBLIC_KEY, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns IV(16) + ciphertext under the session key.
	 */
	public byte[] encrypt(byte[] data) {
		try {
			byte[] iv = new byte[IV_SIZE];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, sessionKey, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);

			byte[] result = new byte[IV_SIZE + body.length];
			System.arraycopy(iv, 0, result, 0, IV_SIZE);
			System.arraycopy(body, 0, result, IV_SIZE, body.length);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Takes IV(16) + ciphertext; returns the plaintext, or null when it can't be decrypted.
	 */
	public byte[] decrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, sessionKey, new IvParameterSpec(data, 0, IV_SIZE));
			return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
