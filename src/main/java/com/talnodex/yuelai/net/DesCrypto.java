/*
 * Encrypts and decrypts strings for network use, either with single DES in CBC mode or with Triple
 * DES in ECB mode, both using PKCS5 padding. Encryption turns text into cipher bytes and
 * Base64-encodes them. Decryption Base64-decodes and reverses the cipher, so each encrypt method
 * pairs with the decrypt method of the same algorithm and mode. Keys and IVs are built afresh from
 * string literals on every call, so calls share no state.
 */
package com.talnodex.yuelai.net;

import codec.base64.Base64Decoder;
import codec.base64.Base64Encoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCrypto {
    public static String decryptDes(String cipherText) throws Exception {
        Base64Decoder base64Coder = new Base64Decoder();
        byte[] outRaw = base64Coder.decode(cipherText);
        DESKeySpec dks = new DESKeySpec("".getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        IvParameterSpec iv = new IvParameterSpec("".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] utf8 = cipher.doFinal(outRaw);
        // Decoded with the platform default charset, not explicitly as UTF-8.
        return new String(utf8);
    }

    public static String decryptDesEde(String cipherText) throws Exception {
        Base64Decoder base64Coder = new Base64Decoder();
        byte[] outRaw = base64Coder.decode(cipherText);
        DESedeKeySpec dks = new DESedeKeySpec("".getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey key = keyFactory.generateSecret(dks);
        // ECB mode takes no IV, unlike the CBC methods, so init gets only the key.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] utf8 = cipher.doFinal(outRaw);
        return new String(utf8);
    }

    public static String encryptDes(String plainText) throws Exception {
        DESKeySpec dks = new DESKeySpec("".getBytes("UTF-8"));

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);

        IvParameterSpec iv = new IvParameterSpec("".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        // The plaintext is encoded as UTF-8 before encryption.
        byte[] encrypted = cipher.doFinal((plainText.getBytes("UTF-8")));
        Base64Encoder encoder = new Base64Encoder();
        return encoder.encode(encrypted);
    }

    public static String encryptDesEde(String plainText) throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec("".getBytes("UTF-8"));

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey key = keyFactory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        // Uses the platform default charset here, where encryptDes uses UTF-8.
        byte[] encrypted = cipher.doFinal((plainText.getBytes()));
        Base64Encoder encoder = new Base64Encoder();
        // Carriage returns and line feeds the encoder may insert are removed, so the result is a
        // single line.
        return encoder.encode(encrypted).replaceAll("\r", "").replaceAll("\n", "");
    }


}
