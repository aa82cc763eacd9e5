/*
 * Holds three fixed byte arrays, an AES decryptor for byte arrays and lookups of string resources,
 * all on a plain instance that callers create with new. The getters hand out the arrays as they
 * are, and decrypt turns any such array into text under a 16-character key. getFer, geSer and
 * getOrd each return one resource string, while getSP joins six of them in a fixed order.
 */
package com.libs.libprg;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Helper {

    private final byte[] encodedBlobM = new byte[]{
            110, (byte) 150, (byte) 158, (byte) 141, 31, 47, 42, 12, 8, 120, (byte) 198, 106, (byte) 179, 48, (byte) 130, 67,
            43, (byte) 217, 56, (byte) 156, 87, (byte) 182, (byte) 130, (byte) 173, (byte) 145, (byte) 246, 23, 124,
            (byte) 172, 53, (byte) 167, (byte) 155, (byte) 171, 55, (byte) 214, (byte) 203, (byte) 226, 72, 95, (byte) 142,
            (byte) 208, (byte) 214, 8, 56, 85, (byte) 160, (byte) 144, 56
    };
    private final byte[] encodedBlobC = new byte[]{
            (byte) 254, 36, 56, (byte) 128, (byte) 216, (byte) 212, (byte) 196, 94, (byte) 199, 12, (byte) 169, (byte) 197,
            (byte) 247, 112, 102, 78, (byte) 189, 41, (byte) 251, (byte) 188, 127, 71, 4, 117, (byte) 245, (byte) 223, 8,
            50, 119, (byte) 186, 102, (byte) 252, (byte) 148, 6, 105, (byte) 213, (byte) 230, 9, 57, 118, 88, 83,
            (byte) 136, 42, 54, (byte) 186, (byte) 133, 74, (byte) 211, 105, 8, 118, (byte) 156, 125, (byte) 209, (byte) 157,
            (byte) 186, (byte) 198, 53, (byte) 157, (byte) 253, (byte) 182, (byte) 223, (byte) 235, 80, 7,
            (byte) 149, (byte) 207, (byte) 162, 93, 78, (byte) 210, 112, (byte) 151, (byte) 172, (byte) 132, 102,
            (byte) 229, 36, (byte) 205
    };
    private final byte[] encodedBlobL = new byte[]{
            (byte) 156, 83, (byte) 164, (byte) 240, (byte) 171, 120, 32, 10, (byte) 244, 9, 16, (byte) 171, 9, (byte) 190,
            35, (byte) 131, (byte) 240, 107, (byte) 208, 97, 79, 111, (byte) 156, (byte) 178, (byte) 243, 88, 19,
            (byte) 234, (byte) 184, 54, (byte) 140, 17, (byte) 139, 28, (byte) 239, 119, (byte) 241, (byte) 252, (byte) 181,
            (byte) 208, (byte) 249, (byte) 153, (byte) 203, (byte) 232, 50, 50, 21, (byte) 170
    };

    /**
     * Returns the field itself, not a copy, so a caller that writes into the array changes it for
     * every later call on this instance.
     */
    public byte[] getB_SL_M() {
        return encodedBlobM;
    }

    public byte[] getC_LL() {
        return encodedBlobC;
    }

    public byte[] getB_SL() {
        return encodedBlobL;
    }

    /**
     * Uses the key's 16 ASCII bytes as an AES-128 key in CBC mode with PKCS5 padding and an IV of
     * sixteen zero bytes. A key of any other length throws IllegalArgumentException, and a null
     * key fails in getBytes. A blob whose length is not a multiple of 16, or whose padding does
     * not check out under the key, makes doFinal throw a GeneralSecurityException.
     */
    public String decrypt(String key, byte[] blobs) throws GeneralSecurityException {
        byte[] raw = null;
        try {
            raw = key.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (raw.length != 16) {
            throw new IllegalArgumentException("Invalid key size.");
        }

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[16]));

        byte[] original = cipher.doFinal(blobs);

        String orgString = "";
        try {
            // Bytes above 127 cannot be ASCII, so each one decodes to a replacement character
            // rather than failing.
            orgString = new String(original, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return orgString;
    }


    public  String getSP (Context context)
    {
        // The concatenation order g, m, c, d, h, p differs from the order of the resource ids, so
        // reordering these calls changes the resulting string.
        return context.getString(R.string.m_g) +
                context.getString(R.string.m_m)+
                context.getString(R.string.m_c)+
                context.getString(R.string.m_d)+
                context.getString(R.string.m_h)+
                context.getString(R.string.m_p);
    }

    /**
     * MainActivity passes this value as the second argument when it starts the game-list request.
     */
    public String getFer(Context context){
        return context.getString(R.string.fer);
    }

    public String geSer(Context context){
        return context.getString(R.string.ser);
    }

    public String getOrd(Context context){
        return context.getString(R.string.ord);
    }
}
