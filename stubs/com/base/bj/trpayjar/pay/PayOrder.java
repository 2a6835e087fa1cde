// Stand-in for the pay SDK's order bean: what PayManager.init() and pay() were given for one payment.
package com.base.bj.trpayjar.pay;

class PayOrder {

    private final String tradename;
    private final String outtradeno;
    private final Long amount;
    private final String backparams;
    private final String channel;
    private final String appkey;
    private final String notifyurl;
    private final String payuserid;

    PayOrder(String tradename, String outtradeno, Long amount, String backparams, String channel,
             String appkey, String notifyurl, String payuserid) {
        this.tradename = tradename;
        this.outtradeno = outtradeno;
        this.amount = amount;
        this.backparams = backparams;
        this.channel = channel;
        this.appkey = appkey;
        this.notifyurl = notifyurl;
        this.payuserid = payuserid;
    }

    String getTradename() {
        return tradename;
    }

    String getOuttradeno() {
        return outtradeno;
    }

    Long getAmount() {
        return amount;
    }

    String getBackparams() {
        return backparams;
    }

    String getChannel() {
        return channel;
    }

    String getAppkey() {
        return appkey;
    }

    String getNotifyurl() {
        return notifyurl;
    }

    String getPayuserid() {
        return payuserid;
    }
}
