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

    public String exportBackup() {
        List<File> dwfiles = DwStyleFiles.listActiveStyleFiles();
        if (dwfiles.size() == 0) {
            return "桌面不存在微件或微件已经失效";
        }
        DwBak dbk = new DwBak();
        List<DwBak.BakBean> dblist = new ArrayList<>();
        for (File fi : dwfiles) {
            try (RandomAccessFile raf = new RandomAccessFile(fi, "r")) {
                if (!DwStyleFiles.isValidFile(raf)) {
                    raf.close();
                    continue;
                } else {
                    int widgettype = DwStyleFiles.readWidgetType(raf);
                    String settings = DwStyleFiles.readPayload(raf);
                    DwBak.BakBean bkb = new DwBak.BakBean();
                    bkb.setType(widgettype + "");
                    bkb.setDw(HexAesCodec.encryptToHex(settings));
                    if (widgettype == 8) {
                        int id = DwStyleFiles.readWidgetId(raf);
                        if (FileStore.fileExists(id)) {
                            bkb.setData( FileStore.loadText(id));

                        }
                    }
                    if (widgettype == 6) {
                        int id = DwStyleFiles.readWidgetId(raf);
                        if (FileStore.fileExists(id)) {
                            bkb.setImg(BitmapUtils.toPngBytes(BitmapUtils.decodeFile(FileStore.getFilePath(id))));
                        }
                    }
                    if (widgettype == 4) {
                        int id = DwStyleFiles.readWidgetId(raf);
                        if (FileStore.fileExists(id)) {
                            bkb.setData(HexAesCodec.encryptToHex( FileStore.loadText(id)));
                        }
                    }
                    raf.close();
                    dblist.add(bkb);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        dbk.setBak(dblist);
        if (dblist.size() == 0) {
            return "无有效配置数据";

        }
        final String BAK_SUFFIX = ".dwbak";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
        File fl = new File(StoragePaths.backupDir, sdf.format(new Date()) + BAK_SUFFIX);
        File folder = new File(fl.getParent());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String out = new Gson().toJson(dbk, DwBak.class);
        byte[] buf = out.getBytes();
        try (FileOutputStream fo = new FileOutputStream(fl)) {

            fo.write(buf);
            fo.close();
            return "备份成功：" + fl.getName();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "备份失败！";
    }

    public DwBak importBackup(File fl) {
        try (FileInputStream fis = new FileInputStream(fl)) {
            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String sbb = null;
            while ((sbb = br.readLine()) != null) {
                sb.append(sbb);
            }
            br.close();
            fis.close();
            return new Gson().fromJson(sb.toString(), DwBak.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
