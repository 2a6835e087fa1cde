/*
 * A view that scales a bitmap to fit inside padded bounds, draws a rectangular selection over it
 * with four edge handles, and lets touches move or resize that selection. getCropBitmap then maps
 * the selection back to bitmap pixels and returns that region. onDraw computes cropRect (the drawn
 * image bounds) and the first displayRect (the selection) on the first draw after a bitmap is set,
 * and it recomputes the handle positions on every draw. onTouchEvent relies on those values, so
 * touches act only after a draw. setBitmap clears cropRect so that the next draw rebuilds both
 * rectangles.
 */
package com.example.raccoon.dialogwidget.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.raccoon.dialogwidget.util.ScreenUtils;

public class CropWidget extends View{

    private Bitmap bitmap = null;

    private Paint paint = null;

    /**
     * Screen bounds of the scaled image, or null until the first draw after setBitmap. It limits
     * moves and resizes, and getCropBitmap uses it to map the selection back to pixels.
     */
    private RectF cropRect = null;

    private RectF displayRect = new RectF();

    /**
     * Index 0 is the left edge midpoint, 1 the top, 2 the right and 3 the bottom; onDraw sets them
     * from displayRect.
     */
    private PointF[] handles = null;

    private PointF lastTouch = new PointF();

    private float padding = 0.0f;

    private float handleRadius = 0.0f;

    /**
     * Set to -1 when no handle is grabbed, otherwise the index into handles.
     */
    private int activeHandle = -1;

    /**
     * Height divided by width, as onDraw and the resize branches use it: bottom = top + width *
     * aspectRatio.
     */
    private float aspectRatio = 1.0f;

    private boolean dragging = false;

    private boolean keepAspect = false;

    /**
     * getCropBitmap scales the output when the source bitmap is taller than this value.
     */
    private int maxHeight = 0;


    public CropWidget(Context context) {
        super(context);
        init();
    }

    public CropWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        padding = ScreenUtils.dpToPx(24.0f, getResources());
        handleRadius = ScreenUtils.dpToPx(8.0f, getResources());
        handles = new PointF[4];
        for (int i=0; i<4; i++) {
            handles[i] = new PointF();
        }

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dpToPx(2.0f, getResources()));
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // draw background
        int bgColor = 0x30000000;
        canvas.drawColor(bgColor);

        if (bitmap == null) {
            return;
        }

        // Calculate the scaled rectangle.

        float w = bitmap.getWidth();
        float h = bitmap.getHeight();

        float maxw = getWidth()-2*padding;
        float maxh = getHeight()-2*padding;

        float scalex = maxw/w;
        float scaley = maxh/h;
        // The smaller factor makes the whole image fit. For example, a 1000x500 bitmap in an
        // 800x800 area gives scalex 0.8 and scaley 1.6, so the scale is 0.8. The image is drawn at
        // 800x400, and y = (800-400)/2 = 200 centres it.
        float scale = scalex < scaley ? scalex : scaley;

        // Scale the bitmap, and center inside the given rect
        Matrix m = new Matrix();
        m.preScale(scale, scale);
        float x = (maxw-(w*scale))/2;
        float y = (maxh-(h*scale))/2;
        // The scale is applied before this translation, so padding and centring offsets are in
        // view pixels.
        m.postTranslate(padding + x, padding + y);
        canvas.drawBitmap(bitmap, m, paint);

        // Do the same to calculate the starting drag area
        if (cropRect == null) {
            cropRect = new RectF(padding + x, padding + y, padding + x + (w*scale), padding + y + (h*scale));
            displayRect.left = cropRect.left;
            displayRect.top = cropRect.top;
            // With aspectRatio 1 and an 800x400 image, 400/800 = 0.5 is not greater than 1. The
            // else branch then keeps the full height and sets right = left + 400, which gives a
            // 400x400 selection anchored top-left. This initial ratio is applied even when
            // keepAspect is false.
            if (cropRect.height() / cropRect.width() > aspectRatio) {
                displayRect.right = cropRect.right;
                // Keep aspect ratio
                displayRect.bottom = cropRect.top + cropRect.width() * aspectRatio;
            } else {
                displayRect.bottom = cropRect.bottom;
                // Keep aspect ratio
                displayRect.right = cropRect.left + cropRect.height() / aspectRatio;
            }
        }

        // The previous draw left the paint in FILL mode for the handles, and drawBitmap shares
        // this paint, so the stroke style is reset before the rectangle is drawn.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(displayRect, paint);

        // Draw the edge handles
        handles[0].set(displayRect.left, (displayRect.bottom+displayRect.top)/2);
        handles[1].set((displayRect.left+displayRect.right)/2, displayRect.top);
        handles[2].set(displayRect.right, (displayRect.top+displayRect.bottom)/2);
        handles[3].set((displayRect.left+displayRect.right)/2, displayRect.bottom);
        paint.setStyle(Paint.Style.FILL);
        for (int i=0; i<handles.length; i++) {
            canvas.drawCircle(handles[i].x, handles[i].y, handleRadius, paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouch.set(x, y);
            this.dragging = false;
            this.activeHandle = -1;
            // Without image bounds (no bitmap drawn yet, or a file that failed to decode) there is
            // no selection to move or resize, whatever the handles kept from an earlier draw.
            if (cropRect == null) {
                return true;
            }
            // See if they're trying to move a handle
            for (int i=0; i<handles.length; i++) {
                double dist = Math.hypot(x-handles[i].x, y-handles[i].y);
                // The touch target is twice the drawn handle radius. The first handle within range
                // wins.
                if (dist <= 2*handleRadius) {
                    this.activeHandle = i;
                    break;
                }
            }
            // A handle hit takes priority, so touching a handle that lies on the selection edge
            // resizes instead of dragging.
            if (this.activeHandle == -1) {
                // They're not resizing, see if they're trying to move (drag) the crop area
                if (ScreenUtils.isTouchInRect(displayRect, event)) {
                    this.dragging = true;
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (this.dragging) {
                // see how far they've moved
                // bound it and move the box
                RectF tempRect = new RectF(displayRect);
                tempRect.left += x - lastTouch.x;
                tempRect.top += y - lastTouch.y;
                tempRect.right += x - lastTouch.x;
                tempRect.bottom += y - lastTouch.y;
                // lastTouch advances only when dragging. Resizing uses the absolute touch point
                // instead of a delta.
                lastTouch.set(x, y);

                // Bounds checking
                if (tempRect.left < cropRect.left) {
                    tempRect.right += cropRect.left - tempRect.left;
                    tempRect.left = cropRect.left;
                }

                if (tempRect.top < cropRect.top) {
                    tempRect.bottom += cropRect.top - tempRect.top;
                    tempRect.top = cropRect.top;
                }

                if (tempRect.right > cropRect.right) {
                    tempRect.left += cropRect.right - tempRect.right;
                    tempRect.right = cropRect.right;
                }

                if (tempRect.bottom > cropRect.bottom) {
                    tempRect.top += cropRect.bottom - tempRect.bottom;
                    tempRect.bottom = cropRect.bottom;
                }

                displayRect.set(tempRect);
                invalidate();
                return true;
            } else if (this.activeHandle < 0) {
                // A move with no drag and no handle is consumed without a redraw.
                return true;
            } else {
                // Clamp the touch point to the image bounds
                if (x < cropRect.left) {
                    x = cropRect.left;
                }
                if (x > cropRect.right) {
                    x = cropRect.right;
                }
                if (y < cropRect.top) {
                    y = cropRect.top;
                }
                if (y > cropRect.bottom) {
                    y = cropRect.bottom;
                }
                RectF tempRect = new RectF(displayRect);
                if (this.activeHandle == 0) {
                    // left
                    tempRect.left = x;
                    // With keepAspect on, the dragged left edge changes the width and the bottom
                    // is recomputed from it. The derived edge can leave the image, which is what
                    // the check below catches.
                    if (keepAspect) {
                        tempRect.bottom = tempRect.top + tempRect.width() * aspectRatio;
                    }
                } else if (this.activeHandle == 1) {
                    // top
                    tempRect.top = y;
                    if (keepAspect) {
                        tempRect.right = tempRect.left + tempRect.height() / aspectRatio;
                    }
                } else if (this.activeHandle == 2) {
                    // right
                    tempRect.right = x;
                    if (keepAspect) {
                        tempRect.bottom = tempRect.top + tempRect.width() * aspectRatio;
                    }
                } else if (this.activeHandle == 3) {
                    // bottom
                    tempRect.bottom = y;
                    if (keepAspect) {
                        tempRect.right = tempRect.left + tempRect.height() / aspectRatio;
                    }
                }
                // Just don't resize it if it's too small
                if (tempRect.width() > 6*handleRadius && tempRect.height() > 6*handleRadius) {
                    // Only bottom and right are checked, because left and top come from a clamped
                    // touch point or stay as they were. The aspect-derived bottom or right edge,
                    // however, can overshoot the image.
                    if (tempRect.bottom <= cropRect.bottom && tempRect.right <= cropRect.right) {
                        displayRect.set(tempRect);
                    }
                }
            }
        }
        postInvalidate();
        return true;
    }

    /**
     * Precondition: a bitmap is set and at least one draw has filled cropRect. Each value is the
     * selection offset relative to cropRect, scaled to bitmap pixels and truncated to int. For
     * example, with cropRect 800 px wide over a 1000 px bitmap, a left offset of 100 gives
     * 100/800*1000 = 125.
     */
    public Bitmap getCropBitmap() {
        Matrix mtx = new Matrix();
        if (bitmap.getHeight() > maxHeight) {
            float scale = (float) maxHeight / bitmap.getHeight();
            mtx.preScale(scale, scale);
        }
        // Given the starting bitmap and the displayRect, create a new bitmap
        return Bitmap.createBitmap(bitmap,
                (int) ((displayRect.left-cropRect.left)/cropRect.width()*bitmap.getWidth()),
                (int) ((displayRect.top-cropRect.top)/cropRect.height()*bitmap.getHeight()),
                (int) (displayRect.width()/cropRect.width()*bitmap.getWidth()),
                (int) (displayRect.height()/cropRect.height()*bitmap.getHeight()),
                mtx, true);
    }

    public void setBitmap(String path) {
        // If decoding fails, bitmap is null, so onDraw draws only the background and touches find
        // no cropRect.
        bitmap = BitmapFactory.decodeFile(path);
        cropRect = null;
        postInvalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        cropRect = null;
        postInvalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    /**
     * This also turns keepAspect on. The ratio shapes the initial selection only if it is set
     * before the next draw rebuilds cropRect; later calls affect only subsequent resizes.
     */
    public void setAspectRatio(float rate) {
        this.aspectRatio = rate;
        this.keepAspect = true;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

}
