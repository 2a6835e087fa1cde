package com.example.raccoon.dialogwidget.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import com.example.raccoon.dialogwidget.base.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap decodeSampledFile(String filePath, int rhgn, int rwdn) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int hgn = opts.outHeight;
        int wdn = opts.outWidth;
        int iss = 1;
        if (hgn > rhgn || wdn > rwdn) {
            int hin = Math.round((float) hgn / rhgn);
            int win = Math.round((float) wdn / rwdn);
            iss = hin < win ? hin : win;
        }
        opts.inSampleSize = iss;
        opts.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, opts);
    }


    public static Bitmap decodeSampledBitmap(Bitmap bav, int rhgn, int rwdn) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        byte[] data = toPngBytes(bav);
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int hgn = opts.outHeight;
        int wdn = opts.outWidth;
        int iss = 1;
        if (hgn > rhgn || wdn > rwdn) {
            int hin = Math.round((float) hgn / rhgn);
            int win = Math.round((float) wdn / rwdn);
            iss = hin < win ? hin : win;
        }
        opts.inSampleSize = iss;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    public static String saveToFile(Bitmap bav, String dir, String name) {
        File fle = null;
        FileOutputStream fos = null;
        if (isStorageMounted()) {
            File dfle = new File(dir);
            if (!dfle.exists()) {
                dfle.mkdir();
            }

            fle = new File(dir + File.separator + name);
        } else {
            return null;
        }
        try {
            fos = new FileOutputStream(fle);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        if (fos != null) {
            bav.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        Log.i("BitmapUtils", "saveBitmap: " + fle.getAbsolutePath());
        return fle.getAbsolutePath();


    }

    public static boolean isStorageMounted() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static Bitmap decodeBytes(byte[] bb) {
        return BitmapFactory.decodeByteArray(bb, 0, bb.length);
    }

    public static Bitmap decodeFile(String fpath) {
        return BitmapFactory.decodeFile(fpath);
    }

    public static byte[] toPngBytes(Bitmap bav) {
        if (bav == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bav.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();

        return b;
    }

    public static Bitmap toCircle(Bitmap bav) {
        int width = bav.getWidth();
        int height = bav.getHeight();
        int left, top, right, bottom;
        float roundPx;
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
            roundPx = height / 2;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;
            roundPx = width / 2;
        } else {
            left = 0;
            top = 0;
            right = width;
            bottom = height;
            roundPx = width / 2;
        }

        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(left, top, right, bottom);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bav, rect, rect, paint);
        return output;
    }

    /**
     * 气泡图片着色
     */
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
