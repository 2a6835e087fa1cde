/*
 * Exercises paying for VIP from the main screen against a stub server that is the HTTP proxy for
 * both the account server and the pay gateway. Before each test a user is registered and logged in
 * through the stub, a package named com.tencent.mm is installed, and the main screen is started.
 * The Alipay test tries once unpaid and once paid, and compares the expiry text on main each time.
 * The WeChat tests play the SDK's WebView page by hand and answer its question dialog, with the
 * order unpaid, paid, or the server stopped. The helpers open the dialog, pass its result back to
 * main, and reach the SDK's WebView and dialog views.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.base.bj.trpayjar.pay.PayManager;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.ui.dialog.PayDialog;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.StubServer;

/** Paying for VIP from the main screen's pay button: Alipay, and WeChat through the pay SDK's gateway page. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The gateway page the SDK loads into its WebView; payByWeChat waits until it is the last
     * loaded URL.
     */
    private static final String PAGE = "http://gateway.example/pay/wxpay.jsp";

    private StubServer server;
    private Activity main;
    private Intent payIntent;

    @Before
    public void signInWithWeChatInstalled() throws Exception {
        server = new StubServer();
        server.start(0);
        server.useAsProxy();
        post("/user_info/register", "{\"userPhone\":\"13800000000\",\"userNick\":\"raccoon\",\"userPassword\":\"pw\"}");
        String login = post("/user_info/login", "{\"userNick\":\"raccoon\",\"userPassword\":\"pw\"}");
        // Only the data object of the login answer is saved, and loading it back lets the app
        // start signed in.
        LoginCache.saveLogin(JsonParser.parseString(login).getAsJsonObject().get("data").toString());
        LoginCache.loadLogin();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        main = RunApp.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void alipayReturnsToMainWhichShowsTheServersVip() throws Exception {
        // Kept so the test can show that an unpaid order leaves the expiry text unchanged.
        String vipBefore = vipText();
        PayDialog dialog = openPayDialog();
        dialog.findViewById(R.id.ali_pay_btn).performClick();
        // The dialog finishes after the Alipay call returns, whether or not it paid, so the order
        // state is checked separately.
        Await.until(dialog::isFinishing);
        returnToMain(dialog);
        assertFalse(server.orders().get(0).isPaid());
        assertEquals(vipBefore, vipText());

        dialog = openPayDialog();
        // setNextResultStatus is private and static, so it is reached by reflection and invoked
        // with a null target. It sets status 9000 for the next pay call.
        Method paid = PayTask.class.getDeclaredMethod("setNextResultStatus", String.class);
        paid.setAccessible(true);
        paid.invoke(null, "9000");
        dialog.findViewById(R.id.ali_pay_btn).performClick();
        Await.until(dialog::isFinishing);
        // The assert requires the stub to find the second order and mark it paid. This happens
        // before the result goes back to main, so the reload sees the paid order.
        assertTrue(server.markOrderPaid(server.orders().get(1).outTradeNo));
        returnToMain(dialog);
        // The 30-day figure here and the 25-day figure in the WeChat test both come from what the
        // stub reports for the paid order.
        assertEquals("会员截至：30天后", vipText());
    }

    @Test
    public void weChatUnpaidSaysSoAndPaidReturnsToMainWithNewVip() {
        PayDialog dialog = openPayDialog();
        payByWeChat(dialog);
        confirmPaid();
        Await.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid confirmation leaves the dialog open, so the same dialog can try again below.
        assertFalse(dialog.isFinishing());
        assertFalse(server.orders().get(0).isPaid());
        Await.until(() -> server.softUsers().size() == 1);
        // Waiting on the stub's record of the SDK's user call covers that asynchronous request
        // before its query string is checked.
        assertTrue(server.softUsers().get(0).contains("appkey=local-appkey&channel=baidu"));

        // A second attempt creates a new order, and its number is marked paid before the
        // confirmation is answered.
        String outTradeNo = payByWeChat(dialog);
        assertTrue(server.markOrderPaid(outTradeNo));
        confirmPaid();
        Await.until(dialog::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        returnToMain(dialog);
        assertEquals("会员截至：25天后", vipText());
    }

    @Test
    public void weChatOrderQueryWithGatewayUnreachableSaysPaymentFailed() {
        PayDialog dialog = openPayDialog();
        payByWeChat(dialog);
        // Stopping the stub after the hand-off makes the order query fail, and that gives a
        // different toast text from the unpaid case.
        server.stop();
        confirmPaid();
        Await.until(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isFinishing());
    }

    private PayDialog openPayDialog() {
        main.findViewById(R.id.pay_btn).performClick();
        // The pay button starts the dialog for a result, and its intent is kept so that
        // returnToMain can pass that result back.
        payIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PayDialog.class, payIntent).setup().get();
    }

    /** Hands the pay dialog's result to the main screen and waits until it has reloaded the account. */
    private void returnToMain(PayDialog dialog) {
        // The dialog must have set result code 1232 before that result is passed to main.
        assertEquals(1232, shadowOf(dialog).getResultCode());
        Object user = App.getCurrentUser();
        shadowOf(main).receiveResult(payIntent, 1232, null);
        // The user object is compared by reference, so the wait ends once main has replaced it by
        // reloading the account.
        Await.until(() -> App.getCurrentUser() != user);
    }

    /**
     * Taps 微信支付 and plays the gateway page's part as the WebView would (page loaded, order taken,
     * tip code 1, hand-off to WeChat) until the SDK asks whether payment finished. Returns the order number.
     */
    private String payByWeChat(PayDialog dialog) {
        int orders = server.orders().size();
        dialog.findViewById(R.id.wei_pay_btn).performClick();
        // The click must both create a new order on the stub and load the gateway page before the
        // page callbacks can be played.
        Await.until(() -> server.orders().size() > orders && PAGE.equals(lastUrl(dialog)));
        String outTradeNo = server.orders().get(orders).outTradeNo;
        WebView web = webView(dialog);
        WebViewClient page = shadowOf(web).getWebViewClient();
        page.onPageFinished(web, PAGE);
        // Advancing the clock one second lets the SDK's delayed script load, which must be the
        // batchOrder call carrying this order's number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(lastUrl(dialog).startsWith("javascript:window.batchOrder("));
        assertTrue(lastUrl(dialog).contains(outTradeNo));
        // The page's navigations are replayed as the tip URL with code 1 and then the weixin URL.
        // The SDK intercepts the weixin one and starts an activity with that scheme.
        page.shouldOverrideUrlLoading(web, "trpayapp://action@@tip&code@@1");
        page.shouldOverrideUrlLoading(web, "weixin://wap/pay?outtradeno=" + outTradeNo + "&amount=300");
        assertEquals("weixin", shadowOf(dialog).getNextStartedActivity().getData().getScheme());
        // Running another 2.5 seconds lets the SDK show its question dialog, so confirmPaid finds
        // it as the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return outTradeNo;
    }

    /** Taps 支付完成 in the SDK's question dialog. */
    private static void confirmPaid() {
        // If no view carries the text, find returns null and the click throws a
        // NullPointerException.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付完成").performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so a spanned text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // A depth-first search in child order: the loop condition fails at once for a view that is
        // not a group, and the first match is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView webView(Activity activity) {
        try {
            // The SDK keeps its WebView in a private field of the PayManager instance it returns
            // for the activity.
            Field field = PayManager.class.getDeclaredField("webView");
            field.setAccessible(true);
            return (WebView) field.get(PayManager.getInstance(activity));
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    private static String lastUrl(Activity activity) {
        WebView web = webView(activity);
        // This is null until the SDK has created its WebView, so the wait in payByWeChat can poll
        // before the page exists.
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    private String vipText() {
        return ((TextView) main.findViewById(R.id.vip_expiry_date_tv)).getText().toString();
    }

    private static String post(String path, String json) throws Exception {
        // The request is sent to the account server's host, and the proxy set in setUp delivers it
        // to the stub.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.dialog-server.example/dialogwidget" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // The whole body is read as UTF-8 and returned without checking the status code.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
