/*
 * Tests Helper under Robolectric. decrypt must open AES-128 CBC PKCS5 ciphertext made with a
 * 16-byte zero IV, and it must reject a short key and a broken blob. The resource getters must
 * return the library's string resources, with getSP joining six of them in a fixed order.
 */
package com.libs.libprg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    private final Helper helper = new Helper();

    @Test
    public void decryptOpensAes128CbcWithZeroIvAndRejectsBadKeysAndBlobs() throws Exception {
        // Sixteen ASCII characters give a 16-byte key, the size AES-128 needs.
        String key = "0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("US-ASCII"), "AES"),
                new IvParameterSpec(new byte[16]));
        // The blob is produced here with the same cipher settings, so decrypt only has to reverse
        // them.
        byte[] blob = cipher.doFinal("a test text".getBytes("US-ASCII"));

        assertEquals("a test text", helper.decrypt(key, blob));
        // One character short, the key is 15 bytes, which decrypt must reject with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> helper.decrypt("0123456789abcde", blob));
        // Three bytes are not a whole 16-byte AES block, so decryption must fail with a
        // GeneralSecurityException.
        assertThrows(GeneralSecurityException.class, () -> helper.decrypt(key, new byte[]{1, 2, 3}));
    }

    @Test
    public void resourceReadsJoinTheKeyPartsInOrderAndReadTheirStrings() {
        Context context = RuntimeEnvironment.getApplication();

        // Order matters: getSP must equal m_g, m_m, m_c, m_d, m_h and m_p concatenated in exactly
        // this sequence.
        assertEquals(context.getString(R.string.m_g) + context.getString(R.string.m_m)
                + context.getString(R.string.m_c) + context.getString(R.string.m_d)
                + context.getString(R.string.m_h) + context.getString(R.string.m_p), helper.getSP(context));
        assertEquals(context.getString(R.string.fer), helper.getFer(context));
        assertEquals(context.getString(R.string.ser), helper.geSer(context));
        assertEquals(context.getString(R.string.ord), helper.getOrd(context));
    }
}
