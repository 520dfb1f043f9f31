/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, using the class's fixed key and an IV
 * of sixteen zero bytes, and returns the ciphertext as Base64 text.
 */
package caltavio.android.util;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils
{
	private static String VMAPI_KEY = "YOUR_AES_KEY_16B";

	public static String encryptKey(String key)
	{

		byte[] cipherText = VMAPI_KEY.getBytes();
		Key aesKey = new SecretKeySpec(cipherText, "AES");

		Cipher cipher = null;
		String bCipherText = null;
		try
		{
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] cbcIv = new byte[16];
			Arrays.fill(cbcIv, (byte) 0x00);
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(cbcIv);
			cipher.init(Cipher.ENCRYPT_MODE, aesKey, paramSpec);
			cipherText = cipher.doFinal(key.getBytes());
			bCipherText = Base64.encodeToString(cipherText, false);
		}
		catch (Exception e)
		{
		}

		// Any exception during cipher setup or encryption is swallowed, so null comes back on
		// failure.
		return bCipherText;
	}
}
