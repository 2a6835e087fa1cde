/*
 * Loads, scales, saves and reshapes Android bitmaps. The two sampled decoders first read only the
 * image bounds, choose a subsampling factor from the requested size, then decode again at that
 * factor. The other methods convert between bitmaps, PNG bytes and files, cut a bitmap to a
 * circle, or tint a drawable resource with one colour.
 */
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

    /**
     * The height comes before the width in the arguments. The factor is the smaller of the rounded
     * height and width ratios, so the image is not shrunk far below the request on either side.
     * For example, a file 2000 high and 3000 wide with a 1000 by 1000 request gives ratios 2 and 3
     * and decodes at factor 2. Images already within bounds decode at factor 1.
     */
    public static Bitmap decodeSampledFile(String filePath, int reqHeight, int reqWidth) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outHeight and outWidth without allocating
        // pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, opts);
    }


    public static Bitmap decodeSampledBitmap(Bitmap bitmap, int reqHeight, int reqWidth) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The bitmap is re-encoded to PNG so BitmapFactory can measure and resample it the same
        // way as a file; the same bytes feed both passes.
        byte[] data = toPngBytes(bitmap);
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * Returns the saved file's absolute path, or null when external storage is not mounted or the
     * file cannot be opened. mkdir creates only the last folder level, so the parent of dir must
     * already exist. The image is always written as PNG, whatever the extension in name.
     */
    public static String saveToFile(Bitmap bitmap, String dir, String name) {
        File file = null;
        FileOutputStream fos = null;
        if (isStorageMounted()) {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }

            file = new File(dir + File.separator + name);
        } else {
            return null;
        }
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        if (fos != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        Log.i("BitmapUtils", "saveBitmap: " + file.getAbsolutePath());
        return file.getAbsolutePath();


    }

    public static boolean isStorageMounted() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static Bitmap decodeBytes(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decodeFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Null input gives null; otherwise the whole bitmap comes back as PNG bytes.
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * The output keeps the input's size; only the largest centred circle of the source stays
     * visible and the rest is transparent. For a bitmap 200 wide and 100 high, the square is left
     * 50, top 0, right 150, bottom 100, with radius 50, so the rounded rectangle becomes a full
     * circle.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left, top, right, bottom;
        float roundPx;
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
            // The radius comes from integer division, so an odd side such as 101 gives 50.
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
        // The canvas starts fully transparent so that everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the grey circle was drawn, and the grey itself is
        // replaced by them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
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
        // SRC_IN with a colour filter replaces every pixel's colour with the given one but keeps
        // its alpha, so the shape and its soft edges survive. The string must be a form
        // Color.parseColor accepts, such as "#RRGGBB", or it throws.
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }

}
