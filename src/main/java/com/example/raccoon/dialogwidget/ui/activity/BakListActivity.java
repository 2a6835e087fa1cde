/*
 * Lets the user pick a backup file for one widget and passes it on to the preview screen. onCreate
 * reads the widget id and widget type from the launching intent and closes at once if either is
 * missing. FileAdapter then lists the files ending in .dwbak from the backup folder. Tapping a row
 * starts BakWidgetListActivity with the file's absolute path, the id and the type. When that
 * screen reports result 68, this one passes 68 on to its own caller and closes, so the whole chain
 * ends together.
 */
package com.example.raccoon.dialogwidget.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.constants.StoragePaths;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

import java.io.File;
import java.io.FileFilter;

public class BakListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Intent key for the chosen file's absolute path; BakWidgetListActivity reads it through the
     * same constant.
     */
    public static String EXTRA_FILE_PATH = "DW_FILE_PATH";
    private static final String TAG = "BakListActivity";
    private int widgetId = -1;
    private int widgetType = -1;
    private ListView listView;
    private FileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bak_list);
        // -1 is the default for a missing extra, so it also means no widget was given; both values
        // are needed later to build the next screen's intent.
        widgetId = getIntent().getIntExtra("appWidgetId", -1);
        if (widgetId == -1) {
            finish();
            return;
        }
        widgetType = getIntent().getIntExtra("Widget_Type", -1);
        if (widgetType == -1) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        FrameLayout status_layout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams layoutParams = status_layout.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);
        status_layout.setLayoutParams(layoutParams);
        ImageButton backBtn = findViewById(R.id.back_btn);
        TextView title = findViewById(R.id.title);
        title.setText("选择备份文件");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        adapter = new FileAdapter();

        listView = findViewById(R.id.bak_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the File at that index of FileAdapter's array, so the cast always
        // matches.
        File selectBakFile = (File) adapter.getItem(position);
        Intent intent = new Intent(this, BakWidgetListActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, selectBakFile.getAbsolutePath());
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("Widget_Type", widgetType);
        // Request code 123 is matched in onActivityResult; only that request together with result
        // 68 closes this screen.
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == 68) {
            // BakWidgetListActivity sets 68 after it has saved the chosen style, so forwarding 68
            // gives this screen's caller the same signal.
            setResult(68);
            finish();
        }
    }

    class FileAdapter extends BaseAdapter {
        File[] files;

        public FileAdapter() {
            // The folder is created if it is absent, so listFiles has a directory to read; a new
            // folder simply lists nothing.
            File dir = new File(StoragePaths.backupDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Only names ending in .dwbak are kept, in whatever order listFiles returns them; the
            // array is built once, so files added later appear only when the screen is opened
            // again.
            files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.getName().endsWith(".dwbak")) {
                        return true;
                    }
                    return false;
                }
            });
            // listFiles gives null when the folder can't be read; that lists nothing as well.
            if (files == null) {
                files = new File[0];
            }
            // An empty array still gets an adapter and an empty list; the toast tells the user
            // there is nothing to choose.
            if (files.length == 0) {
                showToast("无备份文件！");
            }
        }

        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public Object getItem(int position) {
            return files[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the row shows
            // only the file name.
            View root = View.inflate(parent.getContext(), R.layout.item_bak_list_item_layout, null);
            File bakFile = files[position];
            TextView view = root.findViewById(R.id.bak_name_tv);
            view.setText(bakFile.getName());
            Log.i(TAG, "getView: " + bakFile.getParent());
            return root;
        }
    }
}
