// Stand-in for the pay SDK's payment types; WeChat is 2, the payType the gateway is sent.
package com.base.bj.trpayjar.model;

public enum PayType {

    TR_PAY_TYPE_ALIPAY(1),
    TR_PAY_TYPE_WEIXIN(2);

    private final int id;

    PayType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
