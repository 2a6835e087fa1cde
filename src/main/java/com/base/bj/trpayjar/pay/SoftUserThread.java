/*
 * Registers the app user with the gateway on a background thread. It POSTs SignUtil's signed
 * parameters joined by "&" to manager.buildParams() and reads the whole reply. The reply is not
 * used, nothing is posted back, and any failure is only printed, so callers get no signal of
 * success.
 */
package com.base.bj.trpayjar.pay;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

class SoftUserThread extends Thread {

    final PayManager manager;

    SoftUserThread(PayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            URL url = new URL("http://gateway.example/app/softuser/addSoftUser");
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            uc.setRequestMethod("POST");
            uc.setDoOutput(true);
            uc.connect();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(uc.getOutputStream(), "utf-8"));
            bw.write(SignUtil.getSignedParams() + "&" + manager.buildParams());
            bw.flush();
            BufferedReader br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            String line;
            String result = "";
            // Reading the input stream makes the call wait for the server's full response, whose
            // content is then discarded.
            while ((line = br.readLine()) != null) {
                result += line;
            }
            bw.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
