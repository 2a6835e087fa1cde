/*
 * Shows the cities returned by a weather lookup as a list the user can tap, and returns the chosen
 * city to the caller. onCreate reads a JSON string from the launching intent and Gson parses it
 * into CityData. The status of the first HeWeather6 entry then decides whether the list is built
 * or the activity closes with a message. The adapter and the click handler read the same basic
 * list of that first entry, so a list position maps straight to one BasicBean. A tap puts that
 * bean's location into the result intent and finishes.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.bean.CityData;

import java.util.List;

public class CityListDialog extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView cityListView;
    private CityListAdapter cityAdapter;
    private CityData cityData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list_dialog);
        // A touch outside the window does not close this dialog, so it ends through a city tap,
        // the back key or one of the finish calls in loadCityData.
        setFinishOnTouchOutside(false);
        loadCityData();
    }

    private void initListView() {
        cityListView = findViewById(R.id.city_list_lv);
        cityAdapter = new CityListAdapter(cityData);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(this);
    }

    private void loadCityData() {
        String cityJson = getIntent().getStringExtra("weather_data_key");
        // A missing or empty extra ends the activity at once, with no message, and the return
        // keeps the empty input away from the parser.
        if (TextUtils.isEmpty(cityJson)) {
            finish();
            return;
        }
        Gson jsonParser = new Gson();
        cityData = jsonParser.fromJson(cityJson, CityData.class);
        // Only the first HeWeather6 element is read. Its status picks one of three outcomes: "ok"
        // builds the list, "unknown city" closes with a fixed message, and any other value closes
        // with a message that includes the status text.
        String status = cityData.getHeWeather6().get(0).getStatus();
        if (status.equals("ok")) {
            // The list is built only here, after cityData is assigned, because the adapter
            // constructor reads the basic list out of cityData.
            initListView();
        } else if (status.equals("unknown city")) {
            showToast("未知城市!");
            finish();
        } else {
            showToast("城市查询失败：" + status);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same basic list the adapter displays, so the item is always a
        // BasicBean and matches the tapped row.
        CityData.HeWeather6Bean.BasicBean selectData = (CityData.HeWeather6Bean.BasicBean) cityAdapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("city_data_key", selectData.getLocation());
        // The caller receives result code 0x216, and the location string sits under city_data_key.
        setResult(0x216, data);
        finish();
    }

    class CityListAdapter extends BaseAdapter {
        List<CityData.HeWeather6Bean.BasicBean> basicList;

        public CityListAdapter(CityData cityData) {
            // Keeps a reference to the first entry's basic list, and getCount, getItem and getView
            // all read from it.
            this.basicList = cityData.getHeWeather6().get(0).getBasic();
        }

        @Override
        public int getCount() {
            return basicList.size();
        }

        @Override
        public Object getItem(int position) {
            return basicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityListViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered. Its TextView is cached in
            // the view's tag, so recycled rows skip the findViewById lookup.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_city_list_layout, null);
                viewHolder = new CityListViewHolder();
                viewHolder.cityInfoText = convertView.findViewById(R.id.city_info_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityListViewHolder) convertView.getTag();
            }
            CityData.HeWeather6Bean.BasicBean selectData = (CityData.HeWeather6Bean.BasicBean) getItem(position);
            viewHolder.cityInfoText.setText(String.format("%s", selectData.getLocation()));
            return convertView;
        }

        class CityListViewHolder {
            TextView cityInfoText;
        }

    }
}
