/*
 * Keeps one private file per widget, named only by the widget id's decimal digits, e.g. "57",
 * holding either UTF-8 text or PNG bytes. saveText and saveBitmap write the same name, so the last
 * call wins. Without the .dw suffix these files are skipped by the style name filters.
 */
package com.example.raccoon.dialogwidget.util;

import android.graphics.Bitmap;

import com.example.raccoon.dialogwidget.base.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileStore {

    //把string写入文件
    public static boolean saveText(String text, int wid){

        // MODE_PRIVATE replaces earlier contents; any failure returns false.
        try (FileOutputStream fout = App.getContext().openFileOutput("" + wid, App.getContext().MODE_PRIVATE)) {
            fout.write(text.getBytes("utf-8"));
            fout.close();

        }catch(Exception exp){
            exp.printStackTrace();
            return false;
        }
        return true;
    }

    //把bitmap写入文件
    public static boolean saveBitmap(Bitmap bitmap, int wid){

        try (FileOutputStream fout = App.getContext().openFileOutput("" + wid, App.getContext().MODE_PRIVATE)) {
            // The PNG bytes are written as-is, so loadText on this widget's file would not give
            // meaningful text.
            fout.write(BitmapUtils.toPngBytes(bitmap));
            fout.close();

        }catch(Exception exp){
            exp.printStackTrace();
            return false;
        }
        return true;
    }

    //获取文件中的string
    public static String loadText(int wid){

        FileInputStream fis = null;
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try
        {
            // Line breaks are dropped when joining; a missing file or read error returns whatever
            // was read before it, often "".
            fis = App.getContext().openFileInput(wid+"");
            br = new BufferedReader(new InputStreamReader(fis));
            String line = "";
            while((line = br.readLine()) != null){
                sb.append(line);
            }
            br.close();
            fis.close();
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            try{
                br.close();
                fis.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return sb.toString();
    }



    //判断文件是否存在
    public static boolean fileExists(int wid){

        File file = new File(App.getContext().getFilesDir().toString(), ""+wid);
        return file.exists();

    }

    //删除文件
    public static void deleteFile(int wid){
        File file = new File(App.getContext().getFilesDir().toString(), ""+wid);
        if(file.exists()){
            file.delete();
        }

    }

    //获取文件地址
    public static String getFilePath(int wid){

        File file = new File(App.getContext().getFilesDir().toString(), ""+wid);
        // The path is built whether or not the file exists.
        return file.getAbsolutePath();
    }

}
