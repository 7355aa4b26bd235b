/*
 * AES-CBC with PKCS5 padding, with key and IV both cut from one fixed string. The String methods
 * wrap the byte methods, adding Base64 on output and stripping it on input, and cipher failures
 * are printed and give null.
 */
package com.sybenex.android.mop.simpleauth.common.secure;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES implements Security {

    private final static String ALGORITHM = "AES";
    private final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private byte[] mIv = new byte[16];
    private byte[] mKey = new byte[32];

    /**
     * IV and key are the first 16 and 32 bytes of one array, so the IV equals the start of the
     * key; a string under 32 bytes throws ArrayIndexOutOfBoundsException.
     */
    public AES(String fixedKey) {

        byte[] keys = fixedKey.getBytes(); //utf-8 byte array

        int i;

        for (i = 0; i < mIv.length; i++) {
            mIv[i] = keys[i];
        }

        for (i = 0; i < mKey.length; i++) {
            mKey[i] = keys[i];
        }
    }

    @Override
    public String decrypt(String source) {
        byte[] result = decrypt(source.getBytes());
        return new String(result);
    }

    /**
     * Takes Base64 text as bytes, not raw ciphertext, and decodes it before decrypting.
     */
    public byte[] decrypt(byte[] source) {
        byte[] result = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(mKey, ALGORITHM);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivSpec = new IvParameterSpec(mIv);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);

            result = cipher.doFinal(Base64.decode(source, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    @Override
    public String encrypt(String source) {
        byte[] result = encrypt(source.getBytes());
        String encoded = Base64.encodeToString(result, Base64.NO_WRAP);

        return encoded;
    }

    /**
     * Returns raw ciphertext, and padding rounds up to whole 16-byte blocks. So 5 input bytes give
     * 16, which the String overload turns into 24 Base64 characters.
     */
    public byte[] encrypt(byte[] source) {
        byte[] result = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(mKey, ALGORITHM);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivParamSpec = new IvParameterSpec(mIv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParamSpec);

            result = cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }


}
