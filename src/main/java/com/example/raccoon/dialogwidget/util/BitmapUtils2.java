package com.example.raccoon.dialogwidget.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.example.raccoon.dialogwidget.base.App;

/**
 * 气泡图片着色
 */
public class BitmapUtils2 {

    //把图片资源的不透明部分染成color
    public static Bitmap getTintedBitmap(int drawableRes, String color) {
        Bitmap source = BitmapFactory.decodeResource(App.getContext().getResources(), drawableRes);
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }
}
