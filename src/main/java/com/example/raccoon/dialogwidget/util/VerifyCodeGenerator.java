/*
 * Draws a four-character captcha onto a 200×70 bitmap and keeps its text in one shared instance,
 * so getCode returns the code from the latest createBitmap call. The character set leaves out
 * look-alikes such as 0, 1, O, I, l, i and o.
 */
package com.example.raccoon.dialogwidget.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 登录用的图片验证码
 */
public class VerifyCodeGenerator {
    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int WIDTH = 200;
    private static final int HEIGHT = 70;
    private static final int LENGTH = 4;

    private static final VerifyCodeGenerator instance = new VerifyCodeGenerator();

    private final Random random = new Random();
    /**
     * Stays empty until the first call to createBitmap.
     */
    private String code = "";

    public static VerifyCodeGenerator getInstance() {
        return instance;
    }

    //生成新的验证码并画出，之后getCode()返回它
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        // The code is stored before drawing, and each call replaces the previous one.
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(44);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            // Keeping each channel below 150 makes the letters darker than the light grey
            // background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Characters sit 45 px apart starting at x = 20, so the fourth begins at 155, and each
            // baseline falls randomly between 45 and 54.
            canvas.drawText(String.valueOf(code.charAt(i)), 20 + i * 45, 50 + random.nextInt(10) - 5, paint);
        }
        // Four random lines, with endpoints anywhere in the bitmap and channels up to 199, cross
        // the text as noise.
        for (int i = 0; i < 4; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }
}
