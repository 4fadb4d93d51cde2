/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding and returns the ciphertext as
 * single-line Base64. The public encrypt overloads take either a built-in key or a caller-supplied
 * key, turn text into bytes with the platform default charset, and delegate to aesEncrypt. main
 * runs one value through encrypt, then decrypts it with the same settings and prints both forms.
 */
package sh.diqi.fadaojia.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DESUtil {
	/**
	 * 演示AES加密后再解密
	 */
	public static void main(String[] args) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		String str = encrypt("202cb962ac59075b964b07152d234b70");
		System.out.println("str: " + str);
		// 对加密结果进行解密
		byte[] raw = Base64.decode(str, Base64.NO_WRAP);
		// Decryption must use the same key bytes and the same transformation as encrypt, otherwise
		// doFinal fails on the padding.
		byte[] enCodeFormat = "YOUR_AES_KEY_16B".getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(enCodeFormat, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] result = cipher.doFinal(raw);
		String str1 = new String(result);
		System.out.println("str: " + str1);
	}

	/**
	 * AES加密，ECB/PKCS5Padding
	 * 
	 * @return String 返回Base64编码的密文
	 */
	public static String encrypt(String response) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// NO_WRAP gives the caller a single-line string with no inserted line breaks.
		return Base64.encodeToString(aesEncrypt(response.getBytes(),
				"YOUR_AES_KEY_16B".getBytes()), Base64.NO_WRAP);
	}

	/**
	 * The key must be 16, 24 or 32 bytes long for AES, otherwise cipher init throws
	 * InvalidKeyException.
	 */
	public static String encrypt(String response, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return Base64.encodeToString(aesEncrypt(response.getBytes(),
				key.getBytes()), Base64.NO_WRAP);
	}

	private static byte[] aesEncrypt(byte[] response, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		// doFinal pads up to whole 16-byte blocks, adding a full block when the input is already
		// aligned. For example, 32 input bytes give 48 bytes, which Base64 turns into 64
		// characters.
		return cipher.doFinal(response);
	}
}
