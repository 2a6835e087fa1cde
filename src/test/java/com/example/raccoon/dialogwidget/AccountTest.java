/*
 * Tests the account tasks reached from MainActivity's buttons (register, login by nick or phone,
 * reset password, change nick, pay result, periodic refresh, VIP code, feedback), each against a
 * fresh StubServer. The static helpers, which AccountErrorsTest shares, stand in for the Android
 * plumbing that Robolectric leaves out. open clicks a button and builds the activity requested for
 * a result, and close waits for a dialog to finish and then delivers its result to the opener by
 * hand. smsForm and awaitToast poll the main looper through Await until the background work has
 * posted its result.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.ui.activity.MainActivity;
import com.example.raccoon.dialogwidget.ui.dialog.EditNickDialog;
import com.example.raccoon.dialogwidget.ui.dialog.LoginDialog;
import com.example.raccoon.dialogwidget.ui.dialog.RegisterDialog;
import com.example.raccoon.dialogwidget.ui.dialog.ResetPswDialog;
import com.example.raccoon.dialogwidget.ui.dialog.SendIdeaDialog;
import com.example.raccoon.dialogwidget.ui.dialog.VipCodeDialog;
import com.example.raccoon.dialogwidget.util.DateFormatter;
import com.example.raccoon.dialogwidget.util.HexAesCodec;
import com.example.raccoon.dialogwidget.util.PasswordEncoder;
import com.example.raccoon.dialogwidget.util.VerifyCodeGenerator;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobSMS;
import stubserver.StubServer;

/** The account jobs from the main screen's buttons, through the dialogs it opens, against the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String NICK = "浣熊";
    static final String PHONE = "13800000001";
    static final String PSW = "secret1";
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    StubServer server;
    Activity main;

    @Before
    public void setUp() {
        server = new StubServer();
        server.start(0);
        server.useAsProxy();
        // MainActivity is built only after the stub is proxying, so any request made at startup
        // reaches it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers, shared with AccountErrorsTest ----

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView, EditText included, as a plain String for assertions.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Builds the dialog the activity asked for last with startActivityForResult. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the oldest pending request off the queue, so each call consumes one request, and
        // fails if it is for a different class.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // The dialog is built from the very intent that was requested, so its extras and its
        // result pairing match the opener's call.
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    static <T extends Activity> T open(Activity from, int buttonId, Class<T> type) {
        // The click must come first, since next reads the request the click queued.
        click(from, buttonId);
        return next(from, type);
    }

    /** Waits for the dialog to close and hands its result back to the activity that opened it. */
    static void close(Activity from, Activity dialog) {
        // Dialogs finish after background work, so the looper is run until finish has been called.
        Await.until(dialog::isFinishing);
        // Robolectric does not pass results between activities built on their own, so the dialog's
        // result code and data go back to the opener with the original intent.
        shadowOf(from).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** Types into LoginDialog what the user reads off the captcha picture, and taps OK. */
    static void enter(LoginDialog login, String nick, String psw) {
        fill(login, R.id.user_nick_et, nick);
        fill(login, R.id.user_psw_et, psw);
        // The captcha is taken straight from the singleton generator, which holds the code
        // currently shown, so it is always right unless a test overwrites the field.
        fill(login, R.id.verify_code_et, VerifyCodeGenerator.getInstance().getCode());
        click(login, R.id.ok_btn);
    }

    /**
     * Opens login from main, submits, and delivers the result, so main shows the signed-in account
     * afterwards.
     */
    static void logIn(Activity main, String nick, String psw) {
        LoginDialog login = open(main, R.id.login_btn, LoginDialog.class);
        enter(login, nick, psw);
        close(main, login);
    }

    /** Fills an SMS-code form (phone, password twice), asks for the code and types the one the phone got. */
    static void smsForm(Activity dialog, String phone, String psw) {
        fill(dialog, R.id.user_phone_et, phone);
        fill(dialog, R.id.user_psw_et, psw);
        fill(dialog, R.id.user_confirm_psw_et, psw);
        click(dialog, R.id.get_verify_code_btn);
        // The phone field turning disabled is the sign the form waits for before reading the code;
        // reading sooner could find no code yet.
        Await.until(() -> !dialog.findViewById(R.id.user_phone_et).isEnabled());
        // BmobSMS.sentCode gives the code recorded for that phone, which stands for what the user
        // would read from the SMS.
        fill(dialog, R.id.verify_code_et, BmobSMS.sentCode(phone));
    }

    /** Waits for a toast with this text, then forgets the toasts shown so far. */
    static void awaitToast(String text) {
        // Only the latest toast is checked, so an earlier toast with other text doesn't stop the
        // wait as long as the matching one comes last.
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts means a later call for the same text has to wait for a new toast.
        ShadowToast.reset();
    }

    // ---- the jobs ----

    @Test
    public void registerOpensLoginWithTheNewNickAndLoginShowsTheAccount() {
        // an earlier login on this phone left its nick and password
        main.getSharedPreferences("user", 0).edit().putString("nick", "旧账号")
                .putString("psw", HexAesCodec.encryptToHex("oldpsw1")).commit();

        // The stored login from an earlier account must not win over the nick that was just
        // registered.
        RegisterDialog register = open(main, R.id.register_btn, RegisterDialog.class);
        fill(register, R.id.user_nick_et, NICK);
        smsForm(register, PHONE, PSW);
        click(register, R.id.ok_btn);
        close(main, register);
        // The expiry is set on the server after sign-up and before login, so the main screen can
        // only show it if login reads it from the server.
        server.setVipExpiry(NICK, 1893456000000L);

        // A successful registration leads main to request LoginDialog, which is prefilled with the
        // new nick.
        LoginDialog login = next(main, LoginDialog.class);
        assertEquals(NICK, text(login, R.id.user_nick_et));
        enter(login, NICK, PSW);
        close(main, login);

        assertEquals("昵称：" + NICK, text(main, R.id.user_nick_tv));
        // A newly registered account starts with 0 points.
        assertEquals("积分：0", text(main, R.id.vip_count_tv));
        assertEquals("会员截至：" + DateFormatter.format(1893456000000L), text(main, R.id.vip_expiry_date_tv));
    }

    @Test
    public void logInByPhoneThenLogOut() {
        server.addUser(NICK, PHONE, PasswordEncoder.encode(PSW));
        // With user type 4 the expiry line reads "永久" and no date.
        server.setUserType(NICK, 4);
        LoginDialog login = open(main, R.id.login_btn, LoginDialog.class);
        // Choosing the phone option makes the nick field take the phone number for login.
        click(login, R.id.phone_rb);
        enter(login, PHONE, PSW);
        close(main, login);
        assertEquals("昵称：" + NICK, text(main, R.id.user_nick_tv));
        assertEquals("会员截至：永久", text(main, R.id.vip_expiry_date_tv));

        click(main, R.id.exit_btn);
        // Logging out restores the signed-out labels, shows the login button again and clears the
        // current user.
        assertEquals("昵称：(未登录)", text(main, R.id.user_nick_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn).getVisibility());
        assertNull(App.getCurrentUser());
    }

    @Test
    public void resetPasswordFromLoginThenLogInWithIt() {
        server.addUser(NICK, PHONE, PasswordEncoder.encode(PSW));
        LoginDialog login = open(main, R.id.login_btn, LoginDialog.class);
        click(login, R.id.reset_psw_btn);
        // The reset screen is started without asking for a result, so it comes from the plain
        // started-activity queue.
        Intent started = shadowOf(login).getNextStartedActivity();
        ResetPswDialog reset = Robolectric.buildActivity(ResetPswDialog.class, started).setup().get();
        smsForm(reset, PHONE, "newpsw1");
        click(reset, R.id.ok_btn);
        // Reset returns nothing to main; login stays open beneath it and is reused with the new
        // password.
        Await.until(reset::isFinishing);

        enter(login, NICK, "newpsw1");
        close(main, login);
        assertEquals("昵称：" + NICK, text(main, R.id.user_nick_tv));
    }

    @Test
    public void changeNickLogsOutAndLoginOffersTheNewNick() {
        server.addUser(NICK, PHONE, PasswordEncoder.encode(PSW));
        logIn(main, NICK, PSW);
        EditNickDialog edit = open(main, R.id.edit_nick_btn, EditNickDialog.class);
        fill(edit, R.id.edit_nick_et, "小浣熊");
        click(edit, R.id.edit_btn);
        // The changed nick ends the session, as the checks below show.
        close(main, edit);

        assertEquals("昵称：(未登录)", text(main, R.id.user_nick_tv));
        assertEquals("昵称修改成功，请重新登陆！", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.userIdOf("小浣熊"));
        LoginDialog login = open(main, R.id.login_btn, LoginDialog.class);
        // The login form now holds the new nick and the old password as stored on the device.
        assertEquals("小浣熊", text(login, R.id.user_nick_et));
        assertEquals(PSW, text(login, R.id.user_psw_et));
    }

    @Test
    public void payResultRefreshesTheAccountFromTheServer() {
        server.addUser(NICK, PHONE, PasswordEncoder.encode(PSW));
        logIn(main, NICK, PSW);
        // An expiry 30 days from now, shown relative to the current time as "30天后".
        long until = System.currentTimeMillis() + 30 * DAY;
        server.setVipExpiry(NICK, until);

        click(main, R.id.pay_btn);
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        // Main gets a result with code 1232 from the pay screen, with no data; the refresh it
        // starts is asynchronous, hence the wait.
        shadowOf(main).receiveResult(pay.intent, 1232, null);
        Await.until(() -> text(main, R.id.vip_expiry_date_tv).equals("会员截至：30天后"));
    }

    @Test
    public void startAndNetworkChangeRefreshTheAccountOncePerMinute() throws Exception {
        server.addUser(NICK, PHONE, PasswordEncoder.encode(PSW));
        logIn(main, NICK, PSW);
        // t1 is 10 days from now and t2 is 20 days from now, so the label can tell which value was
        // loaded.
        long t1 = System.currentTimeMillis() + 10 * DAY, t2 = t1 + 10 * DAY;
        server.setVipExpiry(NICK, t1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        // The label on the activity RunApp.start gives back shows that starting the app read t1
        // from the server.
        Activity next = RunApp.start();
        assertEquals("会员截至：10天后", text(next, R.id.vip_expiry_date_tv));

        server.setVipExpiry(NICK, t2);
        SharedPreferences time = app.getSharedPreferences("time", 0);
        long last = time.getLong("get_new_Info_update_time", 0);
        // This broadcast comes within a minute of the last refresh, so the stored time stays the
        // same and the user still has t1.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, time.getLong("get_new_Info_update_time", 0));
        assertEquals(t1, App.getCurrentUser().getVipExpiryDate());

        // Moving the stored time back 61 s makes the last refresh older than a minute: if last was
        // T, the stored T − 61000 leaves 61,000 ms, more than 60,000, so the next broadcast
        // refreshes and picks up t2.
        time.edit().putLong("get_new_Info_update_time", last - 61000).commit();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Await.until(() -> App.getCurrentUser().getVipExpiryDate() == t2);
    }

    @Test
    public void vipCodeIsRefusedWithTheServersMessage() {
        server.addUser(NICK, PHONE, PasswordEncoder.encode(PSW));
        logIn(main, NICK, PSW);
        VipCodeDialog vip = open(main, R.id.vip_code_btn, VipCodeDialog.class);
        // The stub refuses this code, and its message is shown as the toast.
        fill(vip, R.id.vip_code_et, "vip2024spring");
        click(vip, R.id.send_btn);
        awaitToast("兑换码无效或已使用");
        assertFalse(vip.isFinishing());
        // A refused code leaves the dialog open and the user without VIP status.
        assertFalse(App.isVip());
    }

    @Test
    public void ideaIsSentOnlyWhenSignedIn() {
        click(main, R.id.send_idea_btn);
        // While signed out, the feedback button starts no dialog.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        server.addUser(NICK, PHONE, PasswordEncoder.encode(PSW));
        logIn(main, NICK, PSW);
        SendIdeaDialog idea = open(main, R.id.send_idea_btn, SendIdeaDialog.class);
        fill(idea, R.id.send_content_et, "希望多一些配色");
        click(idea, R.id.send_btn);
        Await.until(idea::isFinishing);
        // The stub records each idea as "userId: content", so the line ties the text to the
        // signed-in user.
        assertEquals(List.of(server.userIdOf(NICK) + ": 希望多一些配色"), server.ideas());
    }
}
