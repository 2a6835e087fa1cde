/*
 * Packs the widget style files into one JSON backup file and parses such a file back. exportBackup
 * walks the active style files and builds one BakBean per valid file. Each bean holds the widget
 * type and its hex-encrypted settings, plus text or image data from FileStore for some types. The
 * list is then written as Gson JSON to a timestamped file in the backup folder, and importBackup
 * turns that JSON back into a DwBak. Both methods report failure through their return value, a
 * message string or null, rather than by throwing.
 */
package com.example.raccoon.dialogwidget.util;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.bean.DwBak;
import com.example.raccoon.dialogwidget.constants.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackupExporter {

    /**
     * Every path ends in a message string: no style files, no usable entry, success naming the
     * file, or write failure.
     */
    public String exportBackup() {
        List<File> styleFiles = DwStyleFiles.listActiveStyleFiles();
        if (styleFiles.size() == 0) {
            return "桌面不存在微件或微件已经失效";
        }
        DwBak backup = new DwBak();
        List<DwBak.BakBean> entries = new ArrayList<>();
        for (File styleFile : styleFiles) {
            // An exception while reading one file is printed and only that file is skipped,
            // because the entry is added only after all of its reads succeed.
            try (RandomAccessFile raf = new RandomAccessFile(styleFile, "r")) {
                if (!DwStyleFiles.isValidFile(raf)) {
                    raf.close();
                    continue;
                } else {
                    int widgetType = DwStyleFiles.readWidgetType(raf);
                    String settings = DwStyleFiles.readPayload(raf);
                    DwBak.BakBean entry = new DwBak.BakBean();
                    // The type is stored as decimal text, so 8 becomes "8".
                    entry.setType(widgetType + "");
                    entry.setDw(HexAesCodec.encryptToHex(settings));
                    // Type 8 keeps its stored text as plain text, type 4 stores its text
                    // hex-encrypted, and type 6 stores its picture re-encoded as PNG bytes; other
                    // types carry only the settings.
                    if (widgetType == 8) {
                        int id = DwStyleFiles.readWidgetId(raf);
                        if (FileStore.fileExists(id)) {
                            entry.setData( FileStore.loadText(id));

                        }
                    }
                    if (widgetType == 6) {
                        int id = DwStyleFiles.readWidgetId(raf);
                        if (FileStore.fileExists(id)) {
                            entry.setImg(BitmapUtils.toPngBytes(BitmapUtils.decodeFile(FileStore.getFilePath(id))));
                        }
                    }
                    if (widgetType == 4) {
                        int id = DwStyleFiles.readWidgetId(raf);
                        if (FileStore.fileExists(id)) {
                            entry.setData(HexAesCodec.encryptToHex( FileStore.loadText(id)));
                        }
                    }
                    raf.close();
                    entries.add(entry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        backup.setBak(entries);
        if (entries.size() == 0) {
            return "无有效配置数据";

        }
        final String BAK_SUFFIX = ".dwbak";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
        // The name has minute precision, so a second export within the same minute writes to the
        // same file and replaces it.
        File backupFile = new File(StoragePaths.backupDir, sdf.format(new Date()) + BAK_SUFFIX);
        File folder = new File(backupFile.getParent());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String json = new Gson().toJson(backup, DwBak.class);
        try (FileOutputStream fos = new FileOutputStream(backupFile)) {

            fos.write(json.getBytes());
            fos.close();
            return "备份成功：" + backupFile.getName();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "备份失败！";
    }

    public DwBak importBackup(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            StringBuffer sb = new StringBuffer();
            // Lines are joined without their breaks; this suits Gson's compact output, which puts
            // the whole backup on one line.
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            fis.close();
            // Any read or parse failure falls into the catch below and yields null.
            return new Gson().fromJson(sb.toString(), DwBak.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
