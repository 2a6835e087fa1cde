/*
 * Checks the repair that RunApp.start runs at launch, using old-format style files written by
 * writeOld. The old format is a style's Gson JSON, encrypted to hex, under a name that ends in the
 * widget id. For a placed widget, the old file is rewritten in the new format, with colour names
 * turned into hex codes. The file for an id with no widget is deleted. Text-list items stored
 * inside a style move into FileStore. A second start with a fresh old-format file checks that the
 * repair does not run again, since that file is left on disk.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.util.HexAesCodec;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    @Test
    public void startConvertsOldFilesOnce() throws Exception {
        int text = WidgetHost.place(TextWidget.class);
        int list = WidgetHost.place(TextListWidget.class);
        // The text widget's style in the old format, with colour names, and one of a widget that
        // is gone.
        DwStyleFiles.deleteStyle(text);
        // The text widget's new-format style was deleted just above, so whatever loadStyle returns
        // after the start can only come from converting this old file.
        DwStyle old = new DwStyle(text, 0);
        old.content = "旧版";
        old.bg_color = "green_50";
        old.other_bg_color = "red_500";
        writeOld("1500000000000_" + text + ".dw", old);
        // The id 999 stands for the widget that is gone, as the comment above says. After the
        // start its file is expected to be deleted rather than converted.
        writeOld("1500000000000_999.dw", old);
        // A text-list style that still holds its items.
        DwStyle listStyle = DwStyleFiles.loadStyle(list);
        // One item, held as a JSON array whose element is itself an escaped JSON string. After the
        // start, this exact text is expected in FileStore and the style field is expected to be
        // null.
        listStyle.text_list_data = "[\"{\\\"content\\\":\\\"早上好\\\"}\"]";
        DwStyleFiles.updateStyle(listStyle);

        RunApp.start();

        DwStyle converted = DwStyleFiles.loadStyle(text);
        assertEquals("旧版", converted.content);
        assertEquals("#e8f5e9", converted.bg_color);
        assertEquals("#f44336", converted.other_bg_color);
        assertFalse(new File(filesDir(), "1500000000000_999.dw").exists());
        assertEquals(listStyle.text_list_data, FileStore.loadText(list));
        assertNull(DwStyleFiles.loadStyle(list).text_list_data);
        // One new-format file per placed widget is left.
        assertEquals(2, DwStyleFiles.listStyleFiles().size());

        // Both repairs are done: a later start leaves an old-format file alone.
        writeOld("1500000000000_" + list + ".dw", old);
        // A new old-format file for the list widget is still there after this second start, which
        // the test takes to mean the conversion does not run twice.
        RunApp.start();
        assertTrue(new File(filesDir(), "1500000000000_" + list + ".dw").exists());
    }

    private static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    private static void writeOld(String name, DwStyle style) throws Exception {
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE);
        // The old format is the style serialised by Gson, encrypted to hex by HexAesCodec, and
        // written as UTF-8 bytes in the app's private files directory.
        out.write(HexAesCodec.encryptToHex(new Gson().toJson(style)).getBytes("utf-8"));
        out.close();
    }
}
