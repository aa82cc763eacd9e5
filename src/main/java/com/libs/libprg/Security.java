/*
 * Builds a "key=" query fragment whose value is the current GMT time, encrypted with Triple DES
 * and Base64-encoded. getKey calls EncryptText on the output of getUTC. Every failure is swallowed
 * and turns into an empty string.
 */
package com.libs.libprg;

import android.util.Base64;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Security {

	/**
	 * Eight bytes, one DESede block, so it serves as the CBC IV.
	 */
	private static byte[]     sharedvector = new byte[]{0xa,0x9,0x9,0x1,0x0,0x7,0x8,0x6};

	
	
	public static String EncryptText(String RawText){
		String EncText = "";
		byte[] keyArray= new byte[24];
		try {
			byte[] toEncryptArray = RawText.getBytes("UTF-8");
			MessageDigest m = MessageDigest.getInstance("MD5");
			byte[] temporaryKey = m.digest("YOUR_KEY_PASSPHRASE".getBytes("UTF-8"));
			
			// The 24-byte key is the digest followed by its first bytes
			System.arraycopy(temporaryKey, 0, keyArray, 0, temporaryKey.length);
			// MD5 yields 16 bytes, so the loop copies digest bytes 0..7 into slots 16..23. The
			// third DES key therefore equals the first.
			if (temporaryKey.length < 24) {
				int index = 0;
				for (int i = temporaryKey.length; i < 24; i++) {
					keyArray[i] = temporaryKey[index++];
				}
			} 
			
			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(keyArray, "DESede"),
					new IvParameterSpec(sharedvector));
			
			byte[] resultAsByte = c.doFinal(toEncryptArray);
			// The URL_SAFE flag writes - and _ in place of + and /. Any exception leaves EncText
			// empty.
			EncText = Base64.encodeToString(resultAsByte, Base64.URL_SAFE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return EncText;
	}
	
	
	public static String getKey(String key) { 
		String err = "key=INVALID";
		try {
			return "key=" + EncryptText(getUTC());
		} catch (Exception e ) {
			
		}
		return err;
	}
	   
	 
	 
	/**
	 * Formats the current time in GMT and parses it back, dropping milliseconds. Date.toString
	 * then renders it in the device's default zone, for example "Mon Jan 05 10:00:00 GMT 2015". A
	 * parse failure returns "".
	 */
	public static String getUTC() {
		String timeInUTC = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MMM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			timeInUTC = sdf.parse(sdf.format(new Date())).toString();
		} catch (Exception e) {
			
		}
		return timeInUTC;
	}
	
}
