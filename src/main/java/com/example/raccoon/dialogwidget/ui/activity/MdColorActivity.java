/*
 * Shows one group of colours from MDColorGroup in a grid, starting with "teal", and copies a
 * tapped colour's value to the clipboard. A dialog holding a second grid shows one swatch per
 * group. Picking a swatch dismisses the dialog and swaps both the main grid's list and the title
 * text. GroupAdapter reads the activity's colorGroup field while it is being built, so colorGroup
 * must be assigned before that adapter is created. Every colour value goes through
 * Color.parseColor, so each one must be in a form that method accepts, such as "#RRGGBB".
 */
package com.example.raccoon.dialogwidget.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.bean.MDColor;
import com.example.raccoon.dialogwidget.bean.MDColorGroup;
import com.example.raccoon.dialogwidget.ui.dialog.CustomDialogBuilder;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MdColorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private FrameLayout statusLayout;
    private GridView colorListGrid;

    private ColorAdapter colorAdapter;
    private GroupAdapter groupAdapter;

    private MDColorGroup colorGroup;
    private TextView colorNameTv;

    private CustomDialogBuilder dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md_color);

        initViews();
    }

    private void initViews() {
        colorNameTv = findViewById(R.id.color_name_tv);

        // The top spacer is resized to the status-bar height that ScreenUtils reports for this
        // activity.
        statusLayout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams layoutParams = statusLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);
        statusLayout.setLayoutParams(layoutParams);

        colorListGrid = findViewById(R.id.color_list_gv);
        //添加数据
        colorGroup = new MDColorGroup();
        colorAdapter = new ColorAdapter(colorGroup.getColorList("teal"));
        colorListGrid.setAdapter(colorAdapter);

        //侦听
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        TextView colorBtn = findViewById(R.id.color_btn);
        colorBtn.setOnClickListener(this);

        //初始化对话框
        dialog = new CustomDialogBuilder(this, "颜色组", null, R.layout.dialog_md_color_group);
        GridView groupListGv = dialog.getCustomView().findViewById(R.id.color_group_gv);
        groupAdapter = new GroupAdapter();
        groupListGv.setAdapter(groupAdapter);
        groupListGv.setOnItemClickListener(this);
        // The dialog is shown with its single close button and then dismissed once the listener is
        // attached. It is therefore configured ahead of time, and the colour button later only
        // needs to call showDialog.
        dialog.showWithButtons("关闭", null, null);
        dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(CustomDialogBuilder dialog, String text, View view) {
                // The button is matched by its label, so this string and the one passed to
                // showWithButtons must stay identical.
                if (text.equals("关闭")) {
                    dialog.dismiss();
                }
            }
        });
        dialog.dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.color_btn:
                dialog.showDialog();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // position indexes GroupAdapter's list, whose order follows iteration over
        // colorGroup.getGroup(). The group name serves both as the title and as the key passed to
        // getColorList.
        colorNameTv.setText(groupAdapter.getGroupName(position));
        colorAdapter.updateColors(colorGroup.getColorList(groupAdapter.getGroupName(position)));
    }

    /**
     * Builds one representative MDColor per group up front, using the shade at index size/2 as the
     * swatch; with ten shades that is index 5, the sixth. Every group's list must be non-empty,
     * otherwise the get call fails.
     */
    class GroupAdapter extends BaseAdapter {
        private List<MDColor> groups = new ArrayList<>();

        public GroupAdapter() {
            Iterator iterator = colorGroup.getGroup().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String group = (String) entry.getKey();
                List<MDColor> colors = (List<MDColor>) entry.getValue();
                groups.add(new MDColor(group, group, colors.get(colors.size() / 2).getValue(),""));
            }
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int i) {
            return groups.get(i);
        }

        public String getGroupName(int i) {
            return groups.get(i).getGroup();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            View view;
            // Reuses a recycled row and its tagged holder when one is offered, so only newly
            // created rows are inflated and looked up.
            if (convertView == null){
                holder = new GroupViewHolder();
                view = View.inflate(parent.getContext(),R.layout.item_color_group_layout,null);
                holder.colorView = view.findViewById(R.id.color_v);
                view.setTag(holder);
            }else {
                view = convertView;
                holder = (GroupViewHolder) view.getTag();
            }
            MDColor color = groups.get(position);
            // A fresh oval drawable is built on every bind and tinted with the group's swatch
            // colour, so no background is shared between rows.
            GradientDrawable grad = new GradientDrawable();
            grad.setShape(GradientDrawable.OVAL);
            grad.setColor(Color.parseColor(color.getValue()));
            holder.colorView.setBackground(grad);
            return view;
        }

        class GroupViewHolder {
            public View colorView;
        }
    }


    /**
     * Holds the colour list of the currently selected group; updateColors replaces the whole list
     * rather than editing it.
     */
    class ColorAdapter extends BaseAdapter {
        List<MDColor> colors = new ArrayList<>();

        public ColorAdapter(List<MDColor> colors) {
            this.colors = colors;
        }

        public void updateColors(List<MDColor> colors) {
            super.notifyDataSetChanged();
            this.colors = colors;
        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int i) {
            return colors.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View conView, ViewGroup parent) {
            View view;
            ColorViewHolder holder;
            if (conView == null) {
                holder = new ColorViewHolder();
                view = View.inflate(parent.getContext(), R.layout.item_color_gv_item_layout, null);
                holder.itemLayout = view.findViewById(R.id.color_item_layout);
                holder.colorCard = view.findViewById(R.id.color_layout);
                holder.colorValTv = view.findViewById(R.id.color_val_tv);
                holder.colorNameTv = view.findViewById(R.id.color_name_tv);
                view.setTag(holder);
            } else {
                view = conView;
                holder = (ColorViewHolder) view.getTag();
            }

            MDColor color = colors.get(i);
            holder.colorCard.setCardBackgroundColor(Color.parseColor(color.getValue()));
            holder.colorValTv.setText(color.getValue());
            // Name and remark are joined with two spaces, so an empty remark, as in the group
            // swatches, leaves trailing spaces.
            holder.colorNameTv.setText(color.getName()+"  "+color.getRemark());
            // A new listener is attached on each bind, so a recycled row copies the value of the
            // colour it currently shows, not the one it was first inflated for.
            holder.itemLayout.setOnClickListener(new CopyClickListener(parent.getContext(),color.getValue()));
            return view;
        }

        class ColorViewHolder {
            FrameLayout itemLayout;
            CardView colorCard;
            TextView colorValTv,colorNameTv;
        }
    }

    /**
     * Holds one colour value fixed at bind time; a click puts it on the system clipboard under the
     * label "text" and confirms with a short toast showing the value.
     */
    class CopyClickListener implements View.OnClickListener{

        private Context context;
        private String colorValue;
        public CopyClickListener(Context context,String value){
            this.context=context;
            this.colorValue= value;
        }

        @Override
        public void onClick(View v) {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setPrimaryClip(ClipData.newPlainText("text",colorValue));
            Toast.makeText(context, "已复制颜色代码："+colorValue, Toast.LENGTH_SHORT).show();
        }
    }


}
