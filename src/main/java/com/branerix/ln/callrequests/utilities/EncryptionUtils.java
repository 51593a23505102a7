/*
 * Encrypts a string in hybrid form. A fresh 256-bit AES key and a random 12-byte IV encrypt the
 * text with AES-GCM. The AES key is then encrypted with RSA-OAEP under the built-in public key.
 * The IV, the RSA algorithm name, the encrypted key and the ciphertext are packed into one
 * length-prefixed buffer and returned as Base64 with no line breaks. Any exception is printed and
 * null is returned instead.
 */
package com.branerix.ln.callrequests.utilities;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class EncryptionUtils {

    private static final String RSA_ECB_OAEP_WITH_SHA512 = "RSA/ECB/OAEPwithSHA-512andMGF1Padding";
    private static final String RSA_ECB_OAEP_WITH_SHA1 = "RSA/ECB/OAEPwithSHA-1andMGF1Padding";
    private static final String RSA = "RSA";
    private static final String AES_GCM_NOPADDING = "AES/GCM/NoPadding";
    private static final String AES = "AES";
    private static final String SHA_512 = "SHA-512";
    /**
     * The 128-bit GCM tag is added by doFinal to the end of the ciphertext, so the ciphertext is
     * 16 bytes longer than the plaintext.
     */
    private static final int TAG_LENGTH_BIT = 128;
    private static final int KEY_SIZE = 256;
    /**
     * Twelve bytes is the IV size GCM handles directly, and it fits in the single length byte
     * written first.
     */
    private static final int IV_LENGTH_BYTE = 12;
    private static final int BYTE_SIZE = 1;
    private static final int INT_SIZE = 4;
    private static final String MGF1 = "MGF1";
    /**
     * A Base64 X.509-encoded RSA public key; it is decoded and parsed again on every encrypt call.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtfzyIAz08a/wWQ7vvxWwpRWjGw1ASuF78LrkbOQt3kdprUoReJjMYQMZjBN/HGT3v72wCyZDWokFkZYmXYmChqkqCK1++52Dvhe2iI7gsHFKOlvVS4QwzNKbSm+FOPMbpASiiYFkh4i6D/97CyKNLOqQOHZmR3X2EinpjOg/csGLRHig5Qf8k9Q4KZqZawFYDXw+bJqMnhqwwDx41VthnEyihjecj0laTqpW2Qqrl2Vq8x9Z57K1TYZ3ohTMg0ZKfwbK7iwi++mIUTtCR/PLds7GJSR1kOerjOYwRglfrPLNwZ/S+teNcFYWOKQRHyixEmBrHhU6O8So1zSyDva9cQIDAQAB";

    public static String encrypt(String plainText){
        String encryptedText = null;
        // IV generation
        byte[] iv = new byte[IV_LENGTH_BYTE];
        // A new random IV is drawn on each call, so the same text encrypts to different output
        // every time.
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(iv);
        try {
            // AES Key Generation
            KeyGenerator aesKeyGenerator = KeyGenerator.getInstance(AES);
            aesKeyGenerator.init(KEY_SIZE);
            SecretKey aesKey = aesKeyGenerator.generateKey();

            //Encrypting text using AES Algorithm
            Cipher aesCipher = Cipher.getInstance(AES_GCM_NOPADDING);
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey,
                    new GCMParameterSpec(TAG_LENGTH_BIT, iv));
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] cipherText = aesCipher.doFinal(plainText.getBytes());

            //Encrypting AES Key Following RSA Standard
            X509EncodedKeySpec pubKey = new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT));
            PublicKey publicKey = KeyFactory.getInstance(RSA).generatePublic(pubKey);
            Cipher rsaCipher = Cipher.getInstance(RSA_ECB_OAEP_WITH_SHA512);
            // This spec replaces the defaults implied by the transformation name: the OAEP digest
            // is SHA-512 and the MGF1 digest is SHA-1, and a receiver must use the same pair to
            // unwrap the key.
            OAEPParameterSpec oaepParameterSpec = new OAEPParameterSpec(SHA_512, MGF1,
                    MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParameterSpec);
            byte[] encryptedKey = rsaCipher.doFinal(aesKey.getEncoded());

            //Constructing response: iv length, iv, algorithm name length, algorithm name, key length, key, cipher text
            byte[] algorithmName = rsaCipher.getAlgorithm().getBytes();
            // For a 5-byte plaintext this is 1 + 12 + 1 + 37 + 4 + k + 21, where k is the RSA
            // output size in bytes and 21 is 5 bytes of text plus the 16-byte tag; the sum exactly
            // fills the buffer.
            int length = BYTE_SIZE + IV_LENGTH_BYTE + BYTE_SIZE + algorithmName.length + INT_SIZE + encryptedKey.length + cipherText.length;
            ByteBuffer byteBuffer = ByteBuffer.allocate(length);
            byteBuffer.put((byte) iv.length);
            byteBuffer.put(iv);

            byteBuffer.put((byte) algorithmName.length);
            byteBuffer.put(algorithmName);

            // putInt writes four big-endian bytes, because that is ByteBuffer's default byte
            // order.
            byteBuffer.putInt(encryptedKey.length);
            byteBuffer.put(encryptedKey);

            byteBuffer.put(cipherText);

            return Base64.encodeToString(byteBuffer.array(),Base64.NO_WRAP);
        }catch (Exception e){
            e.printStackTrace();
        }
        return encryptedText;
    }
}
