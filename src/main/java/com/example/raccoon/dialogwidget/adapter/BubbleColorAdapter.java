/*
 * Fills a list of colour swatches from App.getHosts(): each entry's string form is parsed as a
 * colour and drawn as a filled oval behind one row view. getCount and getItem both read that list
 * on each call, so the swatches follow whatever it currently holds.
 */
package com.example.raccoon.dialogwidget.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.App;

public class BubbleColorAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return App.getHosts().size();
    }

    @Override
    public Object getItem(int position) {
        return App.getHosts().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_bubble_color_layout, null);
            holder.colorView = convertView.findViewById(R.id.bubble_color_v);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new oval is built on every bind; Color.parseColor throws IllegalArgumentException if
        // an entry is not a colour string.
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor(getItem(position).toString()));
        holder.colorView.setBackground(shape);
        return convertView;
    }

    class ViewHolder {
        public View colorView;
    }
}
