/*
 * Client side of a key exchange. parsePublicKey rebuilds an RSA public key from a length-prefixed
 * little-endian blob, and rsaEncrypt encrypts bytes with that key. deriveKeys expands a pre-master
 * secret plus two Base64 random values into two RC4 ciphers. It first hashes the inputs into a
 * 48-byte master secret, then hashes that into 288 bytes of key material, from which two 128-byte
 * keys are cut.
 */
package com.sybenex.yetisdk.util;

import android.util.Base64;

import com.sybenex.yetisdk.crypto.Rc4Cipher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaKeyUtils {

    /**
     * Base64 문자열에서 길이(리틀 엔디언)와 값으로 이루어진 두 필드를 읽어 PublicKey를 만듭니다.
     */
    public static PublicKey parsePublicKey(String publicKeyBase64) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] publicKey = Base64.decode(publicKeyBase64, Base64.NO_WRAP);
        ByteArrayInputStream ms = new ByteArrayInputStream(publicKey);
        DataInputStream s = new DataInputStream(ms);

        byte[] elenb = new byte[4];
        s.read(elenb);
        // The 4-byte prefix gives the exponent length in bytes. The modulus field follows with its
        // own prefix.
        int elen = ByteUtils2.readLittleEndianInt(elenb);
        byte[] eb = new byte[elen];
        s.read(eb);

        byte[] nlenb = new byte[4];
        s.read(nlenb);
        int nlen = ByteUtils2.readLittleEndianInt(nlenb);
        byte[] nb = new byte[nlen];
        s.read(nb);

        KeyFactory factory = KeyFactory.getInstance("RSA");

        // Both fields are stored least significant byte first, so they are reversed into the
        // big-endian order BigInteger expects. Signum 1 keeps a set top bit from making the value
        // negative.
        byte[] n = ByteUtils2.reverse(nb);
        byte[] exp = ByteUtils2.reverse(eb);

        BigInteger modulus = new BigInteger(1, n);
        BigInteger exponent = new BigInteger(1, exp);

        return factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    /**
     * RSA로 데이터를 암호화합니다. 실패하면 null을 돌려줍니다.
     */
    public static byte[] rsaEncrypt(PublicKey publicKey, byte[] unencrypted) {
        byte[] encryptedPreMasterBytes = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptedPreMasterBytes = cipher.doFinal(unencrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encryptedPreMasterBytes;
    }

    /**
     * clientRand, serverRand와 PreMasterSecret을 이용해 두 개의 RC4 키를 생성합니다.
     */
    public static Rc4Cipher[] deriveKeys(String clientRand, String serverRand, byte[] preMasterSecret)
    {
        if (serverRand == null)throw new IllegalArgumentException("serverRand");
        if (clientRand == null)throw new IllegalArgumentException("clientRand");
        if (preMasterSecret == null)throw new IllegalArgumentException("preMasterBytes");

        MessageDigest sha256 = null;
        MessageDigest md5 = null;
        // Filled in 16-byte MD5 blocks by the first loop, which takes three rounds.
        byte[] masterSecret = new byte[48];

        // Both random values must be Base64. Their decoded bytes, not the strings, go into every
        // hash.
        byte[] serverRandBytes = Base64.decode(serverRand.getBytes(), Base64.NO_WRAP);
        byte[] clientRandBytes = Base64.decode(clientRand.getBytes(), Base64.NO_WRAP);

        try {
            sha256 = MessageDigest.getInstance("SHA-256");
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        int md5Index = 0;
        int insertIndex = 0;
        do {
            byte[] shaData = new byte[1 + md5Index + clientRandBytes.length + serverRandBytes.length + preMasterSecret.length];
            // Round n is prefixed with n + 1 copies of the byte 65 + (n + 1): one 66 in round 0,
            // two 67s in round 1, three 68s in round 2. This makes each round hash different
            // input. The buffer is sized 1 + n, which matches the prefix while n stays below 26.
            int sequnceSize = md5Index % 26 + 1;
            for (int i = 0; i < sequnceSize; i++) {
                shaData[i] = (byte) (65 + sequnceSize);
            }
            int offset = 0 + sequnceSize;

            System.arraycopy(preMasterSecret, 0, shaData, offset, preMasterSecret.length);
            offset += preMasterSecret.length;
            System.arraycopy(clientRandBytes, 0, shaData, offset, clientRandBytes.length);
            offset += clientRandBytes.length;
            System.arraycopy(serverRandBytes, 0, shaData, offset, serverRandBytes.length);

            // Each block is MD5(preMasterSecret || SHA-256(prefix || preMasterSecret || clientRand
            // || serverRand)), written at offset 16 * round.
            byte[] shaHashed = sha256.digest(shaData);
            byte[] md5Arr = new byte[shaHashed.length + preMasterSecret.length];
            System.arraycopy(preMasterSecret, 0, md5Arr, 0, preMasterSecret.length);
            System.arraycopy(shaHashed, 0, md5Arr, preMasterSecret.length, shaHashed.length);

            byte[] mdHashed = md5.digest(md5Arr);

            int writeIndex = mdHashed.length * md5Index;
            int size = mdHashed.length;
            // Clamps the last block to the space left, so the loop ends exactly when insertIndex
            // reaches the array length. Both 48 and 288 are multiples of 16, so the clamp never
            // shortens a block here.
            if (masterSecret.length - insertIndex < size) {
                size = masterSecret.length - insertIndex;
            }
            System.arraycopy(mdHashed, 0, masterSecret, writeIndex, size);
            md5Index++;
            insertIndex += size;
        } while (insertIndex != masterSecret.length);

        byte[] expansionKey = new byte[288];
        md5Index = 0;
        insertIndex = 0;
        sha256.reset();
        md5.reset();
        do {
            // Expansion repeats the same scheme over the master secret, with serverRand placed
            // before clientRand, and takes 18 rounds to fill 288 bytes.
            byte[] shaBytes = new byte[1 + md5Index + masterSecret.length + serverRandBytes.length + clientRandBytes.length];
            int sequnceSize = md5Index % 26 + 1;
            for (int i = 0; i < sequnceSize; i++) {
                shaBytes[i] = (byte) (65 + sequnceSize);
            }
            int offset = 0 + sequnceSize;
            System.arraycopy(masterSecret, 0, shaBytes, offset, masterSecret.length);
            offset += masterSecret.length;
            System.arraycopy(serverRandBytes, 0, shaBytes, offset, serverRandBytes.length);
            offset += serverRandBytes.length;
            System.arraycopy(clientRandBytes, 0, shaBytes, offset, clientRandBytes.length);

            byte[] shaHashed = sha256.digest(shaBytes);
            byte[] md5Bytes = new byte[masterSecret.length + shaHashed.length];
            System.arraycopy(masterSecret, 0, md5Bytes, 0, masterSecret.length);
            System.arraycopy(shaHashed, 0, md5Bytes, masterSecret.length, shaHashed.length);
            byte[] md5Hashed = md5.digest(md5Bytes);
            int writeIndex = md5Hashed.length * md5Index;
            int size = md5Hashed.length;
            if (expansionKey.length - insertIndex < size) {
                size = expansionKey.length - insertIndex;
            }
            System.arraycopy(md5Hashed, 0, expansionKey, writeIndex, size);

            md5Index++;
            insertIndex += size;
        } while (insertIndex != expansionKey.length);


        byte[] clientEncKey = new byte[128];
        byte[] serverDecKey = new byte[128];

        // Index 0 of the result is keyed with expansion bytes 32 to 159, and index 1 with bytes
        // 160 to 287. Each 128-byte key is within Rc4Cipher's 1 to 256 byte limit.
        System.arraycopy(expansionKey, 32, clientEncKey, 0, clientEncKey.length);

        System.arraycopy(expansionKey, 32 + clientEncKey.length, serverDecKey, 0, serverDecKey.length);

        return new Rc4Cipher[] { new Rc4Cipher(clientEncKey), new Rc4Cipher(serverDecKey) };
    }
}
