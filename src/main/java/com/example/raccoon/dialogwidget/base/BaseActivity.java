/*
 * Base Activity that registers each instance with ActivityStack between onCreate and onDestroy,
 * calls the native init, and lays the window out edge to edge under a transparent status bar.
 * setTopLayout then gives the status bar's height back to the header views. Each activity owns its
 * lazily built loading dialog, while one static toast is reused across all screens. Two runAsync
 * helpers run a Supplier on an AsyncTask background thread and report on the main thread through
 * ResultCallback, where a null result or an exception both lead to onEmpty.
 */
package com.example.raccoon.dialogwidget.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    /**
     * Shared by every activity and built with the application context, so a new message replaces
     * the visible one instead of queuing another toast.
     */
    private static Toast toast;

    /**
     * Created on first use and reused by both showLoading overloads.
     */
    private ProgressDialog progressDialog = null;

    private ActivityStack activityStack = ActivityStack.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityStack.addActivity(this);
        JNIInit.init(this);
        //获取window
        Window window = getWindow();
        //层叠式子布局。占满全屏，但又要处理statusBar
        //使用全透明样式
        int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        //修改系统的显示方式
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        //增加绘制系统栏的标志，表示已处理
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置系统栏的颜色的透明
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.removeActivity(this);
    }

    /**
     * 处理顶部布局边距
     *
     * @param rootView 最外层View，包含status_layout
     */
    public void setTopLayout(View rootView) {
        // Requires rootView to contain status_layout and main_top_layout, and main_top_layout must
        // sit inside a LinearLayout or the params cast fails. Example: with a 72 px status bar and
        // 114 dp = 342 px at density 3, the header becomes 414 px.
        int statusHeight = ScreenUtils.getStatusBarHeight(this);
        View statusView = rootView.findViewById(R.id.status_layout);
        ViewGroup.LayoutParams statusParams = statusView.getLayoutParams();
        statusParams.height = statusHeight;
        statusView.setLayoutParams(statusParams);
        LinearLayout topLayout = rootView.findViewById(R.id.main_top_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        layoutParams.height = statusHeight + (int) ScreenUtils.dpToPx(114, getResources());
        topLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns true here; subclasses override it to opt out.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable, so the back key cannot dismiss the dialog; hideLoading must be called.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("请等待...");
        progressDialog.show();
    }

    public void showLoading(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Does nothing if showLoading was never called.
     */
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public static void showToast(String msg, int duration) {
        if (toast == null) {
            toast = Toast.makeText(App.getContext(), msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.show();
    }

    /**
     * Cancels the shared toast even when another activity showed it.
     */
    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        cancelToast();
        super.onBackPressed();
    }

    /**
     * 异步调用get方法
     */
    public static <T> void runAsync(Action action, Supplier<T> supplier, ResultCallback<T> resultCallback) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... voids) {
                return compute(voids);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                action.run();
            }

            protected T compute(Void[] voids) {
                T result = null;
                try {
                    result = supplier.get();
                } catch (Exception e) {
                    //出错时返回null
                }
                return result;
            }

            @Override
            protected void onPostExecute(T t) {
                super.onPostExecute(t);
                // The callback cannot tell a legitimately null value from a failure.
                if (t != null) {
                    resultCallback.onSuccess(t);
                } else {
                    resultCallback.onEmpty();
                }
            }
        }.execute();
    }

    /**
     * 异步调用get方法
     */
    public <T> void runAsync(Supplier<T> supplier, ResultCallback<T> resultCallback) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... voids) {
                return compute(voids);
            }

            protected T compute(Void[] voids) {
                T result = null;
                try {
                    result = supplier.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(T t) {
                super.onPostExecute(t);
                if (t != null) {
                    resultCallback.onSuccess(t);
                } else {
                    resultCallback.onEmpty();
                }
            }
        }.execute();
    }
}
