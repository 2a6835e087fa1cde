/*
 * Lists the phone's picture folders so the user can pick an image for a widget. onCreate queries
 * the media store, newest first, groups every image that is not a .gif by its parent directory in
 * a TreeMap, and hands the map to DirAdapter, which shows one row per folder. Tapping a row opens
 * PictureActivity with that folder's pictures plus the isAspet flag and widget id this screen was
 * given. When a result of 102 comes back, the activity returns it as 3 with the same data and
 * closes.
 */
package com.example.raccoon.dialogwidget.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.PictureInfo;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FolderActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FolderActivity";
    private ListView dirList;
    /**
     * Not read here except to pass on to PictureActivity as isAspet; true when the extra is
     * missing.
     */
    private boolean isAspect = true; //是否裁剪成正方形

    /**
     * Passed on as appWidgetId; -1 when the launching intent has none.
     */
    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        isAspect = getIntent().getBooleanExtra("isAspet", true);
        widgetId = getIntent().getIntExtra("appWidgetId", -1);
        FrameLayout status_layout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams layoutParams = status_layout.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);
        status_layout.setLayoutParams(layoutParams);
        TextView title = findViewById(R.id.title);
        title.setText("图片文件夹");
        ImageButton backBtn = findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        dirList = findViewById(R.id.dir_list_view);

        // Unlike the other screens, no loading message is requested before the query runs.
        runAsync(new Supplier<Map<String, ArrayList<PictureInfo>>>() {
            @Override
            public Map<String, ArrayList<PictureInfo>> get() {
                // A null projection asks for every column; the sort orders rows by modification
                // date, newest first, so each folder's list is also built newest first.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

                // TreeMap keeps folder paths in sorted string order, which becomes the row order,
                // e.g. /a/Camera comes before /a/Pictures.
                Map<String, ArrayList<PictureInfo>> dirMap = new TreeMap<>();
                // the cursor starts before the first row, so moveToNext visits every image
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    // Rows without a display name and .gif files are skipped; the check is
                    // case-sensitive, so a name ending in .GIF is kept.
                    if (name == null || name.endsWith(".gif")) continue;
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images
                            .Media.BUCKET_DISPLAY_NAME));
                    File file = new File(path);
                    // Pictures are grouped by the directory in the file path, not by bucket name,
                    // so two folders with the same display name stay separate rows.
                    String dirPath = file.getParent();
                    ArrayList<PictureInfo> list = null;
                    if (dirMap.containsKey(dirPath)) {
                        list = dirMap.get(dirPath);
                    } else {
                        list = new ArrayList<PictureInfo>();
                        dirMap.put(dirPath, list);
                    }
                    list.add(new PictureInfo(path, name, bucketDisplayName, dirPath));
                }
                cursor.close();
                return dirMap;
            }
        }, new ResultCallback<Map<String, ArrayList<PictureInfo>>>() {
            @Override
            public void onSuccess(Map<String, ArrayList<PictureInfo>> data) {
                dirList.setAdapter(new DirAdapter(data));
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any 102 from a child is handed to the config screen that opened the picker as result 3,
        // with its data intent, which carries "head_img_key", whatever the request code.
        if (resultCode == 102) {
            setResult(3, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }


    class DirAdapter extends BaseAdapter {
        private ArrayList<String> dirPaths;
        private Map<String, ArrayList<PictureInfo>> dirPictures;

        /**
         * The keys are copied into a list in the map's sorted order, so each row index maps to one
         * folder path.
         */
        public DirAdapter(Map<String, ArrayList<PictureInfo>> dirPictures) {
            this.dirPictures = dirPictures;
            dirPaths = new ArrayList<>();
            Set<Map.Entry<String, ArrayList<PictureInfo>>> entries = dirPictures.entrySet();
            Iterator<Map.Entry<String, ArrayList<PictureInfo>>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                dirPaths.add(iterator.next().getKey().toString());
            }
        }

        @Override
        public int getCount() {
            return dirPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return dirPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View root = View.inflate(parent.getContext(), R.layout.item_dir_layout, null);
            TextView dirName = root.findViewById(R.id.dir_name);
            String dirPath = dirPaths.get(position);
            File file = new File(dirPath);
            // Only the last path segment is shown, e.g. /storage/emulated/0/DCIM/Camera shows
            // Camera, so folders with the same last name look alike.
            dirName.setText(file.getName());
            // The click is set on the row view itself rather than through an item listener;
            // position is final so the listener can look up the folder's pictures.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FolderActivity.this, PictureActivity.class);
                    intent.putParcelableArrayListExtra("pic_list_key", dirPictures.get(dirPaths.get
                            (position)));
                    intent.putExtra("isAspet", isAspect);
                    intent.putExtra("appWidgetId", widgetId);
                    // Request code 100 is not checked on return; onActivityResult reacts only to
                    // result 102.
                    startActivityForResult(intent, 100);
                }
            });
            return root;
        }
    }
}
