/*
 * Robolectric tests for the weather kind of text widget, each placed with list entry 2. search
 * types a city name, waits until the config screen starts the city list, and builds that list. A
 * pick is handed back to the config screen by hand with receiveResult. The preview inside the
 * config screen and the widget's bubble are read back, and checks on work that finishes later poll
 * with Await. The second test covers a city that is unknown both to the search and to the weather
 * refresh.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.ui.activity_config.WeatherTextActivity;
import com.example.raccoon.dialogwidget.ui.dialog.CityListDialog;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    /**
     * Its shadow gives access to the activities the config screen starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Applied by JUnit around each test.
     */
    @Rule
    public final ServerRule local = new ServerRule();

    private static String bubble(int id) {
        return ((TextView) WidgetHost.view(id).findViewById(R.id.left_content)).getText().toString();
    }

    /** Opens the widget's config screen from its edit button, its style loaded. */
    private WeatherTextActivity openConfig(int id) {
        return Screens.config(id, WeatherTextActivity.class);
    }

    /** Types a city, searches, and returns the city list the search opened. */
    private CityListDialog search(WeatherTextActivity config, String text) {
        ((EditText) config.findViewById(R.id.city_name_et)).setText(text);
        // The list activity may be started after the click returns, so the poll stores the intent
        // into a one-slot array, which the lambda can write to.
        config.findViewById(R.id.city_choose_btn).performClick();
        Intent[] opened = new Intent[1];
        Await.until(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        // setup runs the list through to resumed, so its rows are loaded before it is returned.
        return Robolectric.buildActivity(CityListDialog.class, opened[0]).setup().get();
    }

    /**
     * The config screen's own copy of the widget layout, which is filled before anything is saved.
     */
    private static String preview(WeatherTextActivity config) {
        return ((TextView) config.findViewById(R.id.widget_preview_layout).findViewById(R.id.left_content)).getText().toString();
    }

    @Test
    public void chosenCitysWeatherShowsInThePreviewAndOnTheWidgetWhenSaved() throws Exception {
        int id = WidgetHost.place(TextWidget.class, 2);
        WeatherTextActivity config = openConfig(id);

        CityListDialog cities = search(config, "州");
        ListView list = cities.findViewById(R.id.city_list_lv);
        // The search "州" yields two cities, and row 1 is the pick.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        // Picking a row finishes the list. Robolectric does not pass its result back on its own,
        // so receiveResult hands the result code and intent to the config screen.
        assertTrue(cities.isFinishing());
        shadowOf(config).receiveResult(cities.getIntent(),
                shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("城市:杭州", ((TextView) config.findViewById(R.id.city_name_tv)).getText().toString());
        // The weather loads after the pick, so the preview is polled until it changes.
        Await.until(() -> preview(config).equals("杭州 27℃ 小雨"));

        config.findViewById(R.id.weather_show_str_btn).performClick();
        AlertDialog rule = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rule.findViewById(R.id.content_et)).setText("%s：%s，%s，湿度90%");
        // The rule has three %s, filled in order with city, temperature and weather. The trailing
        // "90%" stays literal.
        rule.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the rule redraws the preview at once, with no wait.
        assertEquals("杭州：27℃，小雨，湿度90%", preview(config));
        config.findViewById(R.id.save_btn).performClick();
        // Saving finishes later, so the test waits for the success toast before reading the
        // bubble.
        Await.until(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("杭州：27℃，小雨，湿度90%", bubble(id));
    }

    @Test
    public void unknownCityIsToldAndLeavesTheWidgetOnRefresh() throws Exception {
        int lost = WidgetHost.place(TextWidget.class, 2);
        // A search with no match finishes the list at once and shows a toast.
        CityListDialog cities = search(openConfig(lost), "火星");
        assertTrue(cities.isFinishing());
        assertEquals("未知城市!", ShadowToast.getTextOfLatestToast());

        // a picked city the weather service doesn't know leaves the preview as it was
        WeatherTextActivity config = openConfig(lost);
        // Hands back the result code and the "city_data_key" extra as if the list had returned the
        // city "火星".
        shadowOf(config).receiveResult(new Intent(app, CityListDialog.class), 0x216,
                new Intent().putExtra("city_data_key", "火星"));
        Await.until(() -> "加载失败...".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed load the preview keeps its earlier empty text.
        assertEquals("", preview(config));

        // a city the weather service doesn't know, refreshed together with one it knows
        setCity(lost, "火星");
        // A second widget with a known city; refreshing it must not disturb the lost one.
        int known = WidgetHost.place(TextWidget.class, 2);
        setCity(known, "北京");
        // The tap schedules the job fetched by id 15, and running it updates the known widget.
        WidgetHost.view(known).findViewById(R.id.left_content).performClick();
        WidgetHost.idle();
        Jobs.run(Jobs.pending(15));
        Await.until(() -> bubble(known).equals("北京 26℃ 晴"));
        assertEquals("", bubble(lost));
        // The failed refresh leaves the lost widget's bubble empty and its stored city unchanged.
        assertEquals("火星", DwStyleFiles.loadStyle(lost).city_name);
    }

    /**
     * Writes the city straight into the widget's stored style, without going through the config
     * screen.
     */
    private static void setCity(int id, String city) {
        DwStyle style = DwStyleFiles.loadStyle(id);
        style.city_name = city;
        DwStyleFiles.updateStyle(style);
    }
}
