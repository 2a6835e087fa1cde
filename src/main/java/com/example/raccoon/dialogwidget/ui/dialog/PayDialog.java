/*
 * Lets the user pick one of four membership plans and pay for it through one of two payment SDKs,
 * closing with result code 1232 after payment. The checked radio button drives both the tip text,
 * refreshed on every change, and the "type" parameter (1 to 4) sent to the server. Each pay button
 * first fetches an order from the server through HttpUtils, with a loading message shown from
 * onStart to onFinish. Only a response with code 0 goes on to payment; any other code shows the
 * server's msg. The detail button only opens an informational dialog.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.bj.trpayjar.model.ResultCode;
import com.base.bj.trpayjar.pay.PayManager;
import com.base.bj.trpayjar.pay.PayResultListener;
import com.google.gson.Gson;
import com.alipay.sdk.app.PayTask;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.OrderInfoData;
import com.example.raccoon.dialogwidget.bean.WeiOrderInfo;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayDialog extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup payTypeGroup;
    private TextView tipText;
    private static final String TAG = PayDialog.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_dialog);
        // A touch outside the window finishes the activity without setting any result.
        setFinishOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        payTypeGroup = findViewById(R.id.pay_type_rg);
        payTypeGroup.setOnCheckedChangeListener(this);
        tipText = findViewById(R.id.tip_tv);

        Button weiPayBtn = findViewById(R.id.wei_pay_btn);
        weiPayBtn.setOnClickListener(this);

        Button aliPayBtn = findViewById(R.id.ali_pay_btn);
        aliPayBtn.setOnClickListener(this);

        Button vipDetailBtn = findViewById(R.id.vip_detail_btn);
        vipDetailBtn.setOnClickListener(this);

        // Called once here so the tip matches the radio button the layout starts with, before any
        // change event fires.
        updateTip();
    }

    private void updateTip() {
        // If no radio button is checked, no case matches and the tip keeps the layout's own text.
        switch (payTypeGroup.getCheckedRadioButtonId()) {
            case R.id.pay_1_rb:
                tipText.setText("提示：使用支付宝充值3元可增加30天会员时间（使用微信充值则增加25天）。充值成功后如会员时间未增加，可尝试重新登录账户。");
                break;
            case R.id.pay_2_rb:
                tipText.setText("提示：使用支付宝充值5元可增加60天会员时间（使用微信充值则增加50天）。充值成功后如会员时间未增加，可尝试重新登录账户。");
                break;
            case R.id.pay_3_rb:
                tipText.setText("提示：使用支付宝充值8元可增加90天会员时间（使用微信充值则增加80天）。充值成功后如会员时间未增加，可尝试重新登录账户。");
                break;
            case R.id.pay_4_rb:
                tipText.setText("提示：望觉得价格偏高的用户谅解，因为购买永久会员后，后续的使用就不会再收取费用了，开发者租赁的服务器费用较贵，每年都会消耗大量费用，站在降低开发者压力的角度上，所以价格偏高。以支付界面所显示的价格为准。");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wei_pay_btn:
                requestWeiPayOrder();
                break;
            case R.id.ali_pay_btn:
                requestAlipayOrder();
                break;
            case R.id.vip_detail_btn:
                // Builds a dialog from dialog_vip_detail_layout with one confirm button. The
                // listener dismisses the dialog whichever button it reports.
                CustomDialogBuilder dialog = new CustomDialogBuilder(this, "会员功能",
                        null, R.layout.dialog_vip_detail_layout);
                dialog.showWithButtons("确认", null, null);
                dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomDialogBuilder builder, String which, View view) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Maps the checked plan to type 1–4 and asks the server for an order string to hand to
     * PayTask. With no plan checked, the request goes out without a type parameter.
     */
    private void requestAlipayOrder() {
        Map<String, String> params = new HashMap<>();
        switch (payTypeGroup.getCheckedRadioButtonId()) {
            case R.id.pay_1_rb:
                params.put("type", "1");
                break;
            case R.id.pay_2_rb:
                params.put("type", "2");
                break;
            case R.id.pay_3_rb:
                params.put("type", "3");
                break;
            case R.id.pay_4_rb:
                params.put("type", "4");
                break;
        }
        HttpUtils.get(ApiUrls.alipayPayUrl, params, null, new DataListener() {
            @Override
            public void onStart() {
                showLoading("获取订单信息...");
            }

            @Override
            public void onResult(String data, Object tag) {
                // The response is decoded as OrderInfoData. Code 0 means an order was issued; any
                // other code shows the server's msg and stops here.
                OrderInfoData orderInfoData = new Gson().fromJson(data, OrderInfoData.class);
                if (orderInfoData.getCode() == 0) {
                    final String orderInfo = orderInfoData.getOrder_info();
                    Log.i(TAG, "onResultData: " + orderInfo);
                    // payV2 blocks until the payment screen returns, so it runs inside runAsync's
                    // supplier. Its result map is flattened into a single JSON object string.
                    runAsync(new Supplier() {
                        @Override
                        public Object get() {
                            return pay();
                        }

                        public String pay() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(PayDialog.this);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            JSONObject jsonObject = new JSONObject(result);
                            return jsonObject.toString();
                        }
                    }, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(final String payResult) {
                            setResult(1232);
                            finish();
                        }

                        @Override
                        public void onEmpty() {
                        }
                    });
                } else {
                    BaseActivity.showToast(orderInfoData.getMsg());
                }
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int status, String error) {
                // Errors only show the message and set no result, so the dialog stays open for
                // another attempt.
                showToast(error);
            }
        });
    }

    /**
     * Uses the same plan-to-type mapping as requestAlipayOrder, but the response is a WeiOrderInfo
     * whose nested order fields feed PayManager directly.
     */
    private void requestWeiPayOrder() {
        Map<String, String> params = new HashMap<>();
        switch (payTypeGroup.getCheckedRadioButtonId()) {
            case R.id.pay_1_rb:
                params.put("type", "1");
                break;
            case R.id.pay_2_rb:
                params.put("type", "2");
                break;
            case R.id.pay_3_rb:
                params.put("type", "3");
                break;
            case R.id.pay_4_rb:
                params.put("type", "4");
                break;
        }
        HttpUtils.get(ApiUrls.weiPayUrl, params, null, new DataListener() {
            @Override
            public void onStart() {
                showLoading("获取订单信息...");
            }

            @Override
            public void onResult(String data, Object tag) {
                Log.i(TAG, "onResultData: " + data);
                final WeiOrderInfo weiOrderInfo = new Gson().fromJson(data, WeiOrderInfo.class);
                if (weiOrderInfo.getCode() == 0) {
                    final WeiOrderInfo.OrderInfoBean orderInfo = weiOrderInfo.getOrder_info();
                    // PayManager is initialized with this order's app_key and a fixed channel
                    // string right before pay, so the key always comes from the latest order.
                    PayManager.getInstance(PayDialog.this).init(orderInfo.getApp_key(), "baidu");
                    // The amount goes through Long.valueOf to fit pay's Long parameter; the other
                    // order fields pass through unchanged.
                    PayManager.getInstance(PayDialog.this).pay(orderInfo.getTradename(), orderInfo.getOuttradeno(),
                            Long.valueOf(orderInfo.getAmount()), orderInfo.getBackparams(),
                            orderInfo.getNotifyurl(), orderInfo.getUserid(),
                            new PayResultListener() {
                                @Override
                                public void onResult(Context context, String tradeName, int resultCode, String msg, int payCode, Long feePay, String payBank) {
                                    // Every outcome shows the SDK's msg. Only the success code
                                    // closes the dialog with result 1232; the failure code and any
                                    // other code keep it open.
                                    showToast(msg);
                                    if (resultCode == ResultCode.RESULT_CODE_SUCC.getId()) {
                                        setResult(1232);
                                        finish();
                                    } else if (resultCode == ResultCode.RESULT_CODE_FAIL.getId()) {
                                    }
                                }
                            });
                } else {
                    BaseActivity.showToast(weiOrderInfo.getMsg());
                }
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int status, String error) {
                showToast(error);
            }
        });
    }


    /**
     * Re-renders the tip on each plan change. The order requests read the checked id again at
     * click time, so no selection is cached.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateTip();
    }


}
