/*
 * Searches users by nickname and lets the caller pick one of the matches. onCreate wires the views
 * and then calls loadNickList with the nick taken from the intent. loadNickList sends that nick
 * through HttpUtils.get and shows a progress bar while the request runs. A successful response
 * carries its rows as JSON strings, which NickAdapter parses into ChatData, and the list shows
 * their other_nick values. Tapping a row returns that row's other_nick and other_id with result
 * code 3478, and the back button closes without setting a result.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.ChatData;
import com.example.raccoon.dialogwidget.bean.ResultNickData;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NickDialog extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView nickListView;
    private NickAdapter nickAdapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_list);
        // initView runs before the request starts, so progressBar and the list view are assigned
        // before any listener callback touches them.
        initView();
        String userNick = getIntent().getStringExtra("user_nick_key");
        loadNickList(userNick);
    }

    private void initView() {
        nickListView = findViewById(R.id.nick_list_lv);
        progressBar = findViewById(R.id.load_progress);
        nickListView.setOnItemClickListener(this);
        Button backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
    }

    private void loadNickList(String userNick) {
        Map<String, String> params = new HashMap<>();
        params.put("nick", userNick);
        // No extra object is passed, so onResult ignores its extra argument.
        HttpUtils.get(ApiUrls.userByNickUrl, params, null, new DataListener() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String result, Object extra) {
                Gson jsonParser = new Gson();
                ResultNickData resultData = jsonParser.fromJson(result, ResultNickData.class);
                // A null parse or a non-zero code closes the dialog with a message. Code 0 with no
                // rows shows a message but keeps the dialog open, and the list is left without an
                // adapter.
                if (resultData == null) {
                    showToast("获取数据失败！");
                    finish();
                } else if (resultData.getCode() != 0) {
                    showToast(resultData.getMsg());
                    finish();
                } else if (resultData.getCode() == 0) {
                    if (resultData.getRows().size() == 0) {
                        showToast("不存在相关用户！");
                    } else {
                        nickAdapter = new NickAdapter(resultData.getRows());
                        nickListView.setAdapter(nickAdapter);
                    }
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(int code, String msg) {
                // An error only hides the progress bar. No message is shown and the dialog stays
                // open.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // nickAdapter is created only when rows were returned, and rows can be tapped only after
        // that, so it is set whenever this runs.
        ChatData data = (ChatData) nickAdapter.getItem(position);
        intent.putExtra("user_nick_key", data.getOther_nick());
        intent.putExtra("user_nick_id", data.getOther_id());
        // The caller receives result code 3478, with the nick under user_nick_key and the id under
        // user_nick_id.
        setResult(3478, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    class NickAdapter extends BaseAdapter {
        List<ChatData> chatList;

        /**
         * Each row string is decoded with Gson into ChatData in order, so list positions follow
         * the server's row order. An empty list gives an adapter with no rows.
         */
        public NickAdapter(List<String> nickList) {
            this.chatList = new ArrayList<>();
            for (String nickData : nickList) {
                ChatData data = new Gson().fromJson(nickData, ChatData.class);
                chatList.add(data);
            }
        }

        @Override
        public int getCount() {
            return chatList.size();
        }

        @Override
        public Object getItem(int position) {
            return chatList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NickViewHolder nickViewHolder;
            // A row is inflated only when no recycled view is offered. The holder in the tag lets
            // reused rows skip the view lookup.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_nick_name_layout, null);
                nickViewHolder = new NickViewHolder();
                nickViewHolder.nickNameText = convertView.findViewById(R.id.nick_name_tv);
                convertView.setTag(nickViewHolder);
            } else {
                nickViewHolder = (NickViewHolder) convertView.getTag();
            }
            ChatData nickData = (ChatData) getItem(position);
            // Each row shows other_nick after a fixed label, so the text shown is the same value
            // returned when that row is tapped.
            nickViewHolder.nickNameText.setText(String.format("昵称:%s", nickData.getOther_nick()));

            return convertView;
        }

        class NickViewHolder {
            TextView nickNameText;
        }
    }
}
