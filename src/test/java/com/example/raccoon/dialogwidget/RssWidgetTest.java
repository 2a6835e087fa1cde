/*
 * Drives the RSS widget end to end against StubServer, which ServerRule starts on a free port and
 * sets as the http proxy, so feed addresses under the example host are answered locally. Tests
 * subscribe through the config screen opened from the widget's edit button. They read the list
 * through the IRemoteViewsFactory that WidgetHost binds for RssRemoteViewsService and render rows
 * with RemoteViews.apply. Tapping a row checks the intent for the preview dialog. Toast texts are
 * the signal that each background step has finished, so each click waits on Await before the next
 * one.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.example.raccoon.dialogwidget.appwidget.RssRemoteViewsService;
import com.example.raccoon.dialogwidget.appwidget.RssWidget;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.ui.activity_config.RssConfigActivity;
import com.example.raccoon.dialogwidget.ui.dialog.RssPreviewDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RssWidgetTest {
    /**
     * The stub serves three items at this address by default. Each addRssItem call adds one more,
     * which then appears as row 0 of the list.
     */
    private static final String FEED = "http://www.dialog-server.example/rss/news.xml";
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final ServerRule local = new ServerRule();
    /**
     * Read from the rule's field, so it is the same instance the rule starts before each test and
     * stops after it.
     */
    private final StubServer server = local.server;

    private static String title(int id) {
        return ((TextView) WidgetHost.view(id).findViewById(R.id.rss_title_tv)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the widget's config screen from its edit button, types a feed address and fetches it. */
    private RssConfigActivity fetch(int widgetId, String url) {
        RssConfigActivity config = Screens.config(widgetId, RssConfigActivity.class);
        ((EditText) config.findViewById(R.id.rss_url_et)).setText(url);
        config.findViewById(R.id.ok_btn).performClick();
        return config;
    }

    private void subscribe(int widgetId) {
        RssConfigActivity config = fetch(widgetId, FEED);
        // Waiting for the fetch toast before tapping save keeps the save from running before the
        // feed has arrived. The save toast then marks the end of the subscription.
        Await.until(() -> "成功获得数据！".equals(ShadowToast.getTextOfLatestToast()));
        config.findViewById(R.id.save_btn).performClick();
        Await.until(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The rows of the widget's list, from the factory the home screen binds for its remote adapter. */
    private static IRemoteViewsFactory rows(int widgetId) throws Exception {
        return WidgetHost.bindLists(RssRemoteViewsService.class, R.id.rss_list_lv, widgetId).get(0);
    }

    /** Row i of the factory, shown in the widget's list as the home screen shows a list row. */
    private View shownRow(IRemoteViewsFactory factory, int i, ListView list) throws Exception {
        RemoteViews rowViews = factory.getViewAt(i);
        // The flag marks the row as a collection child, as the home screen does for list rows, so
        // fill-in click intents set on the row take part in the list's click handling.
        rowViews.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return rowViews.apply(app, list);
    }

    /** The widget id the widget's edit button opens its config screen for. */
    private int editedId(int widgetId) {
        WidgetHost.view(widgetId).findViewById(R.id.edit_bt).performClick();
        // -1 is the fallback when the started intent carries no widget id.
        return shadowOf(app).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    }

    /** Taps a row shown in the widget's list, as the home screen shows the factory's rows there. */
    private static void tap(ListView list, View row) {
        // A one-row adapter that returns the shown row, so performItemClick goes through the
        // list's own item-click handling, as it would on the home screen.
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 1;
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return row;
            }
        });
        // The list is measured and laid out at 600 by 600 pixels. Without a layout pass,
        // getChildAt(0) has no child to click.
        int size = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 600, 600);
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    @Test
    public void subscribedFeedListsItsItemsAndTappingOneOpensThePreview() throws Exception {
        int id = WidgetHost.place(RssWidget.class);
        // Before any subscription, the title shows the placeholder text.
        assertEquals("（点击此处可刷新）", title(id));
        subscribe(id);
        assertEquals("气泡小组件动态", title(id));
        assertEquals(View.VISIBLE, WidgetHost.view(id).findViewById(R.id.rss_list_lv).getVisibility());

        IRemoteViewsFactory factory = rows(id);
        // Three rows, the stub's default items, since no addRssItem call has been made in this
        // test.
        assertEquals(3, factory.getCount());
        ListView list = WidgetHost.view(id).findViewById(R.id.rss_list_lv);
        View row = shownRow(factory, 0, list);
        assertEquals("气泡小组件新增夜间配色", text(row, R.id.rss_title_tv));
        // The row's second text view shows the item's publication date string.
        assertEquals("Mon, 3 Jun 2024 09:00:00 GMT", text(row, R.id.rss_url_tv));

        tap(list, row);
        WidgetHost.idle();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(RssPreviewDialog.class.getName(), preview.getComponent().getClassName());
        // The preview must carry NEW_TASK, because Android requires it when an activity is started
        // from a context that is not an activity.
        assertTrue((preview.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        RssPreviewDialog dialog = Robolectric.buildActivity(RssPreviewDialog.class, preview).setup().get();
        // The title is shown with three leading spaces. Polling also covers the dialog filling in
        // its views after it is set up.
        Await.until(() -> text(dialog.getWindow().getDecorView(), R.id.title_tv).equals("   气泡小组件新增夜间配色"));
        // The WebView is loaded with the item's description as data, checked here by a word it
        // contains.
        assertTrue(shadowOf((WebView) dialog.findViewById(R.id.rss_web)).getLastLoadDataWithBaseURL().data.contains("深色"));
    }

    @Test
    public void previewShowsPercentAndHashSignsAsWritten() throws Exception {
        int id = WidgetHost.place(RssWidget.class);
        // A description with a percent sign and hash signs. The next asserts expect it to reach
        // loadDataWithBaseURL unchanged, with utf-8 as the encoding.
        server.addRssItem("满减活动", "http://www.dialog-server.example/news/5", "<p>满100%减20，话题#周末#</p>");
        subscribe(id);
        ListView list = WidgetHost.view(id).findViewById(R.id.rss_list_lv);
        tap(list, shownRow(rows(id), 0, list));
        WidgetHost.idle();
        RssPreviewDialog dialog = Robolectric.buildActivity(RssPreviewDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Await.until(() -> text(dialog.getWindow().getDecorView(), R.id.title_tv).equals("   满减活动"));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) dialog.findViewById(R.id.rss_web)).getLastLoadDataWithBaseURL();
        assertEquals("<p>满100%减20，话题#周末#</p>", page.data);
        assertEquals("utf-8", page.encoding);
    }

    @Test
    public void refreshBringsTheFeedsNewItems() throws Exception {
        int id = WidgetHost.place(RssWidget.class);
        subscribe(id);
        server.addRssItem("订阅气泡支持刷新", "http://www.dialog-server.example/news/4", "<p>点标题即可刷新。</p>");
        WidgetHost.view(id).findViewById(R.id.rss_title_tv).performClick();
        WidgetHost.idle();
        // Tapping the title leaves a job pending. Running it here performs the refresh, and the
        // test keeps the JobService to check that it finishes.
        JobService job = Jobs.run(Jobs.pending(14));
        // The count is polled because the refresh completes asynchronously. rows(id) binds the
        // list again on each poll and throws checked exceptions, which are rethrown as
        // AssertionError to fit the lambda.
        Await.until(() -> {
            try {
                return rows(id).getCount() == 4;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("订阅气泡支持刷新", text(rows(id).getViewAt(0).apply(app, null), R.id.rss_title_tv));
        // The job is also expected to report itself finished once the refresh is done.
        Await.until(() -> shadowOf(job).getIsJobFinished());
    }

    @Test
    public void unreadableFeedIsToldAndNothingIsSubscribed() throws Exception {
        int id = WidgetHost.place(RssWidget.class);
        // This address yields a feed that cannot be parsed. The feed is only fetched and never
        // saved.
        RssConfigActivity config = fetch(id, "http://www.dialog-server.example/rss/none.xml");
        Await.until(() -> "Rss源无法解析！".equals(ShadowToast.getTextOfLatestToast()));
        // The config screen still reports no current subscription, and the widget keeps its
        // placeholder title.
        assertEquals("当前订阅：无", text(config.getWindow().getDecorView(), R.id.rss_tv));
        assertEquals("（点击此处可刷新）", title(id));
    }

    /** A list widget's views and rows are its own: another widget of the same provider keeps its list, rows and edit button. */
    @Test
    public void eachListWidgetKeepsItsOwnViewsAndRows() throws Exception {
        int first = WidgetHost.place(RssWidget.class);
        int second = WidgetHost.place(RssWidget.class);
        // Only the first widget is subscribed, so the second keeps its placeholder, and its edit
        // button must open the config screen for its own id.
        subscribe(first);
        assertEquals("气泡小组件动态", title(first));
        assertEquals("（点击此处可刷新）", title(second));
        assertEquals(second, editedId(second));

        // Adding a fourth item before the second subscription makes the lists differ, 3 rows
        // against 4, so mixing up the two bound factories would show in the counts.
        server.addRssItem("订阅气泡支持刷新", "http://www.dialog-server.example/news/4", "<p>点标题即可刷新。</p>");
        subscribe(second);
        // Both lists are bound in one call, one after another, with factories returned in the
        // order of the ids.
        List<IRemoteViewsFactory> lists = WidgetHost.bindLists(RssRemoteViewsService.class, R.id.rss_list_lv, first, second);
        assertEquals(3, lists.get(0).getCount());
        assertEquals(4, lists.get(1).getCount());
        ListView list = WidgetHost.view(second).findViewById(R.id.rss_list_lv);
        tap(list, shownRow(lists.get(1), 0, list));
        WidgetHost.idle();
        // The tapped row of the second list is its row 0, the item just added, so the preview is
        // asked for that item's address.
        assertEquals("http://www.dialog-server.example/news/4", shadowOf(app).getNextStartedActivity().getStringExtra("RSS_URL_KEY"));

        // The same edit-button check for a second provider, the text-list widget.
        int firstList = WidgetHost.place(TextListWidget.class);
        int secondList = WidgetHost.place(TextListWidget.class);
        assertEquals(firstList, editedId(firstList));
        assertEquals(secondList, editedId(secondList));
    }
}
