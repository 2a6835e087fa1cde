/*
 * Records a crash report as JSON in the app's private file "crash" and lets callers check for,
 * read and delete that file. saveCrash gathers the app version, system version and device fields
 * into a CrashLog before writing. Every method uses the same file name, so a saved report stays
 * until deleteCrashLog runs or the next save replaces it.
 */
package com.example.raccoon.dialogwidget.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.bean.CrashLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class CrashHandler {

    public static void saveCrash(String crashContent) {
        CrashLog crashLog = new CrashLog();
        PackageInfo packageInfo = null;
        // All lookups share one try block, so if the package lookup or a field read throws, the
        // remaining fields stay unset while the report is still written.
        try {
            packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // A missing versionName is stored as the text "null".
                String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                String versionCode = packageInfo.versionCode + "";
                crashLog.setAppVersion(versionName);
                crashLog.setAppCode(versionCode);

            }

            crashLog.setSysVersion(Build.VERSION.RELEASE);
            // Reads the Build field by name through reflection; get(null) works because the field
            // is static.
            String manufacturer = Build.class.getDeclaredField("MANUFACTURER").get(null).toString();
            crashLog.setManufacturer(manufacturer);
            String model = Build.class.getDeclaredField("MODEL").get(null).toString();
            crashLog.setModel(model);
            String brand = Build.class.getDeclaredField("BRAND").get(null).toString();
            crashLog.setBrand(brand);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        crashLog.setDeviceId(PasswordEncoder.getDeviceId());
        crashLog.setCrashContent(crashContent);
        String json=new Gson().toJson(crashLog,CrashLog.class);
        // MODE_PRIVATE truncates the file, so only the latest crash report is kept.
        try (FileOutputStream fos=App.getContext().openFileOutput("crash",Context.MODE_PRIVATE)) {
            fos.write(json.getBytes());
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    //判断是否有log文件
    public static boolean hasCrashLog(){
        File file=new File(App.getContext().getFilesDir().toString(),"crash");
        return file.exists();
    }
    //读出log文件的内容
    public static String readCrashLog(){
        // Lines are joined without their breaks; a missing or unreadable file yields an empty
        // string.
        StringBuffer sb=new StringBuffer();
        FileInputStream fis=null;
        BufferedReader br=null;
        try {
            fis=App.getContext().openFileInput("crash");
            br=new BufferedReader(new InputStreamReader(fis));
            String line=null;
            while ((line=br.readLine())!=null){
                sb.append(line);
            }
            br.close();
            fis.close();

        }catch (Exception e){
            e.printStackTrace();
            try {
                br.close();
                fis.close();
            }catch (Exception ea){
                ea.printStackTrace();
            }
        }
        return sb.toString();
    }

    //删除文件
    public static void deleteCrashLog(){
        App.getContext().deleteFile("crash");
    }
}
