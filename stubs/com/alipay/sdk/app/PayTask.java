// Stand-in for the Alipay SDK's pay task: takes no money and always answers unpaid
// (resultStatus "6001"), unless a test has set the next status with setNextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers with the keys model.AlipayResult reads: "resultStatus", "memo" and "result".
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeNextResultStatus();
        Map<String, String> result = new HashMap<>();
        if (status == null) {
            result.put("resultStatus", "6001");
            result.put("memo", "支付未完成");
        } else {
            result.put("resultStatus", status);
            result.put("memo", "");
        }
        result.put("result", "");
        return result;
    }

    /**
     * For tests only (no app code calls it, and only code in this package can): the next payV2
     * call answers with this status, e.g. "9000" for paid; later calls answer unpaid again.
     */
    static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeNextResultStatus() {
        String status = nextResultStatus;
        nextResultStatus = null;
        return status;
    }
}
