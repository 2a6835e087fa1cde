/*
 * Drives the login, register, reset-password and edit-nick dialogs under Robolectric to test the
 * error cases. Each test gets a fresh StubServer that holds one user, NICK with PHONE, whose
 * password is stored only as PasswordEncoder's hash of PSW. Filling, clicking and waiting come
 * from AccountTest's static helpers, and awaitToast also clears the toasts after each match, so
 * the next check can't match an old toast. Two tests replace the stub with a local HttpServer that
 * records each request body and answers with a set text, reached by pointing http.proxyPort at it.
 */
package com.example.raccoon.dialogwidget;

import static com.example.raccoon.dialogwidget.AccountTest.NICK;
import static com.example.raccoon.dialogwidget.AccountTest.PHONE;
import static com.example.raccoon.dialogwidget.AccountTest.PSW;
import static com.example.raccoon.dialogwidget.AccountTest.awaitToast;
import static com.example.raccoon.dialogwidget.AccountTest.click;
import static com.example.raccoon.dialogwidget.AccountTest.enter;
import static com.example.raccoon.dialogwidget.AccountTest.fill;
import static com.example.raccoon.dialogwidget.AccountTest.logIn;
import static com.example.raccoon.dialogwidget.AccountTest.open;
import static com.example.raccoon.dialogwidget.AccountTest.smsForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.ui.activity.MainActivity;
import com.example.raccoon.dialogwidget.ui.dialog.EditNickDialog;
import com.example.raccoon.dialogwidget.ui.dialog.LoginDialog;
import com.example.raccoon.dialogwidget.ui.dialog.RegisterDialog;
import com.example.raccoon.dialogwidget.ui.dialog.ResetPswDialog;
import com.example.raccoon.dialogwidget.util.HexAesCodec;
import com.example.raccoon.dialogwidget.util.PasswordEncoder;
import com.example.raccoon.dialogwidget.util.VerifyCodeGenerator;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobSMS;
import stubserver.StubServer;

/** The checks the account dialogs make, what they send, and what they do when the server refuses, can't be reached or answers what can't be read. */
@RunWith(RobolectricTestRunner.class)
public class AccountErrorsTest {
    StubServer server;
    Activity main;
    /**
     * Stays null unless answerWithReply ran, and tearDown uses that to decide whether to stop it
     * and clear the proxy properties.
     */
    HttpServer other;
    /**
     * Set on the test thread and read on the HttpServer's handler thread, hence volatile; a test
     * may change it between requests.
     */
    volatile String reply;
    /**
     * Filled on the server's handler thread and read on the test thread, so it needs a list that
     * is safe to read while another thread writes to it.
     */
    final List<String> bodies = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = new StubServer();
        server.start(0);
        server.useAsProxy();
        // The account every test can log in with; the stored password is the hash, as the login
        // request is expected to send it.
        server.addUser(NICK, PHONE, PasswordEncoder.encode(PSW));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Both proxy properties are cleared only when the extra server was started, since only
        // then did this class change the port.
        if (other != null) {
            other.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** From now on the app's requests reach a server that keeps their bodies and answers each with {@link #reply}. */
    void answerWithReply() throws IOException {
        // Port 0 lets the system pick a free port, which is then read back from getAddress for the
        // proxy setting.
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            // With HttpServer, -1 means no response body and 0 would mean a chunked body of
            // unknown length, so an empty reply goes out as a 200 with no body, and "abc" goes out
            // with length 3.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        other.start();
        // Only the port is set here; requests pair it with whatever http.proxyHost already holds,
        // and tearDown clears both.
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
    }

    @Test
    public void loginRefusesEmptyNickWrongCaptchaAndWrongPassword() {
        LoginDialog login = open(main, R.id.login_btn, LoginDialog.class);
        // An empty nick is refused before any request goes out.
        enter(login, "", PSW);
        assertEquals("昵称未填写!", ShadowToast.getTextOfLatestToast());

        // Reads the captcha now so the test can check that a wrong entry replaces it.
        String shown = VerifyCodeGenerator.getInstance().getCode();
        fill(login, R.id.user_nick_et, NICK);
        fill(login, R.id.verify_code_et, "0000");
        click(login, R.id.ok_btn);
        assertEquals("验证码错误!", ShadowToast.getTextOfLatestToast());
        // After a wrong captcha the generator holds a new code, so the old picture can't be
        // reused.
        assertNotEquals(shown, VerifyCodeGenerator.getInstance().getCode());

        enter(login, NICK, "wrong12");
        // The server's refusal leaves the dialog open and sets no current user.
        awaitToast("昵称或密码错误");
        assertFalse(login.isFinishing());
        assertNull(App.getCurrentUser());
    }

    @Test
    public void takenNickIsRefused() {
        RegisterDialog register = open(main, R.id.register_btn, RegisterDialog.class);
        fill(register, R.id.user_nick_et, NICK);
        fill(register, R.id.user_phone_et, "13800000002");
        fill(register, R.id.user_psw_et, PSW);
        fill(register, R.id.user_confirm_psw_et, PSW);
        // Asking for the SMS code first checks the nick with the server.
        click(register, R.id.get_verify_code_btn);
        awaitToast("该昵称已被注册");
        // The code request stops at the taken nick, so no code is recorded for the phone.
        assertNull(BmobSMS.sentCode("13800000002"));

        // taken by someone else between the code and the sign-up: no login follows
        fill(register, R.id.user_nick_et, "新浣熊");
        smsForm(register, "13800000002", PSW);
        // The nick becomes taken after the code has been sent, so the check at sign-up has to
        // catch it as well.
        server.addUser("新浣熊", "13900000000", PasswordEncoder.encode(PSW));
        click(register, R.id.ok_btn);
        awaitToast("该昵称已被注册");
        assertFalse(register.isFinishing());

        // Editing the nick needs a signed-in user, so the test logs in as NICK first and then
        // tries to take the now-taken nick.
        logIn(main, NICK, PSW);
        EditNickDialog edit = open(main, R.id.edit_nick_btn, EditNickDialog.class);
        fill(edit, R.id.edit_nick_et, "新浣熊");
        click(edit, R.id.edit_btn);
        awaitToast("该昵称已被注册");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void unreachableServerLeavesTheDialogsOpen() {
        RegisterDialog register = open(main, R.id.register_btn, RegisterDialog.class);
        fill(register, R.id.user_nick_et, "新浣熊");
        smsForm(register, "13800000002", PSW);
        // Stopping the stub after the code was sent leaves the final sign-up with nothing to
        // connect to.
        server.stop();
        click(register, R.id.ok_btn);
        awaitToast("网络连接失败，请稍后重试！");
        assertFalse(register.isFinishing());

        LoginDialog login = open(main, R.id.login_btn, LoginDialog.class);
        // The login request also fails to connect, since the stub is still stopped.
        enter(login, NICK, PSW);
        awaitToast("网络连接失败，请稍后重试！");
        assertFalse(login.isFinishing());
        assertNull(App.getCurrentUser());
    }

    @Test
    public void loginSendsThePasswordOnlyAsItsHash() throws IOException {
        // Any reply shaped as a refusal will do, because the test only checks what was sent.
        reply = "{\"code\":1,\"msg\":\"昵称或密码错误\"}";
        answerWithReply();
        LoginDialog login = open(main, R.id.login_btn, LoginDialog.class);
        enter(login, NICK, PSW);
        awaitToast("昵称或密码错误");
        // Exactly one request was made, and its body carries the stored hash and not PSW in the
        // form HexAesCodec gives.
        assertEquals(1, bodies.size());
        assertTrue(bodies.get(0).contains(PasswordEncoder.encode(PSW)));
        assertFalse(bodies.get(0).contains(HexAesCodec.encryptToHex(PSW)));
    }

    @Test
    public void unreadableRepliesAreToldAndTheDialogsStayOpen() throws IOException {
        // A reply that is not the expected data must give the "bad server data" toast and not a
        // crash.
        reply = "<html>维护中</html>";
        answerWithReply();
        RegisterDialog register = open(main, R.id.register_btn, RegisterDialog.class);
        fill(register, R.id.user_nick_et, "新浣熊");
        fill(register, R.id.user_phone_et, "13800000003");
        fill(register, R.id.user_psw_et, PSW);
        fill(register, R.id.user_confirm_psw_et, PSW);
        click(register, R.id.get_verify_code_btn);
        awaitToast("服务器数据有误，请稍后重试！");
        // An empty reply, which the handler sends with no body, must give the same toast.
        reply = "";
        click(register, R.id.get_verify_code_btn);
        awaitToast("服务器数据有误，请稍后重试！");
        assertFalse(register.isFinishing());
        // Neither unreadable reply led to a code being recorded for the phone.
        assertNull(BmobSMS.sentCode("13800000003"));

        LoginDialog login = open(main, R.id.login_btn, LoginDialog.class);
        click(login, R.id.reset_psw_btn);
        // Reset is started with startActivity and not for a result, so it is read from the plain
        // started-activity queue.
        Intent started = shadowOf(login).getNextStartedActivity();
        ResetPswDialog reset = Robolectric.buildActivity(ResetPswDialog.class, started).setup().get();
        fill(reset, R.id.user_phone_et, PHONE);
        fill(reset, R.id.user_psw_et, PSW);
        fill(reset, R.id.user_confirm_psw_et, PSW);
        click(reset, R.id.get_verify_code_btn);
        awaitToast("服务器数据有误，请稍后重试！");
        assertFalse(reset.isFinishing());

        // The login dialog is still open under the reset screen and is used again with the same
        // unreadable reply.
        enter(login, NICK, PSW);
        awaitToast("服务器数据有误，请稍后重试！");
        assertFalse(login.isFinishing());
        assertNull(App.getCurrentUser());
    }
}
