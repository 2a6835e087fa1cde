/*
 * Shows a grid of picture thumbnails from the list passed in the launching intent and hands a
 * tapped picture to CropActivity. The adapter looks each position up in bitmapCache. On a miss it
 * starts a PictureLoadTask, which decodes the file in the background, stores the bitmap under that
 * position and redraws the cell if it is still on screen. The widget id and the "isAspet" flag
 * from the launching intent go out to CropActivity and back in the results. A 102 result from the
 * crop screen is relayed to this screen's caller, and both back paths return 99.
 */
package com.example.raccoon.dialogwidget.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.bean.PictureInfo;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PictureActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
    /**
     * Read again from onBitmapLoaded to find which cells are on screen and to reach the child view
     * of a loaded position.
     */
    private GridView gridView;
    private int appWidgetId;
    private static final String TAG = PictureActivity.class.getSimpleName();
    private PictureAdapter adapter;
    ArrayList<PictureInfo> pictures;
    /**
     * Decoded thumbnails keyed by adapter position; filled on the main thread in onBitmapLoaded
     * and emptied in onDestroy.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    private boolean isAspect = true;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        // Defaults to true when the launching intent has no "isAspet" extra, and -1 is used for a
        // missing widget id.
        isAspect = getIntent().getBooleanExtra("isAspet",true);
        appWidgetId= getIntent().getIntExtra("appWidgetId",-1);
        FrameLayout status_layout= findViewById(R.id.status_layout);
        ViewGroup.LayoutParams layoutParams=status_layout.getLayoutParams();
        // Sizes the spacer view to the status bar height so the header sits below the status bar.
        layoutParams.height= ScreenUtils.getStatusBarHeight(this);
        status_layout.setLayoutParams(layoutParams);
        gridView=findViewById(R.id.pic_list_view);
        TextView title=findViewById(R.id.title);
        pictures = getIntent().getParcelableArrayListExtra("pic_list_key");
        // An empty list leaves the layout's own title; otherwise the first picture's directory
        // names it, e.g. directory "DCIM" with 12 pictures gives "DCIM (共12张图片)".
        int sum = pictures.size();
        if (sum > 0)
        {
            title.setText(String.format("%s (共%d张图片)", pictures.get(0).getPic_dir(), sum));
        }
        ImageButton back_btn=findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        adapter=new PictureAdapter(pictures);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);

    }



    /**
     * Touch scrolling sets adapter.isScrolling and idle clears it; a fling leaves it as it was.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
            case SCROLL_STATE_IDLE: // when the grid-view stop scrolling
                adapter.isScrolling = false;
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
                adapter.isScrolling = true;
                break;

            case SCROLL_STATE_FLING:
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Entries are checked for null before recycle because onBitmapLoaded stores whatever the
        // decode returned.
        for (Map.Entry<Integer, Bitmap> entry : bitmapCache.entrySet())
        {

            if (bitmapCache.get(entry.getKey())!=null)
            {

                bitmapCache.get(entry.getKey()).recycle();
            }
        }
        bitmapCache.clear();
        System.gc();
    }

    //位图加载任务
    class PictureLoadTask extends AsyncTask<Void, Void, Bitmap>
    {
        /**
         * Adapter position of the picture; it is both the cache key and the cell to refresh.
         */
        private int position;
        private String picPath;

        /**
         * Creates a new <code>AsyncTask</code> object.
         */
        public PictureLoadTask(int position, String picPath)
        {
            super();
            this.position = position;
            this.picPath = picPath;
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            // Runs off the main thread and asks BitmapUtils for a sampled decode with a requested
            // size of 180 by 180.
            return decodeThumbnail(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // Runs on the main thread, so touching the cache and the grid there is allowed.
            onBitmapLoaded(bitmap);
        }

        //加载缩略图
        protected Bitmap decodeThumbnail(Void... params)
        {
            //解码文件
            return BitmapUtils.decodeSampledFile(picPath, 180, 180);
        }

        //位图加载完成
        protected void onBitmapLoaded(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            //添加到缓存中去
            bitmapCache.put(position, bitmap);
            //获取可见的第一个位置
            int firstVisiblePosition = gridView.getFirstVisiblePosition();
            //获取可见的最后一个位置
            int lastVisiblePosition = gridView.getLastVisiblePosition();
            //判断我们当前已经加载位图的项是不是在屏幕上显示，如果是，刷新它
            if (position >= firstVisiblePosition && position <= lastVisiblePosition)
            {
                // Grid children are indexed from the first visible row, e.g. first visible 8 and
                // position 10 give child 2.
                View convertView = gridView.getChildAt(position - firstVisiblePosition);
                // Rebinding through getView reuses that child; because the cache now holds this
                // position, it only sets the image and starts no new task.
                adapter.getView(position, convertView, gridView);
            }
        }

    }

    //图片列表适配器
    class PictureAdapter extends BaseAdapter
    {

        private ArrayList<PictureInfo> pictures;

        public boolean isScrolling = false;

        public PictureAdapter(ArrayList<PictureInfo> pictures)
        {
            this.pictures = pictures;
        }

        @Override
        public int getCount()
        {
            return pictures.size();
        }

        @Override
        public Object getItem(int position)
        {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public PictureInfo getPictureInfo(int position)
        {
            return pictures.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // New cells are inflated with a ViewHolder in the tag so recycled cells skip
            // findViewById.
            if (convertView == null)
            {
                convertView = View.inflate(parent.getContext(), R.layout.item_picture_layout, null);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.pic_view);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
                // A recycled cell first gets the placeholder so it does not show the picture of
                // its previous position while its own loads.
                holder.imageView.setImageBitmap(resourceToBitmap(R.drawable.ic_image_24dp));
            }

            //获取当前图片信息
            PictureInfo pictureInfo = pictures.get(position);
            //判断这个位置是不是加载过了
            if (bitmapCache.containsKey(position))
            {
                // A cache hit shows the thumbnail at once. On a miss a decode task is started, and
                // its result reaches this cell later through onBitmapLoaded.
                holder.imageView.setImageBitmap(bitmapCache.get(position));
            }
            else
            {
                //加载这个位置
                PictureLoadTask task = new PictureLoadTask(position, pictureInfo.getPic_path());
                task.execute();
            }
            return convertView;
        }

        class ViewHolder
        {
            public ImageView imageView;
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("pic_path_key", adapter.getPictureInfo(position).getPic_path());
        intent.putExtra("pic_list_key",pictures);
        intent.putExtra("appWidgetId",appWidgetId);
        intent.putExtra("isAspet",isAspect);
        // Request code 101 opens the crop screen. Only its 102 result is acted on below; any other
        // result leaves the grid open.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 102)
        {
            // Passes the crop screen's data through unchanged to whoever opened this screen.
            setResult(102,data);
            finish();
        }
    }

    /**
     * Draws the drawable into an ARGB_8888 bitmap of its intrinsic size, so vector resources can
     * go through setImageBitmap. A new bitmap is created on every call.
     */
    private Bitmap resourceToBitmap(int resId)
    {

        Drawable vectorDrawable = App.getContext().getDrawable(resId);

        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),

                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        vectorDrawable.draw(canvas);

        return bitmap;

    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("isAspet", isAspect);
        intent.putExtra("appWidgetId", appWidgetId);
        // System back returns 99 with both the flag and the widget id.
        setResult(99, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_btn:
                Intent intent = new Intent();
                intent.putExtra("isAspet", isAspect);
                // The header back button returns 99 with only the flag, not the widget id.
                setResult(99, intent);
                finish();
                break;
        }
    }
}
