/*
 * Checks the sentence widget against the sentence service, which is reached through the proxy that
 * ServerRule sets up. The first test reads the day's sentence itself, taps the widget, runs the
 * refresh job with id 16, and expects the note text. After the English line and a font colour are
 * set in config, it expects the content text and the colour. Another test taps twice in a row and
 * expects the wait toast. The last test points the proxy at a local server that answers with an
 * empty body, and expects the placeholder to stay.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobService;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.appwidget.OneWidget;
import com.example.raccoon.dialogwidget.ui.activity_config.OneConfigActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OneWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final ServerRule local = new ServerRule();
    /**
     * Field initializers run in order, so local is already built when its server is read here.
     */
    private final StubServer server = local.server;

    private static TextView line(int widgetId, int viewId) {
        return WidgetHost.view(widgetId).findViewById(viewId);
    }

    /** Taps the widget, as the user does to refresh it, and runs the job the tap asks for. */
    private static JobService tapAndRefresh(int id) throws Exception {
        // The click delivers the widget's tap, and idling the looper lets it schedule job 16.
        // Jobs.run then starts that job's service as the system would.
        WidgetHost.view(id).findViewById(R.id.parent_layout).performClick();
        WidgetHost.idle();
        return Jobs.run(Jobs.pending(16));
    }

    @Test
    public void sentenceShowsInTheWidgetAndConfigAddsTheEnglishLine() throws Exception {
        JsonObject today;
        // The day's sentence is read directly through the same proxy, so the expected text is
        // whatever the service answers rather than a fixed string.
        try (Reader in = new InputStreamReader(new URL("http://open.iciba.com/dsapi").openStream(), StandardCharsets.UTF_8)) {
            today = JsonParser.parseReader(in).getAsJsonObject();
        }
        int id = WidgetHost.place(OneWidget.class);
        assertEquals("（点击此处可刷新）", line(id, R.id.one_tv).getText().toString());
        JobService job = tapAndRefresh(id);
        // The note field is the text for the main line, and content is the English line checked
        // after config.
        Await.until(() -> line(id, R.id.one_tv).getText().toString().equals(today.get("note").getAsString()));
        Await.until(() -> shadowOf(job).getIsJobFinished());
        // The English line stays hidden until the show_en switch is turned on.
        assertEquals(View.GONE, line(id, R.id.one_en_tv).getVisibility());

        OneConfigActivity config = Screens.config(id, OneConfigActivity.class);
        ((Switch) config.findViewById(R.id.show_en_sw)).setChecked(true);
        config.findViewById(R.id.font_color_btn).performClick();
        // The colour button opens an AlertDialog with a text field. Typing a hex value and
        // pressing the positive button applies that colour.
        AlertDialog colour = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) colour.findViewById(R.id.content_et)).setText("#ffeb3b");
        colour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        config.findViewById(R.id.save_btn).performClick();
        // The save confirmation toast is asynchronous, so the test polls for it before reading the
        // widget.
        Await.until(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));

        TextView english = line(id, R.id.one_en_tv);
        assertEquals(View.VISIBLE, english.getVisibility());
        assertEquals(today.get("content").getAsString(), english.getText().toString());
        assertEquals(Color.parseColor("#ffeb3b"), line(id, R.id.one_tv).getCurrentTextColor());
    }

    @Test
    public void secondTapWithinAMinuteAsksToWait() throws Exception {
        int id = WidgetHost.place(OneWidget.class);
        tapAndRefresh(id);
        // The second tap follows the first at once, inside the one-minute wait between refreshes,
        // so it gets the wait toast instead of another refresh.
        tapAndRefresh(id);
        assertEquals("刚刚已刷新，请一分钟后再试！", ShadowToast.getTextOfLatestToast());
    }

    /** The sentence service answers an empty body for a date it can't read: the widget stays as it was. */
    @Test
    public void emptyAnswerLeavesTheWidget() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        // Port 0 binds a free local port. A length of -1 in sendResponseHeaders sends a 200
        // response with no body.
        HttpServer iciba = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        iciba.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            answered.set(true);
        });
        iciba.start();
        // Pointing http.proxyPort at this server sends the widget's request here instead of to the
        // stub server.
        System.setProperty("http.proxyPort", String.valueOf(iciba.getAddress().getPort()));
        try {
            int id = WidgetHost.place(OneWidget.class);
            tapAndRefresh(id);
            Await.until(answered::get);
            // The sleep gives the widget's background handling time to finish after the answer,
            // and idling then runs any update it posted.
            Thread.sleep(300);
            WidgetHost.idle();
            assertEquals("（点击此处可刷新）", line(id, R.id.one_tv).getText().toString());
        } finally {
            // The stub is restored as proxy even if an assert fails, so later tests do not point
            // at the stopped local server.
            server.useAsProxy();
            iciba.stop(0);
        }
    }
}
