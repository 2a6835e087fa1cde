package com.example.raccoon.dialogwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;

import com.android.internal.widget.IRemoteViewsFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen for tests: Robolectric's AppWidgetManager shadow holds the placed widgets, and
 * placing one runs the configure activity its appwidget-provider xml names, as a launcher does.
 */
public final class WidgetHost {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private static final List<Intent> boundIntents = new ArrayList<>();
    private static final List<IRemoteViewsFactory> boundLists = new ArrayList<>();

    private WidgetHost() {
    }

    public static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Places a widget of this provider and returns its id. A text widget's configure screen asks
     * for its kind: textType picks the list entry (0 text, 1 time, 2 weather, 3 express).
     */
    public static int place(Class<? extends AppWidgetProvider> provider, int textType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deliverByName(app);
        ComponentName component = new ComponentName(app, provider);
        int xml = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        String configure = null;
        int initialLayout = 0;
        XmlResourceParser parser = app.getResources().getXml(xml);
        for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlResourceParser.START_TAG && "appwidget-provider".equals(parser.getName())) {
                configure = parser.getAttributeValue(ANDROID_NS, "configure");
                initialLayout = parser.getAttributeResourceValue(ANDROID_NS, "initialLayout", 0);
            }
        }
        int id = shadowOf(manager()).createWidget(provider, initialLayout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        info.initialLayout = initialLayout;
        shadowOf(manager()).putWidgetInfo(id, info);

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity activity = Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class), intent)
                .setup().get();
        if (!activity.isFinishing()) {
            AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
            choose.getListView().performItemClick(null, textType, textType);
        }
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("the widget was not placed");
        }
        idle();
        return id;
    }

    public static int place(Class<? extends AppWidgetProvider> provider) throws Exception {
        return place(provider, 0);
    }

    /**
     * Robolectric hands an explicit broadcast to every receiver whose filter takes its action, so
     * an update meant for one provider would redraw its ids with every provider's layout. A device
     * hands it to the named receiver only: the providers' filters are narrowed to their own name.
     */
    private static void deliverByName(Application app) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider) {
                wrapper.intentFilter = new IntentFilter(wrapper.broadcastReceiver.getClass().getName());
            }
        }
    }

    /** The widget's view as the home screen shows it. */
    public static View view(int id) {
        return shadowOf(manager()).getViewFor(id);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The rows of these widgets' lists as the home screen loads them: each list's remote adapter
     * intent is bound to the service one after another, then each factory loads its data. The
     * service keeps one factory per equal intent. What an earlier call bound is unbound first.
     */
    public static List<IRemoteViewsFactory> bindLists(Class<? extends RemoteViewsService> service, int listId,
                                                      int... ids) throws RemoteException {
        for (int i = 0; i < boundIntents.size(); i++) {
            boundLists.get(i).onDestroy(boundIntents.get(i));
        }
        boundIntents.clear();
        boundLists.clear();
        RemoteViewsService running = Robolectric.buildService(service).create().get();
        for (int id : ids) {
            // A home screen reapplies updates inside the widget's host view. Robolectric reapplies
            // with none around it, which drops a list's remote adapter: the view is built anew.
            shadowOf(manager()).reconstructWidgetViewAsIfPhoneWasRotated(id);
            ListView list = view(id).findViewById(listId);
            Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
            boundIntents.add(intent);
            boundLists.add(IRemoteViewsFactory.Stub.asInterface(running.onBind(intent)));
        }
        for (IRemoteViewsFactory factory : boundLists) {
            factory.onDataSetChanged();
        }
        return new ArrayList<>(boundLists);
    }
}
