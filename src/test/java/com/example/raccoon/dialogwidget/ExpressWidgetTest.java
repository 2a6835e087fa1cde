/*
 * Tests TextWidget's parcel-tracking form (type 3) against a local server that ServerRule runs
 * around each test. A tracking number typed into the config screen is looked up for its carrier
 * and events, and a remark can be added. On save, the left bubble shows three lines, each starting
 * with " · ": the remark, the latest event and its time. A refresh job repeats the lookup for a
 * style written directly through DwStyleFiles.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobService;
import android.widget.EditText;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.ui.activity_config.ExpressTextConfigActivity;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpressWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final ServerRule local = new ServerRule();

    private static String bubble(int id) {
        // Reads the widget's left bubble afresh on each call, so Await sees updates.
        return ((TextView) WidgetHost.view(id).findViewById(R.id.left_content)).getText().toString();
    }

    private static String text(ExpressTextConfigActivity config, int id) {
        return ((TextView) config.findViewById(id)).getText().toString();
    }

    /** Opens the widget's config screen from its edit button and queries a tracking number there. */
    private ExpressTextConfigActivity query(int widgetId, String number) {
        ExpressTextConfigActivity config = Screens.config(widgetId, ExpressTextConfigActivity.class);
        ((EditText) config.findViewById(R.id.express_num_et)).setText(number);
        // city_choose_btn starts the lookup of the typed number on this screen.
        config.findViewById(R.id.city_choose_btn).performClick();
        return config;
    }

    @Test
    public void queriedParcelAndRemarkShowInTheWidget() throws Exception {
        int id = WidgetHost.place(TextWidget.class, 3);
        ExpressTextConfigActivity config = query(id, "SF1000200030001");
        // The carrier code comes from the server, so waiting on it means the lookup has finished.
        Await.until(() -> text(config, R.id.express_com_tv).equals("快递公司:shunfeng"));
        assertEquals("快递单号:SF1000200030001", text(config, R.id.express_num_tv));

        ((EditText) config.findViewById(R.id.express_remark_et)).setText("妈妈寄的茶叶");
        config.findViewById(R.id.remark_ok_btn).performClick();
        config.findViewById(R.id.save_btn).performClick();
        Await.until(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Remark first, then the latest event, then its time.
        assertEquals(" · 妈妈寄的茶叶\n · 已签收，签收人：本人\n · 2024-06-03 14:20:05", bubble(id));
    }

    @Test
    public void numberWithoutCarrierIsTold() throws Exception {
        int id = WidgetHost.place(TextWidget.class, 3);
        ExpressTextConfigActivity config = query(id, "JD9999999999");
        // For a number with no carrier the screen toasts and shows the carrier as "(无)".
        Await.until(() -> "改单号不存在或还没有物流信息！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("快递公司:(无)", text(config, R.id.express_com_tv));
    }

    @Test
    public void refreshShowsTheLatestEvent() throws Exception {
        int id = WidgetHost.place(TextWidget.class, 3);
        // The style is written directly, skipping the config screen; no remark is set, so the
        // first line is expected to read "(无)".
        DwStyle style = DwStyleFiles.loadStyle(id);
        style.express_com = "yuantong";
        style.express_num = "YT2000300040002";
        style.express_data = "圆通速递已揽收";
        DwStyleFiles.updateStyle(style);

        // Tapping the bubble schedules a refresh, which the test runs by hand as the pending job
        // with id 13.
        WidgetHost.view(id).findViewById(R.id.left_content).performClick();
        WidgetHost.idle();
        JobService job = Jobs.run(Jobs.pending(13));
        // The stored express_data is replaced in the bubble by the latest event fetched from the
        // server.
        Await.until(() -> bubble(id).equals(" · (无)\n · 快件已到达【上海浦东营业部】\n · 2024-06-05 09:30:00"));
        Await.until(() -> shadowOf(job).getIsJobFinished());
    }
}
