/*
 * Tests the widget backup and restore flow under Robolectric with storage permissions granted. One
 * test sets up a text-list widget with a custom style and one item, plus an image widget with a
 * bitmap, then backs up from MainActivity and restores into a new text-list widget. The restore
 * goes through the config screen, the list of backup files and the backup's entries, and each
 * result is passed back by hand down the chain. The other test covers an empty or unusable backup
 * folder and a text-list widget saved with no items. The backup folder is emptied before each
 * test, so each file found there was made by the current test.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.bean.DwBak;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.constants.StoragePaths;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.ui.activity.BakWidgetListActivity;
import com.example.raccoon.dialogwidget.ui.activity.MainActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.TextListConfigActivity;
import com.example.raccoon.dialogwidget.util.BackupExporter;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.util.LoginCache;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantAndEmptyBackupFolder() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // StoragePaths keeps the first test's folder for the whole run.
        File[] left = new File(StoragePaths.backupDir).listFiles();
        // listFiles returns null when the folder doesn't exist yet, which the loop treats as
        // nothing to delete.
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
    }

    @Test
    public void backsUpTwoWidgetsAndRestoresOneIntoANewWidget() throws Exception {
        int list = WidgetHost.place(TextListWidget.class);
        DwStyle style = DwStyleFiles.loadStyle(list);
        // A non-default font size, so the restore can be seen to carry the style across.
        style.font_size = 20;
        DwStyleFiles.updateStyle(style);
        DwStyle item = new DwStyle(-1, 0);
        item.content = "早上好";
        // Items are stored as a JSON array of strings, each string being one DwStyle as JSON, so
        // the item is encoded twice.
        String items = new Gson().toJson(Collections.singletonList(new Gson().toJson(item)));
        FileStore.saveText(items, list);
        int image = WidgetHost.place(ImageWidget.class);
        FileStore.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), image);
        // A cached signed-in user is stored and loaded before the backup is made.
        LoginCache.saveLogin("{\"userId\":\"u1\",\"userNick\":\"浣熊\",\"userType\":0,\"vipExpiryDate\":0,\"vipCountDay\":0}");
        LoginCache.loadLogin();

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dw_bak_btn).performClick();
        // The backup runs in the background; any toast means it has finished, and its text is then
        // checked.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] backups = new File(StoragePaths.backupDir).listFiles();
        assertEquals(1, backups.length);
        // The success toast names the file that was written.
        assertEquals("备份成功：" + backups[0].getName(), ShadowToast.getTextOfLatestToast());
        DwBak bak = new BackupExporter().importBackup(backups[0]);
        // One entry for each of the two widgets.
        assertEquals(2, bak.getBak().size());
        for (DwBak.BakBean entry : bak.getBak()) {
            // Entries of type "4", the Widget_Type the text-list intents below use, carry the list
            // data; the image entry must carry image bytes.
            assertTrue(entry.getType().equals("4") ? entry.getData() != null : entry.getImg().length > 0);
        }

        // A new text-list widget: its config screen → the backup files → the file's text-list entries.
        int fresh = WidgetHost.place(TextListWidget.class);
        Activity config = Screens.config(fresh, TextListConfigActivity.class);
        ViewGroup preview = config.findViewById(R.id.widget_preview_layout);
        config.findViewById(R.id.config_btn).performClick();
        // Both screens are started with startActivity, so they are read from the application's
        // started-activity queue.
        Intent toFiles = shadowOf(app).getNextStartedActivity();
        Activity files = Robolectric.buildActivity(BakListActivity.class, toFiles).setup().get();
        ListView fileList = files.findViewById(R.id.bak_list);
        assertEquals(1, fileList.getAdapter().getCount());
        fileList.performItemClick(null, 0, 0);
        Intent toEntries = shadowOf(app).getNextStartedActivity();
        Activity entries = Robolectric.buildActivity(BakWidgetListActivity.class, toEntries).setup().get();
        ListView entryList = entries.findViewById(R.id.bak_widget_list);
        // The entries list gets its adapter only after the backup file has been read in the
        // background.
        Await.until(() -> entryList.getAdapter() != null);
        assertEquals(1, entryList.getAdapter().getCount());
        View row = entryList.getAdapter().getView(0, null, entryList);
        // The row's inner list shows the one item saved above.
        assertEquals(1, ((ListView) row.findViewById(R.id.text_list_lv)).getAdapter().getCount());

        entryList.performItemClick(null, 0, 0);
        Await.until(entries::isFinishing);
        // 68 is the result code the entries screen sets after a restore.
        assertEquals(68, shadowOf(entries).getResultCode());
        // Handing 68 back to the file list makes it finish too, so both screens close.
        shadowOf(files).receiveResult(toEntries, 68, null);
        assertTrue(files.isFinishing());
        // The config screen then gets 68 and refreshes its preview in the background.
        shadowOf(config).receiveResult(toFiles, 68, null);
        Await.until(() -> preview.findViewById(R.id.text_list_lv).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ListView) preview.findViewById(R.id.text_list_lv)).getAdapter().getCount());
        // The new widget now holds the same item text and the same font size as the widget that
        // was backed up.
        assertEquals(items, FileStore.loadText(fresh));
        assertEquals(20, DwStyleFiles.loadStyle(fresh).font_size);
    }

    @Test
    public void restoreWithoutBackupsOrWithoutListData() throws Exception {
        // The backup folder was emptied before the test, so the file list has nothing to show.
        Intent toFiles = new Intent(app, BakListActivity.class).putExtra("appWidgetId", 1).putExtra("Widget_Type", 4);
        Activity files = Robolectric.buildActivity(BakListActivity.class, toFiles).setup().get();
        assertEquals("无备份文件！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) files.findViewById(R.id.bak_list)).getAdapter().getCount());
        // A backup folder that can't be read or written, here a file in its place, lists nothing
        // either, and a backup into it fails.
        File dir = new File(StoragePaths.backupDir);
        // The folder is empty at this point, so it can be deleted and replaced by a plain file
        // with the same path.
        assertTrue(dir.delete() && dir.createNewFile());
        // Cleared so the toast checked below can only come from the screen built next.
        ShadowToast.reset();
        Activity unreadable = Robolectric.buildActivity(BakListActivity.class, toFiles).setup().get();
        WidgetHost.place(TextListWidget.class);
        // Export reports failure when the backup path is a file and not a folder.
        assertEquals("备份失败！", new BackupExporter().exportBackup());
        assertTrue(dir.delete());
        // The second file list found nothing as well.
        assertEquals("无备份文件！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) unreadable.findViewById(R.id.bak_list)).getAdapter().getCount());

        // A text-list widget with no items is backed up with its style alone.
        new BackupExporter().exportBackup();
        int fresh = WidgetHost.place(TextListWidget.class);
        Intent toEntries = new Intent(app, BakWidgetListActivity.class).putExtra("appWidgetId", fresh)
                .putExtra("Widget_Type", 4)
                .putExtra(BakListActivity.EXTRA_FILE_PATH, new File(StoragePaths.backupDir).listFiles()[0].getPath());
        Activity entries = Robolectric.buildActivity(BakWidgetListActivity.class, toEntries).setup().get();
        ListView entryList = entries.findViewById(R.id.bak_widget_list);
        Await.until(() -> entryList.getAdapter() != null);
        View row = entryList.getAdapter().getView(0, null, entryList);
        // An entry with no list data shows the empty-state text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.null_tv).getVisibility());

        entryList.performItemClick(null, 0, 0);
        Await.until(entries::isFinishing);
        assertEquals(68, shadowOf(entries).getResultCode());
        assertNotNull(DwStyleFiles.loadStyle(fresh));
        // The restored widget gets a style but no items file, matching the backup, which had no
        // items.
        assertFalse(FileStore.fileExists(fresh));
    }
}
