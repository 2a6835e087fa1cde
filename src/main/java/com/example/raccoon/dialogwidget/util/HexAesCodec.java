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

    public static byte[] encrypt(String m) {
        return runCipher(Cipher.ENCRYPT_MODE, m);

    }


    public static byte[] decrypt(byte[] byeArray) {
        return runCipher(Cipher.DECRYPT_MODE, byeArray);
    }

    public static String encryptToHex(String cc) {
        byte encrypted[] = HexAesCodec.encrypt(cc);
        return HexAesCodec.toHex(encrypted);
    }

    public static byte[] decodeHex(String hex) {
        return HexAesCodec.hexToBytes(hex);
    }

    public static String decryptFromHex(String hex) {
        byte[] byeray = HexAesCodec.decrypt(HexAesCodec.decodeHex(hex));
        try {
            return new String(byeray, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static byte[] runCipher(int mode, String m) {

        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            int opmode2 = mode == Cipher.ENCRYPT_MODE ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            cipher.init(opmode2, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
            byte[] result = cipher.doFinal(m.getBytes("utf-8"));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] runCipher(int mode, byte[] m) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            int opmode2 = mode == Cipher.ENCRYPT_MODE ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            cipher.init(opmode2, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
            byte[] result = cipher.doFinal(m);
            return result;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String toHex(byte[] m) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < m.length; i++) {
            String hex = Integer.toHexString(m[i] & 0xFF);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            buf.append(hex.toUpperCase());
        }
        return buf.toString();
    }

    public static byte[] hexToBytes(String m) {
        if (m.length() < 1) return null;
        byte[] bt = new byte[m.length() / 2];
        for (int i = 0; i < m.length() / 2; i++) {
            int high = Integer.parseInt(m.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(m.substring(i * 2 + 1, i * 2 + 2), 16);
            bt[i] = (byte) (high * 16 + low);
        }
        return bt;

    }

}
