package com.example.raccoon.dialogwidget.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把接口返回中的\\uXXXX转义还原为字符，便于日志阅读；引号、反斜杠和控制字符保持转义，结果仍是合法的json
 */
public class ResponseDecoder {
    /**
     * Matches a backslash, "u" and exactly four hex digits.
     */
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    public static String decode(String response) {
        if (response == null) {
            return null;
        }
        Matcher matcher = UNICODE.matcher(response);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // 前面有奇数个反斜杠时，这里的\\u本身是被转义的文字，不还原
            int slashes = 0;
            for (int i = matcher.start() - 1; i >= 0 && response.charAt(i) == '\\'; i--) {
                slashes++;
            }
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            if (slashes % 2 == 1 || c < 0x20 || c == '"' || c == '\\') {
                // quoteReplacement stops appendReplacement from reading "$" or "\" in the text as
                // group references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));
            } else {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
