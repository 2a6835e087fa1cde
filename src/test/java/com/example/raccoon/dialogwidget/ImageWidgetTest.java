/*
 * Drives the image widget through Robolectric. One test places the widget, picks a picture through
 * its config screen, saves with each scale type and checks which ImageView the widget shows.
 * Another builds the folder screen over a media provider subclass that records the last cursor it
 * returned, and checks that the folder screen closes that cursor once its list adapter is set. A
 * third gives the crop screen a path with no image, drags on the crop view, and expects the
 * failure toast.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.ui.activity.CropActivity;
import com.example.raccoon.dialogwidget.ui.activity.FolderActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.ImageConfigActivity;
import com.example.raccoon.dialogwidget.util.FileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageWidgetTest {

    @Test
    public void pictureCroppedInTheChainShowsInEitherScaleType() throws Exception {
        // The gallery must hold a picture before the config screen's chooser runs, and the red
        // fill lets the centre pixel prove that this picture reached the widget.
        Gallery.addPicture("Pictures", "red.png", Color.RED);
        int id = WidgetHost.place(ImageWidget.class);
        // An unconfigured image widget shows only its placeholder text view.
        assertEquals(View.VISIBLE, WidgetHost.view(id).findViewById(R.id.init_tv).getVisibility());

        ImageConfigActivity screen = Screens.config(id, ImageConfigActivity.class);
        screen.findViewById(R.id.choose_btn).performClick();
        // The picked picture is expected at the path FileStore gives for this widget id, so each
        // widget keeps its own copy. The fit_xy radio button is checked right after this, before
        // the first save.
        assertEquals(FileStore.getFilePath(id), Gallery.pick(screen));
        ((RadioGroup) screen.findViewById(R.id.scale_type_rg)).check(R.id.fit_xy_rb);
        Screens.save(screen);

        // The widget is re-read after the save, because saving re-renders it.
        View widget = WidgetHost.view(id);
        assertEquals(View.GONE, widget.findViewById(R.id.init_tv).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.center_inside_img).getVisibility());
        // The picture is taken from the fit_xy view's drawable, and it must be 200 pixels high
        // whatever size the red source picture had.
        Bitmap picture = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.fit_xy_img)).getDrawable()).getBitmap();
        assertEquals(200, picture.getHeight());
        assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));

        ((RadioGroup) screen.findViewById(R.id.scale_type_rg)).check(R.id.center_inside_rb);
        // The same config screen is saved again with center_inside checked, which swaps which of
        // the two image views is visible while the stored picture stays the same.
        Screens.save(screen);

        widget = WidgetHost.view(id);
        assertEquals(View.GONE, widget.findViewById(R.id.fit_xy_img).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.center_inside_img).getVisibility());
        assertEquals(200, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.center_inside_img)).getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void folderScreenClosesItsImageQuery() {
        // Registering Media under MediaStore's authority sends the folder screen's query through
        // the subclass, so the test can reach the cursor it returned.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        ListView dirs = folder.findViewById(R.id.dir_list_view);
        // The adapter is set only after the image query has run, so waiting for it orders the
        // closed check after the query.
        Await.until(() -> dirs.getAdapter() != null);
        assertTrue(Media.last.isClosed());
    }

    /** No image bounds, as for a picture that fails to decode: a drag from the corner where the handles start. */
    @Test
    public void cropScreenWithoutImageBoundsTakesADragAndSaysCropFailed() {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CropActivity.class).putExtra("pic_path_key", "/sdcard/Pictures/gone.png")).setup().get();
        View cropWidget = crop.findViewById(R.id.crop_widget);
        // A down at (1,1) followed ten milliseconds later by a move to (40,40) makes a drag from
        // the corner where the handles start.
        cropWidget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cropWidget.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 40, 0));
        crop.findViewById(R.id.ok_btn).performClick();
        // The failure toast appears asynchronously, so the test polls for its text rather than
        // reading it once.
        Await.until(() -> "剪切失败!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** MediaStore's image table that keeps the last cursor it handed out. */
    public static class Media extends Gallery.Media {
        /**
         * Static, so the test can read it without a handle on the provider instance. Each query
         * overwrites it, so it holds only the latest cursor.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return last = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }
}
