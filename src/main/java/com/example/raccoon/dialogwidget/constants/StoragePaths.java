/*
 * Builds external-storage directory paths once, at class load: an app folder holding image-cache
 * and backup subfolders.
 */
package com.example.raccoon.dialogwidget.constants;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String appDir = externalStorageDir + File.separator + "DialogWidget";

    public static final String imageCacheDir = appDir + File.separator + "img_cache";

    public static final String backupDir = appDir + File.separator + "dw_bak";
}
