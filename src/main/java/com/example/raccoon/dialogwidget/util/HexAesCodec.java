/*
 * Encrypts strings with AES in CFB mode under a fixed key and IV, and converts between bytes and
 * uppercase hex so the results can be stored as text. encryptToHex and decryptFromHex form the
 * round trip: UTF-8 text to ciphertext to hex, and back again. The cipher helpers return null
 * instead of throwing when the cipher fails.
 */
package com.example.raccoon.dialogwidget.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HexAesCodec {
    //AES-128的密钥和向量，各16字节
    private static final String KEY = "dw-bubble-key-16";
    private static final String IV = "dw-bubble-iv-016";

    public static byte[] encrypt(String text) {
        return runCipher(Cipher.ENCRYPT_MODE, text);

    }


    public static byte[] decrypt(byte[] bytes) {
        return runCipher(Cipher.DECRYPT_MODE, bytes);
    }

    public static String encryptToHex(String text) {
        byte encrypted[] = HexAesCodec.encrypt(text);
        return HexAesCodec.toHex(encrypted);
    }

    public static byte[] decodeHex(String hex) {
        return HexAesCodec.hexToBytes(hex);
    }

    public static String decryptFromHex(String hex) {
        byte[] decrypted = HexAesCodec.decrypt(HexAesCodec.decodeHex(hex));
        try {
            return new String(decrypted, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static byte[] runCipher(int mode, String text) {

        try {
            // CFB works as a stream mode, so NoPadding accepts any length and the ciphertext has
            // as many bytes as the UTF-8 input. Every call reuses the same key and IV, so equal
            // inputs always give equal output.
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
            return cipher.doFinal(text.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] runCipher(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
            return cipher.doFinal(bytes);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String toHex(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes 255, "ff", then
            // "FF". Single digits get a leading zero, so 10 becomes "0A".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            buf.append(hex.toUpperCase());
        }
        return buf.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // An empty string gives null, and with an odd length the last digit is dropped because the
        // byte count is hex.length() / 2.
        if (hex.length() < 1) return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
            // Each pair is high*16+low: "FF" is 255, which the cast stores as -1. Lower-case and
            // upper-case digits both parse.
            bytes[i] = (byte) (high * 16 + low);
        }
        return bytes;

    }

}
