// Stand-in for the Bmob SMS-code service: a code is "sent" to a phone by keeping it here, where
// sentCode(phone) reads the phone's inbox; verifySmsCode checks a code against it. Callbacks
// arrive on the main thread, as the real service's do.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BmobSMS {
    private static final Map<String, String> inbox = new HashMap<>();
    private static final Random random = new Random();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int lastSmsId = 0;

    public static void requestSMSCode(final String phone, String template, final QueryListener<Integer> listener) {
        if (Bmob.applicationId == null || Bmob.applicationId.isEmpty()) {
            post(new Runnable() {
                public void run() {
                    listener.done(null, new BmobException(9002, "application id is missing"));
                }
            });
            return;
        }
        final int smsId;
        synchronized (inbox) {
            inbox.put(phone, String.format("%06d", random.nextInt(1000000)));
            smsId = ++lastSmsId;
        }
        post(new Runnable() {
            public void run() {
                listener.done(smsId, null);
            }
        });
    }

    public static void verifySmsCode(String phone, String code, final UpdateListener listener) {
        final boolean ok;
        synchronized (inbox) {
            ok = code != null && code.equals(inbox.get(phone));
            if (ok) {
                inbox.remove(phone);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.done(ok ? null : new BmobException(207, "验证码错误"));
            }
        });
    }

    /** The last code sent to this phone and not yet used, or null: what the phone's owner reads. */
    public static String sentCode(String phone) {
        synchronized (inbox) {
            return inbox.get(phone);
        }
    }

    private static void post(Runnable r) {
        mainHandler.post(r);
    }
}
