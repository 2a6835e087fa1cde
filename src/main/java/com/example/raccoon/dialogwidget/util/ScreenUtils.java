/*
 * Small helpers for display measurements: the status bar height, the screen size in pixels,
 * dp-to-pixel conversion and a hit test of a touch against a rectangle.
 */
package com.example.raccoon.dialogwidget.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's "status_bar_height" dimen by name and returns 0 when it is not
        // found.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    //屏幕宽高，单位px，键为"width"和"height"
    public static Map<String, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Map<String, Integer> size = new HashMap<>();
        size.put("width", metrics.widthPixels);
        // These pixel sizes follow the current orientation, so width and height swap on rotation.
        size.put("height", metrics.heightPixels);
        return size;
    }

    public static float dpToPx(float dp, Resources resources) {
        // Multiplies by the display density, so 16dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static boolean isTouchInRect(RectF rect, MotionEvent event) {
        // getX and getY are relative to the view that received the event, so rect must use that
        // view's coordinates.
        return rect.contains(event.getX(), event.getY());
    }
}
