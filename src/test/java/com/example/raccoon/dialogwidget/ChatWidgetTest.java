/*
 * Runs the chat widget end to end under Robolectric against a local StubServer that each test
 * starts before and stops after. Accounts are registered and logged in with raw HTTP calls to the
 * ApiUrls endpoints. The login reply is written into LoginCache, so the app's screens, dialogs and
 * refresh job act as that user. Each test then drives the widget through WidgetHost and Screens.
 * It checks both the drawn widget views and what the server returns for the other user. Async work
 * is waited for with Await.until, mostly on the latest toast text.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.service.ChatService;
import com.example.raccoon.dialogwidget.ui.activity.FolderActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.ChatConfigActivity;
import com.example.raccoon.dialogwidget.ui.dialog.NickDialog;
import com.example.raccoon.dialogwidget.ui.dialog.SendMsgDialog;
import com.example.raccoon.dialogwidget.util.LoginCache;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The chat widget (type 5): its config screen, the friend picked by nick, sending, and the friend's side. */
@RunWith(RobolectricTestRunner.class)
public class ChatWidgetTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, added to the current time to give
     * a VIP expiry still in the future.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server for every test; the tests rely on requests to ApiUrls addresses being answered
     * by it once useAsProxy has run.
     */
    private StubServer server;

    @Before
    public void startServer() {
        server = new StubServer();
        server.start(0);
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void configScreenStylesBothSides() throws Exception {
        int id = WidgetHost.place(ChatWidget.class);
        ChatConfigActivity config = openConfig(id);

        ((RadioGroup) config.findViewById(R.id.font_rg)).check(R.id.left_font_rb);
        SeekBar fontSize = config.findViewById(R.id.font_size_sb);
        // Across these tests the saved size is expected to be the progress plus 10 sp, so 8 here
        // is checked below as 18 sp.
        fontSize.setProgress(8);
        // Setting progress in code does not fire the touch callbacks, so the screen's
        // stop-tracking handler is called by hand to make it take the new size.
        config.onStopTrackingTouch(fontSize);
        config.findViewById(R.id.font_color_btn).performClick();
        // The font colour button opens an AlertDialog whose content_et takes a hex code; "#ff0000"
        // is checked below as Color.RED.
        AlertDialog colour = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) colour.findViewById(R.id.content_et)).setText("#ff0000");
        colour.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((RadioGroup) config.findViewById(R.id.bubble_rg)).check(R.id.right_bubble_rb);
        GridView palette = config.findViewById(R.id.bubble_color_gv);
        // Picks palette entry 1; the check below parses the adapter's own item 1, so the test does
        // not depend on which colour sits there.
        palette.performItemClick(null, 1, 1);

        ((RadioGroup) config.findViewById(R.id.head_img_rg)).check(R.id.left_head_rb);
        config.findViewById(R.id.choose_btn).performClick();
        // The choose button starts FolderActivity; instead of walking the picture screens, the
        // test hands a result straight back whose head_img_key points at a 6x6 PNG.
        Intent picker = shadowOf(config).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(config).receiveResult(picker, 3, new Intent().putExtra("head_img_key", headImage(6)));

        ((Switch) config.findViewById(R.id.nick_switch)).setChecked(false);
        config.findViewById(R.id.save_btn).performClick();
        // Saving is async, so the widget is read only after the save toast appears.
        Await.until(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));

        View widget = WidgetHost.view(id);
        TextView left = widget.findViewById(R.id.left_content);
        assertEquals(Color.RED, left.getCurrentTextColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                app.getResources().getDisplayMetrics()), left.getTextSize(), 0.01);
        assertEquals(Color.parseColor(palette.getAdapter().getItem(1).toString()),
                ((ColorDrawable) widget.findViewById(R.id.right_bubble_body_1).getBackground()).getColor());
        // A width of 6 shows the left avatar was loaded from the file handed back.
        assertEquals(6, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.left_img)).getDrawable())
                .getBitmap().getWidth());
        // With the nick switch off, both nick labels are hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.other_nick_tv).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.nick_tv).getVisibility());
    }

    @Test
    public void friendFoundByNickIsSetOnServer() throws Exception {
        // Both users are registered but only 小白 signs in, so the nick search runs as 小白.
        register("阿狸");
        register("小白");
        signIn("小白");
        int id = WidgetHost.place(ChatWidget.class);
        ChatConfigActivity config = openConfig(id);

        ((EditText) config.findViewById(R.id.user_nick_et)).setText("阿");
        // The partial nick "阿" should match 阿狸 and nothing else, giving the count of 1 checked
        // below.
        config.findViewById(R.id.user_choose_btn).performClick();
        Intent search = shadowOf(config).getNextStartedActivity();
        // The Intent the config screen started is used to build NickDialog itself, so the dialog
        // receives the typed nick as its extra.
        NickDialog nicks = Robolectric.buildActivity(NickDialog.class, search).setup().get();
        ListView found = nicks.findViewById(R.id.nick_list_lv);
        Await.until(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("昵称:阿狸", ((TextView) row.findViewById(R.id.nick_name_tv)).getText().toString());
        found.performItemClick(row, 0, 0);
        // The dialog's result code and Intent are passed back to the config screen, which then
        // stores the friend on the server and toasts on success.
        shadowOf(config).receiveResult(search, shadowOf(nicks).getResultCode(), shadowOf(nicks).getResultIntent());
        Await.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("已选好友:阿狸", ((TextView) config.findViewById(R.id.user_nick_tv)).getText().toString());
        // Reading otherNickUrl as 小白 shows the friend was saved on the server and not only on the
        // screen.
        assertTrue(http(ApiUrls.otherNickUrl, server.userIdOf("小白")).contains("阿狸"));
    }

    @Test
    public void nickNotFound() throws Exception {
        register("小白");
        signIn("小白");
        // Built directly with the user_nick_key extra, without going through the config screen.
        NickDialog nicks = Robolectric.buildActivity(NickDialog.class,
                new Intent(app, NickDialog.class).putExtra("user_nick_key", "无此人")).setup().get();

        Await.until(() -> "不存在相关用户！".equals(ShadowToast.getTextOfLatestToast()));
        // No match leaves the list with no adapter at all, not an empty one.
        assertNull(((ListView) nicks.findViewById(R.id.nick_list_lv)).getAdapter());
    }

    @Test
    public void ownBubbleOpensSendMsgDialogWhichSendsToFriend() throws Exception {
        register("阿狸");
        register("小白");
        server.setVipExpiry("阿狸", System.currentTimeMillis() + DAY);
        // befriend(nick, friendNick) sets friendNick as nick's other user, so here 阿狸 becomes 小白's
        // friend; 阿狸 never sets 小白.
        befriend("小白", "阿狸");
        signIn("阿狸");
        int id = WidgetHost.place(ChatWidget.class);

        // Tapping the widget's own right bubble opens SendMsgDialog.
        SendMsgDialog send = openSendMsg(id);
        ((EditText) send.findViewById(R.id.send_content_et)).setText("晚上好");
        send.findViewById(R.id.send_btn).performClick();
        // The dialog finishes once the send has gone through.
        Await.until(send::isFinishing);

        assertEquals("晚上好", ((TextView) WidgetHost.view(id).findViewById(R.id.right_content)).getText().toString());
        // The text shows in the sender's right bubble and is what 小白 reads from otherChatUrl.
        assertTrue(http(ApiUrls.otherChatUrl, server.userIdOf("小白")).contains("晚上好"));
    }

    @Test
    public void friendsBubbleTapFetchesTheirLatestMessageAndNick() throws Exception {
        register("阿狸");
        register("小白");
        server.setVipExpiry("阿狸", System.currentTimeMillis() + DAY);
        // 阿狸's message goes out by raw HTTP before the widget exists, so only the refresh path can
        // bring it to the widget; it is URL-encoded as UTF-8 because it travels in the query
        // string.
        http(ApiUrls.sendChatUrl + "?content=" + URLEncoder.encode("早安", "UTF-8"), server.userIdOf("阿狸"));
        befriend("小白", "阿狸");
        signIn("小白");
        int id = WidgetHost.place(ChatWidget.class);

        // Tapping the friend's left bubble schedules a ChatService job instead of fetching in
        // place; that job is found among the pending ones by its service class and run by hand.
        WidgetHost.view(id).findViewById(R.id.left_content).performClick();
        WidgetHost.idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo refresh = jobs.getAllPendingJobs().stream()
                .filter(job -> job.getService().getClassName().equals(ChatService.class.getName()))
                .findFirst().get();
        JobService job = Jobs.run(refresh);

        // Both the message and the sender's nick must arrive; the job is checked as finished only
        // after the views have updated.
        Await.until(() -> "早安".equals(text(id, R.id.left_content)) && "阿狸".equals(text(id, R.id.other_nick_tv)));
        Await.until(() -> shadowOf(job).getIsJobFinished());
    }

    @Test
    public void sendingNeedsVip_expiredRefused_permanentMemberAllowed() throws Exception {
        register("阿狸");
        signIn("阿狸");
        int id = WidgetHost.place(ChatWidget.class);

        // Registered with no VIP expiry, so the dialog toasts that membership has expired and
        // disables the send button.
        SendMsgDialog expired = openSendMsg(id);
        assertEquals("会员已经到期!", ShadowToast.getTextOfLatestToast());
        assertFalse(expired.findViewById(R.id.send_btn).isEnabled());

        // The server makes 阿狸 user type 4, which the test name calls a permanent member.
        server.setUserType("阿狸", 4);
        // Signing in again is needed because LoginCache still holds the user read at the last
        // login.
        signIn("阿狸");
        assertTrue(openSendMsg(id).findViewById(R.id.send_btn).isEnabled());
    }

    @Test
    public void sendFailureHidesProgress() throws Exception {
        register("阿狸");
        server.setUserType("阿狸", 4);
        signIn("阿狸");
        int id = WidgetHost.place(ChatWidget.class);
        // Stopping the server after the widget is placed makes the send itself fail to connect.
        server.stop();

        SendMsgDialog send = openSendMsg(id);
        ((EditText) send.findViewById(R.id.send_content_et)).setText("晚上好");
        send.findViewById(R.id.send_btn).performClick();

        Await.until(() -> "网络连接失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the progress bar is hidden and the dialog stays open, so the typed text is
        // kept.
        assertEquals(View.GONE, send.findViewById(R.id.send_pb).getVisibility());
        assertFalse(send.isFinishing());
    }

    private ChatConfigActivity openConfig(int id) {
        return Screens.config(id, ChatConfigActivity.class);
    }

    private SendMsgDialog openSendMsg(int id) {
        return Screens.tap(id, R.id.right_content, SendMsgDialog.class);
    }

    private static String text(int id, int viewId) {
        // Reads the widget view afresh on each call, so Await sees each update.
        return ((TextView) WidgetHost.view(id).findViewById(viewId)).getText().toString();
    }

    private String headImage(int size) throws Exception {
        // Always the same cache file, overwritten on each call.
        File file = new File(app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A square bitmap of the given size; its width is what the config test checks on the
            // widget.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void befriend(String nick, String friendNick) throws Exception {
        // Sent as nick, with friendNick's server id as other_id.
        http(ApiUrls.setOtherIdUrl + "?other_id=" + server.userIdOf(friendNick), server.userIdOf(nick));
    }

    private static void register(String nick) throws Exception {
        post(ApiUrls.registerUrl, account(nick));
    }

    /** Signs in through the app's own login cache, with the user the server's login returns. */
    private static void signIn(String nick) throws Exception {
        // The "data" object of the login reply becomes the cached login, and is then loaded so the
        // app's code reads it.
        LoginCache.saveLogin(JsonParser.parseString(post(ApiUrls.loginUrl, account(nick)))
                .getAsJsonObject().get("data").toString());
        LoginCache.loadLogin();
    }

    private static String account(String nick) {
        // The phone is "1" plus the absolute hash of the nick, so register and signIn send the
        // same account for a nick without storing it; every account uses the password "pw".
        return "{\"userNick\":\"" + nick + "\",\"userPhone\":\"1" + Math.abs(nick.hashCode()) + "\",\"userPassword\":\"pw\"}";
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Asking for the output stream with doOutput set makes HttpURLConnection send a POST; the
        // body is the JSON text in UTF-8.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return read(c);
    }

    /** A GET on the server as the user with this id. */
    private static String http(String url, String userId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The server identifies the caller by the userId header.
        c.setRequestProperty("userId", userId);
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        // getInputStream throws IOException on an error status, so a failed call fails the test;
        // the whole body is read as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
