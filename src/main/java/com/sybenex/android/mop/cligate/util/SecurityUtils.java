/*
 * Builds the session ciphers. It RSA-encrypts data with a public key decoded from a
 * length-prefixed Base64 blob, and derives two RC4 keys from a pre-master secret and both sides'
 * Base64 random values. Key derivation runs the same hash chain twice: the first pass fills a
 * 48-byte master secret, and the second fills a 288-byte block from which inKey and outKey are
 * cut.
 */
package com.sybenex.android.mop.cligate.util;

import android.util.Base64;

import com.sybenex.android.mop.cligate.secure.RC4;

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

public class SecurityUtils {
	
	/**
	 * 클라이언트 랜덤, 서버 랜덤, 세션 키를 이용하여 RC4암호화를 위한 키를 생성.
	 * @param clientRand Base64 client random
	 * @param serverRand Base64 server random
	 * @param preMasterBytes pre-master secret
	 * @return RC4 pair built from the derived key material
	 */
	public static RC4[] createRc4EncryptKey(String clientRand, String serverRand, byte[] preMasterBytes) {
		// Null inputs fail at once with the parameter name; randoms that are not valid Base64 fail
		// later inside Base64.decode.
		if (serverRand == null) {
			throw new IllegalArgumentException("serverRand");
		}
		if (clientRand == null) {
			throw new IllegalArgumentException("clientRand");
		}
		if (preMasterBytes == null) {
			throw new IllegalArgumentException("preMasterBytes");
		}

		byte[] master = new byte[48];
		// sizes aliases master, so the loop below writes straight into master; it is repointed to
		// the 288-byte block for the second pass.
		byte[] sizes = master;

		byte[] rgbRemoteRandom = Base64.decode(serverRand.getBytes(), Base64.NO_WRAP);
		byte[] rgbLocalRandom = Base64.decode(clientRand.getBytes(), Base64.NO_WRAP);

		MessageDigest sha256 = null, md5 = null;

		try {
			sha256 = MessageDigest.getInstance("SHA-256");
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		int count = 0;

		// sha256 and md5
		int Si = 0;
		do {
			int i = 0;
			int size = i + preMasterBytes.length + rgbRemoteRandom.length + rgbLocalRandom.length;

			// data holds a prefix of Si % 26 + 1 identical bytes, then the secret and both
			// randoms. The extra Si + 1 slots equal that prefix length only while Si stays below
			// 26, and both loops stay under that limit with at most 3 and 18 rounds.
			byte[] data = new byte[size + Si + 1];

			for (i = 0; i < (1 + (Si % 26)); i++) {
				// Each round uses a longer prefix with a different byte value: round 0 writes one
				// byte of 66, and round 1 writes two bytes of 67.
				data[i] = (byte) (65 + (1 + (Si % 26)));
			}

			// The first pass uses the order pre-master, client random, server random; the second
			// pass uses master, server random, client random.
			System.arraycopy(preMasterBytes, 0, data, i, preMasterBytes.length);
			i += preMasterBytes.length;
			System.arraycopy(rgbLocalRandom, 0, data, i, rgbLocalRandom.length);
			i += rgbLocalRandom.length;
			System.arraycopy(rgbRemoteRandom, 0, data, i, rgbRemoteRandom.length);

			byte[] hash;
			byte[] hash2;

			byte[] temp = sha256.digest(data);
			hash = temp;

			byte[] hashSecret = new byte[preMasterBytes.length + hash.length];
			System.arraycopy(preMasterBytes, 0, hashSecret, 0, preMasterBytes.length);
			System.arraycopy(hash, 0, hashSecret, preMasterBytes.length, hash.length);
			hash = hashSecret;
			hashSecret = null;

			// Each round yields 16 bytes, the MD5 of the secret followed by the SHA-256 of data;
			// 48 bytes therefore take 3 rounds, written at offsets 0, 16 and 32.
			hash2 = md5.digest(hash);
			hash = null;
			int pos = Si * hash2.length;
			int rem = sizes.length - count;
			int len = hash2.length;

			// Clipping to the remaining space keeps the last copy inside the array; because 48 and
			// 288 are both multiples of 16, it never shortens a copy.
			if (rem < len) {
				len = rem;
			}

			System.arraycopy(hash2, 0, sizes, pos, len);
			count += len;
			Si++;

		} while (count != sizes.length);

		byte[] encf = new byte[288];
		sizes = encf;

		count = 0;

		// sha256 and md5
		Si = 0;
		do {
			int i = 0;
			int size = i + master.length + rgbLocalRandom.length + rgbRemoteRandom.length;

			byte[] data = new byte[size + Si + 1];

			for (i = 0; i < (1 + (Si % 26)); i++) {
				data[i] = (byte) (65 + (1 + (Si % 26)));
			}

			System.arraycopy(master, 0, data, i, master.length);
			i += master.length;
			System.arraycopy(rgbRemoteRandom, 0, data, i, rgbRemoteRandom.length);
			i += rgbRemoteRandom.length;
			System.arraycopy(rgbLocalRandom, 0, data, i, rgbLocalRandom.length);

			byte[] hash;
			byte[] hash2;

			sha256.reset();
			byte[] temp = sha256.digest(data);
			hash = temp;

			byte[] hashSecret = new byte[master.length + hash.length];
			System.arraycopy(master, 0, hashSecret, 0, master.length);
			System.arraycopy(hash, 0, hashSecret, master.length, hash.length);
			hash = hashSecret;
			hashSecret = null;

			md5.reset();
			hash2 = md5.digest(hash);
			hash = null;
			int pos = Si * hash2.length;
			int rem = sizes.length - count;
			int len = hash2.length;

			if (rem < len) {
				len = rem;
			}

			System.arraycopy(hash2, 0, sizes, pos, len);
			count += len;
			Si++;

		} while (count != sizes.length);

		byte[] inKey = new byte[128];
		byte[] outKey = new byte[128];

		// inKey is bytes 32 to 159 of the 288-byte block and outKey is bytes 160 to 287; the
		// returned array holds their RC4 instances in that order.
		System.arraycopy(sizes, 32, inKey, 0, inKey.length);
		System.arraycopy(sizes, 32 + inKey.length, outKey, 0, outKey.length);

		return new RC4[] { new RC4(inKey), new RC4(outKey) };

	}

	/**
	 * RSA암호화 수행.
	 * @param key public key
	 * @param data plain data
	 * @return encrypted data, or null on failure
	 */
	public static byte[] encryptRsa(PublicKey key, byte[] data) {
		byte[] output = null;

		try {
			// Create RSA Cipher
			Cipher cipher = Cipher.getInstance("RSA");
			
			// Init cipher
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);

			// Encrypt data
			output = cipher.doFinal(data);
		} catch (Exception e) {
			// Any failure, from a missing algorithm to data too long for the key, is printed and
			// reported as a null result.
			e.printStackTrace();
		}

		return output;
	}

	/**
	 * RSA방식의 Base64형태의 key명시를 이용하여 key생성.
	 * @param pubkeyBase64 Base64 encoded key blob
	 * @return RSA public key
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static PublicKey reversePublicKey(String pubkeyBase64) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		// The blob holds a 4-byte little-endian exponent length, the exponent bytes, a 4-byte
		// little-endian modulus length and the modulus bytes, with both numbers stored least
		// significant byte first.
		byte[] pubkeyData = Base64.decode(pubkeyBase64, Base64.NO_WRAP);
		
		// extract exp len, byte[4]
		// extract exp, byte[explen]
		// extract mod len, byte[4]
		// extract mod, byte[modlen]
		ByteArrayInputStream bais = new ByteArrayInputStream(pubkeyData);
		DataInputStream in = new DataInputStream(bais);
		
		byte[] expLenBytes = new byte[4];
		in.read(expLenBytes);
		int expLen = ByteUtils.getUnsignedInt32(expLenBytes);
		
		byte[] exponentLs = new byte[expLen];
		in.read(exponentLs);

		byte[] modLenBytes = new byte[4];
		in.read(modLenBytes);
		int modLen = ByteUtils.getUnsignedInt32(modLenBytes);
		
		byte[] modulusLs = new byte[modLen];
		in.read(modulusLs);

		KeyFactory keyFactory = KeyFactory.getInstance("RSA");

		// Reversing gives the big-endian order that BigInteger expects: a stored {0x03, 0x00}
		// becomes {0x00, 0x03}, exponent 3. Signum 1 stops a set top bit from making the value
		// negative.
		byte[] exponent = ByteUtils.swap(exponentLs);
		byte[] modulus = ByteUtils.swap(modulusLs);

		RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent));
		return keyFactory.generatePublic(pubKeySpec);
	}	
	
}
