/*
 * Tests Security under Robolectric. getKey must return "key=" followed by URL-safe Base64 of the
 * current time text, encrypted with triple DES in CBC mode under a key derived from an MD5 digest.
 * getUTC must give the current instant whatever the default time zone is.
 */
package com.libs.libprg;

import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void getKeyIsTheTimeEncryptedWithTheDigestKey() throws Exception {
        String key = Security.getKey(null);
        assertTrue(key, key.startsWith("key="));

        byte[] digest = MessageDigest.getInstance("MD5").digest("YOUR_KEY_PASSPHRASE".getBytes("UTF-8"));
        // copyOf pads the 16-byte digest to 24 bytes, and arraycopy then puts its first 8 bytes at
        // positions 16 to 23. The triple-DES key is therefore K1 K2 K1, built from the two halves
        // of the digest.
        byte[] keyBytes = Arrays.copyOf(digest, 24);
        System.arraycopy(digest, 0, keyBytes, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"),
                new IvParameterSpec(new byte[]{0xa, 0x9, 0x9, 0x1, 0x0, 0x7, 0x8, 0x6}));
        // Skips the four characters of "key=" before decoding the Base64.
        String time = new String(cipher.doFinal(Base64.decode(key.substring(4), Base64.URL_SAFE)), "UTF-8");

        SimpleDateFormat dateText = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        // Both texts hold whole seconds, so a later getUTC minus the encrypted time must be at
        // least 0 and under 5 s.
        long apart = dateText.parse(Security.getUTC()).getTime() - dateText.parse(time).getTime();
        assertTrue(time, apart >= 0 && apart < 5000);
    }

    @Test
    public void getUTCGivesTheCurrentInstantOutsideGmt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // New York makes local time differ from GMT; the finally block restores the old default so
        // later tests in the same JVM are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            String time = Security.getUTC();
            long apart = System.currentTimeMillis()
                    - new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(time).getTime();
            assertTrue(time, apart >= 0 && apart < 5000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
