/*
 * Exercises the text-list widget through its config screen. The add helper sets a draft bubble's
 * text through the content dialog and its side through the radio group, then waits for the add
 * toast. The save helper stores the style and lets the widget update. OptionTextListDialog
 * reorders or deletes items, and its result is handed back to the config screen. Results are read
 * both from the config screen's preview list and from the factory that WidgetHost binds for
 * TextListRemoteViewsService. The items live in FileStore under the widget id, which the last test
 * fills with text that is not a list to check the failure path.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.example.raccoon.dialogwidget.appwidget.TextListRemoteViewsService;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.ui.activity_config.TextListConfigActivity;
import com.example.raccoon.dialogwidget.ui.dialog.OptionTextListDialog;
import com.example.raccoon.dialogwidget.util.FileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The text-list widget (type 4): bubbles added on its config screen, reordered or removed, listed by the widget. */
@RunWith(RobolectricTestRunner.class)
public class TextListWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each widget lists its own bubbles, as the home screen binds the lists of two widgets one after another. */
    @Test
    public void addedBubblesAreListedByTheirOwnWidget() throws Exception {
        int id = WidgetHost.place(TextListWidget.class);
        int other = WidgetHost.place(TextListWidget.class);
        TextListConfigActivity config = openConfig(id);

        // The first bubble goes on the right and the second on the left, so each row can be
        // identified by which side's layout holds its text.
        add(config, "早安", R.id.position_right_rb);
        add(config, "晚安", R.id.position_left_rb);
        save(config);
        // The other widget is configured only after the first one is saved, and it gets a single
        // bubble, so its count of 1 differs from the first widget's 2.
        TextListConfigActivity otherConfig = openConfig(other);
        add(otherConfig, "午安", R.id.position_left_rb);
        save(otherConfig);

        assertEquals(2, previewRows(config));
        // Both lists are bound one after another, as a home screen does. Counts of 2 and 1 show
        // that each factory reads only its own widget's items.
        List<IRemoteViewsFactory> lists = WidgetHost.bindLists(TextListRemoteViewsService.class, R.id.text_list_lv, id, other);
        IRemoteViewsFactory list = lists.get(0);
        assertEquals(2, list.getCount());
        View first = row(list, 0);
        // Row 0 shows the right-side layout, holding the first bubble added.
        assertEquals(View.VISIBLE, first.findViewById(R.id.right_layout).getVisibility());
        assertEquals("早安", ((TextView) first.findViewById(R.id.right_content)).getText().toString());
        assertEquals("晚安", ((TextView) row(list, 1).findViewById(R.id.left_content)).getText().toString());
        assertEquals(1, lists.get(1).getCount());
        assertEquals("午安", ((TextView) row(lists.get(1), 0).findViewById(R.id.left_content)).getText().toString());
    }

    @Test
    public void optionDialogReordersAndRemovesBubbles() throws Exception {
        int id = WidgetHost.place(TextListWidget.class);
        TextListConfigActivity config = openConfig(id);
        add(config, "一", R.id.position_left_rb);
        add(config, "二", R.id.position_left_rb);
        add(config, "三", R.id.position_left_rb);
        save(config);

        config.findViewById(R.id.option_btn).performClick();
        Intent optionIntent = shadowOf(config).getNextStartedActivity();
        OptionTextListDialog option = Robolectric.buildActivity(OptionTextListDialog.class, optionIntent).setup().get();
        ListView items = option.findViewById(R.id.option_lv);
        // Moving item 2 up turns 一, 二, 三 into 一, 三, 二. Deleting item 0 then leaves 三, 二, which is
        // what the asserts below expect.
        items.getAdapter().getView(2, null, items).findViewById(R.id.up_btn).performClick();
        items.getAdapter().getView(0, null, items).findViewById(R.id.delete_btn).performClick();
        option.findViewById(R.id.ok_btn).performClick();
        Await.until(option::isFinishing);
        // The dialog's result code is passed back with receiveResult, so the config screen handles
        // it as it would any activity result.
        shadowOf(config).receiveResult(optionIntent, shadowOf(option).getResultCode(), null);

        assertEquals(2, previewRows(config));
        IRemoteViewsFactory list = widgetList(id);
        assertEquals(2, list.getCount());
        assertEquals("三", ((TextView) row(list, 0).findViewById(R.id.left_content)).getText().toString());
        assertEquals("二", ((TextView) row(list, 1).findViewById(R.id.left_content)).getText().toString());
    }

    @Test
    public void emptyList_newWidget_andAllRemoved() throws Exception {
        int id = WidgetHost.place(TextListWidget.class);
        TextListConfigActivity config = openConfig(id);
        // A new widget shows the empty-list text both in the config preview and on the home
        // screen.
        View preview = ((ViewGroup) config.findViewById(R.id.widget_preview_layout)).getChildAt(0);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.null_tv).getVisibility());
        assertEquals(View.VISIBLE, WidgetHost.view(id).findViewById(R.id.null_tv).getVisibility());
        // Built from a plain intent that carries only the widget id, since nothing has been added
        // yet.
        OptionTextListDialog none = Robolectric.buildActivity(OptionTextListDialog.class,
                new Intent(app, OptionTextListDialog.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        assertEquals(0, ((ListView) none.findViewById(R.id.option_lv)).getAdapter().getCount());
        none.findViewById(R.id.ok_btn).performClick();
        Await.until(none::isFinishing);
        // Confirming an empty list must not create the widget's list file.
        assertFalse(FileStore.fileExists(id));

        add(config, "一", R.id.position_left_rb);
        save(config);
        config.findViewById(R.id.option_btn).performClick();
        Intent optionIntent = shadowOf(config).getNextStartedActivity();
        OptionTextListDialog option = Robolectric.buildActivity(OptionTextListDialog.class, optionIntent).setup().get();
        ListView items = option.findViewById(R.id.option_lv);
        // Removing the only item brings both the preview and the widget's list back to zero rows.
        items.getAdapter().getView(0, null, items).findViewById(R.id.delete_btn).performClick();
        option.findViewById(R.id.ok_btn).performClick();
        Await.until(option::isFinishing);
        shadowOf(config).receiveResult(optionIntent, shadowOf(option).getResultCode(), null);

        assertEquals(0, previewRows(config));
        assertEquals(0, widgetList(id).getCount());
    }

    @Test
    public void addingToAListFileThatIsNoListSaysItFailed() throws Exception {
        int id = WidgetHost.place(TextListWidget.class);
        TextListConfigActivity config = openConfig(id);
        // The widget's list file now holds plain text that is not a list. Adding must then fail
        // with a toast and leave the file as it was.
        FileStore.saveText("早安", id);
        config.findViewById(R.id.add_item_btn).performClick();
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("添加失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("早安", FileStore.loadText(id));
    }

    private TextListConfigActivity openConfig(int id) {
        return Screens.config(id, TextListConfigActivity.class);
    }

    /** Writes the draft bubble's text and side, then adds it with add_item_btn. */
    private static void add(TextListConfigActivity config, String text, int side) {
        // font_content_btn opens the text dialog, whose positive button sets the draft bubble's
        // text.
        config.findViewById(R.id.font_content_btn).performClick();
        AlertDialog content = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) content.findViewById(R.id.content_et)).setText(text);
        content.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((RadioGroup) config.findViewById(R.id.position_rg)).check(side);
        config.findViewById(R.id.add_item_btn).performClick();
        // The add step shows a dialog. Once it is gone, the add toast confirms that the item was
        // stored.
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
    }

    private static void save(TextListConfigActivity config) {
        config.findViewById(R.id.save_btn).performClick();
        Await.until(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the pending widget update before the caller reads the widget or binds its list.
        WidgetHost.idle();
    }

    private static int previewRows(TextListConfigActivity config) {
        View preview = ((ViewGroup) config.findViewById(R.id.widget_preview_layout)).getChildAt(0);
        return ((ListView) preview.findViewById(R.id.text_list_lv)).getAdapter().getCount();
    }

    /** The widget's list as the home screen loads it: the factory bound for its remote adapter. */
    private static IRemoteViewsFactory widgetList(int id) throws Exception {
        return WidgetHost.bindLists(TextListRemoteViewsService.class, R.id.text_list_lv, id).get(0);
    }

    private View row(IRemoteViewsFactory list, int i) throws Exception {
        // A new FrameLayout is the parent that apply inflates the row against.
        FrameLayout parent = new FrameLayout(app);
        return list.getViewAt(i).apply(app, parent);
    }
}
