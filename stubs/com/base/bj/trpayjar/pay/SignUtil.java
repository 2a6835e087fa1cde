// Stand-in for the pay SDK's request signing. The real secret and scheme are unknown, so "sign" is
// only an MD5 digest of "time": a gateway that checks signatures will refuse it.
package com.base.bj.trpayjar.pay;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

class SignUtil {

    static Map<String, String> getSignMap() {
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> signMap = new HashMap<>();
        signMap.put("time", time);
        signMap.put("sign", md5(time));
        return signMap;
    }

    /** The same pair as getSignMap(), as "time=..&sign=..". */
    static String getSignedParams() {
        Map<String, String> signMap = getSignMap();
        return "time=" + signMap.get("time") + "&sign=" + signMap.get("sign");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
