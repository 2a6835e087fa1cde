/*
 * addPicture writes a real PNG under external storage and records it in a ContentProvider
 * registered under the MediaStore authority, where the app's picture screens can query it. pick
 * follows each Intent a screen has started into the next activity, built with that Intent, and
 * taps through the folder, picture and crop screens. It then passes each finished activity's
 * result code and Intent to its parent, innermost first, so each parent's result handling can run
 * before its own result is read.
 */
package com.example.raccoon.dialogwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's pictures for tests: a one-colour PNG written to external storage and listed in
 * MediaStore as the media scanner would, and a user who picks it through the app's picture chain
 * (FolderActivity, PictureActivity, CropActivity) for the config screen that opened it.
 */
public final class Gallery {
    private Gallery() {
    }

    /** Writes a 300x200 PNG of one colour under external storage and inserts its MediaStore row. */
    public static String addPicture(String dir, String name, int color) throws Exception {
        // Marks storage as mounted so the app treats external storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each call registers a new Media provider, and both the insert below and the app's
        // queries go through the content resolver to that authority.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // The mkdirs result is ignored; a folder that already exists is fine.
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // One colour fills the whole 300x200 bitmap.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getAbsolutePath();
    }

    /**
     * The screen has just opened the picture chain: taps the first folder, the first picture and
     * "完成" on the crop screen, and hands each result back down to the screen. Returns the path the
     * chain handed back ("head_img_key").
     */
    public static String pick(Activity screen) {
        Activity folder = open(screen);
        ListView dirs = folder.findViewById(R.id.dir_list_view);
        // The folder list loads async; the wait ends once it has at least one entry.
        Await.until(() -> dirs.getAdapter() != null && dirs.getAdapter().getCount() > 0);
        // The row view is built from the adapter and clicked directly, so a click listener set on
        // the row runs.
        dirs.getAdapter().getView(0, null, dirs).performClick();
        Activity picture = open(folder);
        GridView pictures = picture.findViewById(R.id.pic_list_view);
        pictures.performItemClick(null, 0, 0);
        Activity crop = open(picture);
        View cropWidget = crop.findViewById(R.id.crop_widget);
        // Draws the crop view once into an offscreen bitmap of its own size, so its drawing code
        // has run before the ok button is pressed; createBitmap throws if the view's width or
        // height is 0.
        cropWidget.draw(new Canvas(Bitmap.createBitmap(cropWidget.getWidth(), cropWidget.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.findViewById(R.id.ok_btn).performClick();
        Await.until(crop::isFinishing);
        handBack(crop, picture);
        handBack(picture, folder);
        handBack(folder, screen);
        // The folder screen's result Intent is the one just handed to the screen, so its
        // head_img_key is the returned path.
        return shadowOf(folder).getResultIntent().getStringExtra("head_img_key");
    }

    private static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class is loaded by the name in the started Intent, so any activity the screen
            // starts can be built.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // A ClassNotFoundException becomes an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }

    private static void handBack(Activity child, Activity parent) {
        // Only a finished activity's result is passed on; otherwise the test fails, naming that
        // activity.
        if (!child.isFinishing()) {
            throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        }
        // The child's own starting Intent tells the parent which request the result answers.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Idles so work the parent posts on receiving the result runs before the next step.
        WidgetHost.idle();
    }

    /** MediaStore's image table, holding the rows inserted by the test. */
    public static class Media extends ContentProvider {
        private static final String[] COLUMNS = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        /**
         * Each row holds the three column values as strings, in COLUMNS order.
         */
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Object[] row = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                // Values for other keys are dropped; a key that is absent is stored as null.
                row[i] = values.getAsString(COLUMNS[i]);
            }
            rows.add(row);
            // The returned Uri ends in the new row count, so the first insert ends in "/1".
            return Uri.withAppendedPath(uri, "" + rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // Any Uri is reported as a PNG.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is removed; 0 rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Nothing is changed; 0 rows are reported.
            return 0;
        }
    }
}
