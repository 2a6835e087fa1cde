/*
 * Asks the gateway, on a background thread, for the WeChat payment state of the manager's current
 * order, then posts the result to the manager's pay handler. The POST body is SignUtil's signed
 * parameters followed by payType=2, the order number and the app key. The whole response is parsed
 * as one JSON object and sent as message 2. Any exception, from the network call to JSON parsing,
 * sends message 5 instead.
 */
package com.base.bj.trpayjar.pay;

import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class QueryOrderThread extends Thread{

    final PayManager manager;

    QueryOrderThread(PayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            URL url = new URL("http://gateway.example/app/payorder/queryWxOrder");
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            uc.setRequestMethod("POST");
            uc.setDoOutput(true);
            uc.connect();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(uc.getOutputStream(), "utf-8"));
            bw.write(SignUtil.getSignedParams() + "&payType=2&outtradeno=" + this.manager.order.getOuttradeno() + "&appkey=" + this.manager.order.getAppkey());
            bw.flush();
            BufferedReader br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            String line;
            String sesult = "";
            // Lines are concatenated with their line breaks dropped before the text is parsed as
            // JSON.
            while ((line = br.readLine()) != null) {
                sesult += line;
            }
            JSONObject orderJson = new JSONObject(sesult);
            Message msg = this.manager.payHandler.obtainMessage();
            msg.what = 2;
            msg.obj = orderJson;
            this.manager.payHandler.sendMessage(msg);
        } catch (Exception e){
            e.printStackTrace();
            Message msg = this.manager.payHandler.obtainMessage();
            msg.what = 5;
            this.manager.payHandler.sendMessage(msg);
        }
    }
}
