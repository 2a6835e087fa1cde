// Stand-in for the pay SDK's result codes, handed to the caller's PayResultListener.
package com.base.bj.trpayjar.model;

public enum ResultCode {

    RESULT_CODE_SUCC(1),
    RESULT_CODE_FAIL(0);

    private final int id;

    ResultCode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
