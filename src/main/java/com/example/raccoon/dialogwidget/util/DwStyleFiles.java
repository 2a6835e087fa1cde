/*
 * Stores one widget's DwStyle per private app file ending in .dw. Each file is a 40-byte header of
 * four 10-byte zero-padded text fields (tag, version, widget id, widget type), followed by the
 * style as UTF-8 JSON. saveStyle writes a new file. The scanning methods loadStyle, loadStyles,
 * updateStyle, deleteStyle and listActiveStyleFiles walk the files directory and match files by
 * header fields rather than by name. Each calls isValidFile before the readWidgetId,
 * readWidgetType or readPayload helpers, which seek to fixed offsets themselves. I/O errors in
 * those helpers escape unchecked through sneakyThrow and are caught per file by the scanners. The
 * fill methods build style.content text for display.
 */
package com.example.raccoon.dialogwidget.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.appwidget.OneWidget;
import com.example.raccoon.dialogwidget.appwidget.RssWidget;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.WeatherData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DwStyleFiles {

    /**
     * @name 保存文件。
     * @param style 对象格式。
     * @return 写入成功为 true，失败为 false。
     */
    public static boolean saveStyle( DwStyle style){
        // The name is the current epoch millis, "_", the widget id and ".dw", e.g.
        // "<millis>_57.dw"; nothing reads the name back except the .dw suffix, so repeated saves
        // for one widget leave several files.
        StringBuffer name = new StringBuffer("");
        name.append(new Date().getTime());
        name.append("_");
        name.append(style.widget_id);
        name.append(".dw");
        Gson gson = new Gson();
        String payload = gson.toJson(style,DwStyle.class);
        // Any exception from opening through writing returns false, and a partly written file can
        // remain in the directory.
        try (FileOutputStream fout = App.getContext().openFileOutput(name.toString(), App.getContext().MODE_PRIVATE)) {

            // 写入文件头，长度为40
            String wid = ""+style.widget_id;
            // Header fields hold the ints as decimal text: widget id 57 becomes the bytes of "57"
            // followed by eight zero bytes, which trim() strips when read back.
            String wtype = ""+style.widget_type;
            // The fixed 10-byte slots put the id at offset 20, the type at 30 and the payload at
            // 40, the offsets the read helpers seek to.
            byte[] tag = new byte[10]; copyFixed("dw_tag".getBytes(),tag);
            byte[] version = new byte[10]; copyFixed("v1.0".getBytes(),version);
            byte[] widget_id = new byte[10]; copyFixed( wid.getBytes(),widget_id);
            byte[] widget_type = new byte[10]; copyFixed( wtype.getBytes(),widget_type);
            fout.write(tag);fout.write(version);fout.write(widget_id);fout.write(widget_type);

            // 写入具体内容
            fout.write(payload.getBytes("utf-8")); // 写入格式。
            fout.close();
        }catch(Exception exp){
            exp.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * @name 加载文件。 仅获取第一次的匹配。
     */
    public static DwStyle loadStyle( int wid){
        // Returns the first match in listFiles order, which is unspecified, so if several files
        // carry one widget id any of them may be returned; null when none matches.
        File[] files = new File(App.getContext().getFilesDir().toString()).listFiles();
        Gson gson = new Gson();
        RandomAccessFile randomFile=null;
        for(File file:files)
        {
            String fname = file.getName();
            if(!fname.endsWith(".dw")){
                continue;
            }
            try{
                String content;
                randomFile = new RandomAccessFile(file, "rw");
                if(!isValidFile(randomFile)){
                    randomFile.close();
                    continue;
                }
                if(readWidgetId(randomFile) != wid){
                    randomFile.close();
                    continue;
                }
                content = readPayload(randomFile);
                randomFile.close();
                // A payload that fails to parse lands in the catch, and the scan moves on to the
                // next file.
                return gson.fromJson(content,DwStyle.class);
            }catch (Exception exp){
                exp.printStackTrace();
                try { randomFile.close(); }catch (IOException e){ e.printStackTrace(); }
                continue;
            }

        }
        return null;
    }

    /**
     * @name 读取当前widgetId列表。
     */
    public static List<Integer> listWidgetIds(){
        // Collects live instance ids from the seven widget providers in this fixed order; an id is
        // present only while a placed widget of that provider exists.
        List<Integer> allids = new ArrayList<Integer>();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(App.getContext());
        int[] wids = widgetManager.getAppWidgetIds(new ComponentName(App.getContext(), TextWidget.class));
        for (int wid : wids) {
            allids.add(wid);
        }
        wids = widgetManager.getAppWidgetIds(new ComponentName(App.getContext(), ChatWidget.class));
        for (int wid : wids) {
            allids.add(wid);
        }
        wids = widgetManager.getAppWidgetIds(new ComponentName(App.getContext(), TextListWidget.class));
        for (int wid : wids) {
            allids.add(wid);
        }
        wids = widgetManager.getAppWidgetIds(new ComponentName(App.getContext(), ImageWidget.class));
        for (int wid : wids) {
            allids.add(wid);
        }
        wids = widgetManager.getAppWidgetIds(new ComponentName(App.getContext(), NoteWidget.class));
        for (int wid : wids) {
            allids.add(wid);
        }
        wids = widgetManager.getAppWidgetIds(new ComponentName(App.getContext(), RssWidget.class));
        for (int wid : wids) {
            allids.add(wid);
        }
        wids = widgetManager.getAppWidgetIds(new ComponentName(App.getContext(), OneWidget.class));
        for (int wid : wids) {
            allids.add(wid);
        }
        return allids;
    }

    /**
     * @name 加载文件。
     */
    public static Map<Integer,DwStyle> loadStyles(Integer wtype){
        // Keyed by the widget_id inside the JSON, not the header id; if two files hold the same
        // id, the one read later replaces the earlier.
        Map<Integer,DwStyle> ret = new HashMap<Integer,DwStyle>();
        File[] files = new File(App.getContext().getFilesDir().toString()).listFiles();
        Gson gson = new Gson();
        RandomAccessFile randomFile=null;
        for(File file:files)
        {
            String fname = file.getName();
            if(!fname.endsWith(".dw")){
                continue;
            }
            try{
                String content;int type;
                randomFile = new RandomAccessFile(file, "rw");

                if(!isValidFile(randomFile)){
                    randomFile.close();
                    continue;
                }

                type = readWidgetType(randomFile);
                // A null wtype keeps every type.
                if(wtype != null && wtype.intValue() != type){
                    randomFile.close();
                    continue;
                }
                content = readPayload(randomFile);
                randomFile.close();
                DwStyle style = gson.fromJson(content,DwStyle.class);
                if(style!=null) ret.put(style.widget_id,style);
            }catch (Exception exp){
                exp.printStackTrace();
                try { if(randomFile!=null) randomFile.close(); }catch (IOException e){e.printStackTrace();}
                continue;
            }
        }
        return ret;
    }

    /**
     * @name 删除样式文件。
     */
    public static void deleteStyle( int wid ){
        // Opens every file in the directory, not only .dw ones, but isValidFile drops any without
        // the 40-byte header and tag; every file whose header id matches is deleted, not just the
        // first.
        File[] files = new File(App.getContext().getFilesDir().toString()).listFiles();
        RandomAccessFile randomFile=null;
        for(File file:files)
        {
            try{
                randomFile = new RandomAccessFile(file, "r");
                if(!isValidFile(randomFile)){
                    randomFile.close();
                    continue;
                }
                if(readWidgetId(randomFile) == wid){
                    file.delete();
                }
                randomFile.close();
            }catch (Exception exp){
                exp.printStackTrace();
                try { if(randomFile!=null) randomFile.close(); }catch (IOException e){ e.printStackTrace(); }
            }
        }
    }

    /**
     * @name 更新样式文件。
     * @param style 对象格式。
     * @return 是否保存成功。
     */
    public static boolean updateStyle( DwStyle style){
        File[] files = new File(App.getContext().getFilesDir().toString()).listFiles();
        Gson gson = new Gson();
        RandomAccessFile randomFile=null;
        for(File file:files)
        {
            String fname = file.getName();
            if(!fname.endsWith(".dw")){
                continue;
            }
            try{
                randomFile = new RandomAccessFile(file, "rw");

                if(!isValidFile(randomFile)){
                    randomFile.close();
                    continue;
                }

                if(readWidgetId(randomFile) != style.widget_id){
                    randomFile.close();
                    continue;
                }
                String payload = gson.toJson(style,DwStyle.class);
                // Cutting the file back to the 40-byte header first drops the old JSON, so a
                // shorter new payload leaves no trailing bytes; the header id and type stay as
                // written.
                randomFile.setLength(40);
                randomFile.seek(40);
                randomFile.write(payload.getBytes("utf-8"));
                randomFile.close();
                // Only the first matching file is rewritten; with no match the method returns
                // false and creates nothing.
                return true;
            }catch (Exception exp){
                exp.printStackTrace();
                try { if(randomFile!=null) randomFile.close(); }catch (IOException e){e.printStackTrace();}
                continue;
            }
        }
        return false;
    }

    /**
     * 获取所有存在Widget实例的dw文件
     */
    public static List<File> listActiveStyleFiles(){
        // Files whose header id belongs to no live widget instance are left out, such as those of
        // widgets the user removed.
        List<Integer> ids = listWidgetIds();
        File[] files = new File(App.getContext().getFilesDir().toString()).listFiles();

        List<File> rets=new ArrayList<>();
        RandomAccessFile randomFile=null;
        for(File file:files)
        {
            String fname = file.getName();
            if(!fname.endsWith(".dw")) continue; // 跳过不是.dw的配置文件。
            try{
                randomFile = new RandomAccessFile(file, "r");

                if(!isValidFile(randomFile)){ // 跳过格式错误的配置文件。
                    randomFile.close();
                    continue;
                }

                int wid = readWidgetId(randomFile);
                randomFile.close();
                if(!ids.contains(wid)){
                    continue; // 跳过不属于任何Widget实例的文件。
                }

                rets.add(file); // 返回剩余的有效文件对象。

            }catch (Exception exp){
                exp.printStackTrace();
                try { if(randomFile!=null) randomFile.close(); }catch (IOException e){e.printStackTrace();}
                continue; // 跳过格式错误的配置文件。
            }
        }
        return rets;
    }

    /**
     * 获取所有文件列表。
     */
    public static List<File> listStyleFiles(){
        File[] files = new File(App.getContext().getFilesDir().toString()).listFiles();
        List<File> ret = new ArrayList<>();
        for(File file:files){
            // Filters by name only; no header check.
            if(file.getName().endsWith(".dw")) ret.add(file);
        }
        return ret;
    }

    /**
     * 向content中填入时间信息。
     */
    public static DwStyle fillTimeContent( DwStyle style ){
        // 当前是否时间组件。否则跳过
        if(style.widget_type != 1) return style;
        // The friendly text from target_time is used in every branch below.
        String friendly_time = DateFormatter.format(style.target_time);
        if(style.time_show_str == null || style.time_show_str.isEmpty()) {
            style.content = friendly_time;
            return style;
        }
        // A format without "%s" is ignored. With friendly text T, "Left: %s" gives "Left: T". Any
        // other "%" in the user's text is kept as it is.
        if(style.time_show_str.indexOf("%s")==-1){
            style.content = friendly_time; // 格式化字符串不包含占位符 %s。
            return style;
        }
        // 需要进行格式化
        style.content = String.format(style.time_show_str.replaceAll("%(?!s)", "%%"), friendly_time);
        return style;
    }

    /**
     * 向content中填入天气信息。
     */
    public static DwStyle fillWeatherContent(DwStyle style, WeatherData.ResultBean result) {
        // The default is stored back on style, so later calls see "%s %s %s", which gives city,
        // current temperature and current weather separated by spaces.
        if (TextUtils.isEmpty(style.weather_show_str)) {
            style.weather_show_str = "%s %s %s";
        }
        // Any "%" in the user's text other than the "%s" placeholders is kept as it is.
        style.content = String.format(style.weather_show_str.replaceAll("%(?!s)", "%%"), result.getCitynm(), result.getTemperature_curr(), result.getWeather_curr());
        return style;
    }

    /**
     * 向content中填入快递信息。
     */
    public static DwStyle fillExpressContent(DwStyle style ){
        // 当前是否快递组件。否则跳过
        if(style.widget_type != 3) return style;
        // Each of remark, data and time goes on its own bullet line; a null field prints as
        // "null".
        style.content =  String.format(" · %s\n · %s\n · %s",
                style.express_remark,style.express_data,style.express_time);
        return style;
    }

    /**
     * Counts by removing the first match each round, so a removal can join the text into a new
     * match: "aabb" with "ab" gives 2. target is matched as plain text.
     */
    public static int countOccurrences(String content,String target)
    {
        int count=0;
        while(content.indexOf(target)!=-1)
        {
            count++;
            content=content.replaceFirst(Pattern.quote(target), "");
        }
        return count;
    }

    /**
     * 判断文件是否有效
     */
    public static boolean isValidFile(RandomAccessFile randomFile){
        // Length is checked first so the tag read always has 10 bytes available.
        if(!hasHeaderLength(randomFile)){
            return false;
        }
        if(!hasDwTag(randomFile)){
            return false;
        }
        return true;
    }

    public static boolean hasHeaderLength( RandomAccessFile randomFile){
        try{
            if(randomFile.length()<40){
                return false;
            }
        }catch (IOException exp){ throw sneakyThrow(exp); }
        return true;
    }

    public static boolean hasDwTag( RandomAccessFile randomFile){
        try{
            randomFile.seek(0);
            byte[] tagBytes = new byte[10];
            randomFile.read(tagBytes);
            // Decodes with the default charset, matching getBytes() in saveStyle; trim() removes
            // the zero padding.
            String tag = new String(tagBytes).trim();
            if(!tag.equals("dw_tag")){
                return false;
            }
        }catch (IOException exp){ throw sneakyThrow(exp); }
        return true;
    }


    /**
     * 读取文件的widgetId。前置条件：正确的文件。
     */
    public static int readWidgetId(RandomAccessFile randomFile){
        try{
            randomFile.seek(20);
            byte[] idBytes = new byte[10];
            randomFile.read(idBytes);
            // Non-numeric text throws NumberFormatException, which the scanning callers catch
            // before skipping the file.
            return Integer.parseInt(new String(idBytes).trim());
        }catch (IOException exp){ throw sneakyThrow(exp); }
    }

    /**
     * 读取文件的widgetType。前置条件：正确的文件。
     */
    public static int readWidgetType(RandomAccessFile randomFile){
        try{
            randomFile.seek(30);
            byte[] typeBytes = new byte[10];
            randomFile.read(typeBytes);
            return Integer.parseInt(new String(typeBytes).trim());
        }catch (IOException exp){ throw sneakyThrow(exp); }
    }

    /**
     * 读取文件的有效内容。仅读取第40个字节往后的内容。前置条件：正确的文件。
     */
    public static String readPayload(RandomAccessFile randomFile){
        try{
            int pos = 40;
            randomFile.seek(pos);
            // Reads from byte 40 to the end; a header-only file gives "", which Gson parses to
            // null.
            byte[] data = new byte[(int) (randomFile.length() - pos)];
            randomFile.read(data);
            return new String(data,"utf-8");
        }catch (IOException exp){ throw sneakyThrow(exp); }
    }

    public static byte[] copyFixed(byte[] source,byte[] target){
        // Left-aligns source at index 0; unfilled bytes of target keep their zero default.
        System.arraycopy(source,0,target,0,source.length);
        return target;
    }


    public static String readFile(String filename){
        FileInputStream fis = null;
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        String content = "";
        try
        {
            // Lines are joined without separators, then the hex text goes to
            // HexAesCodec.decryptFromHex; an empty file or any failure returns "".
            fis = App.getContext().openFileInput(filename);
            br = new BufferedReader(new InputStreamReader(fis));
            String line = "";
            while((line = br.readLine()) != null){
                sb.append(line);
            }
            br.close();
            fis.close();
            String raw = sb.toString();
            if(!TextUtils.isEmpty(raw)){
                content = HexAesCodec.decryptFromHex(raw);
            }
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
        return content;
    }

    // 抛出受检异常而不声明、不包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the original checked exception propagates
        // unchanged; callers write "throw" before the call so the compiler treats the branch as
        // ending.
        throw (T) thrown;
    }

}
