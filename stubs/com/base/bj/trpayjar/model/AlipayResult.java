// Stand-in for the pay SDK's reader of a PayTask.payV2 answer: picks out the status and the memo.
package com.base.bj.trpayjar.model;

import java.util.Map;

public class AlipayResult {

    private final Map<String, String> rawResult;

    private String resultStatus;

    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
