/*
 * A list adapter that shows one row per JSON object in a fixed array: a head photo, a name, a line
 * built from the profession title and college name, and a select button. The rows share one
 * selected position, which starts at -1 when nothing is selected. Tapping a row's button stores
 * that row's position and redraws every row, so only that row shows the selected icon. Other code
 * reads the choice back through getCheckedpostion.
 */
package com.jalsalio.pinghua.forum;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseAdapter_Teacher_Main extends BaseAdapter {

    private Context context;
    /**
     * Every row is read from this array by its position, so getCount and getItem need it to be
     * non-null for as long as the adapter is attached.
     */
    private JSONArray jsonArray;

    ImageLoader imageLoader = ImageLoader.getInstance();


    /**
     * Index of the one selected row, or -1 while nothing has been picked. Only the button listener
     * in getView changes it.
     */
    int checkedpostion = -1;


    public BaseAdapter_Teacher_Main(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    /**
     * Returns the selected row's position, or -1 if the user has not tapped any select button yet.
     */
    public int getCheckedpostion(){
        return checkedpostion;
    }

    @Override
    public JSONObject getItem(int position) {
        return jsonArray.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A recycled row keeps its ViewHolder in its tag, so only a newly inflated row runs the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_forum, parent, false);

            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_statement = (TextView) convertView.findViewById(R.id.tv_statement);
            holder.ib_state = (ImageButton) convertView.findViewById(R.id.ib_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject jo = getItem(position);

        // 调用ImageLoader对象的DisplayImage（）方法,设置图片填充到ImageView内
        if(!TextUtils.isEmpty(jo.getString("photo"))) {
            imageLoader.displayImage(HttpUtil.getInstance().getImageUrl(jo.getString("photo")), holder.iv_head);
        }else{
            // A recycled ImageView may still have a pending load from its earlier row. Cancelling
            // that load stops it from later replacing the default head image.
            imageLoader.cancelDisplayTask(holder.iv_head);
            holder.iv_head.setImageResource(R.drawable.default_user_head_img);
        }

        if(!TextUtils.isEmpty(jo.getString("realName"))){
            holder.tv_name.setText(jo.getString("realName"));
        }else{
            holder.tv_name.setText(jo.getString(""));
        }

        // Uses both values when both are present, for example "Professor" and "Art" give
        // "Professor-Art". If only one is present, that one is shown. If neither is present, the
        // line is blank.
        if(!TextUtils.isEmpty(jo.getString("professionTitle"))){
            if(!TextUtils.isEmpty(jo.getString("collegeName"))) {
                holder.tv_statement.setText(jo.getString("professionTitle") + "-" + jo.getString("collegeName"));
            }else{
                holder.tv_statement.setText(jo.getString("professionTitle"));
            }
        }else{
            if(!TextUtils.isEmpty(jo.getString("collegeName"))) {
                holder.tv_statement.setText(jo.getString("collegeName"));
            }else{
                holder.tv_statement.setText("");
            }
        }

        // The icon is set on every bind, because a recycled view could otherwise keep the selected
        // icon from another position.
        if(checkedpostion == position){
            holder.ib_state.setImageResource(R.drawable.icon_select2);
        }else{
            holder.ib_state.setImageResource(R.drawable.icon_select);
        }
        // 为选择这一项的点击事件加上按钮的点击事件
        holder.ib_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter holds one shared selection, so all rows are redrawn and the row
                // selected before loses its icon.
                checkedpostion = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    /**
     * Keeps the four row views in the row's tag so they are looked up only once per inflated view.
     */
    public class ViewHolder {
        ImageView iv_head;// 用户头像
        TextView tv_name;// 用户姓名
        TextView tv_statement;// 用户状态
        ImageButton ib_state;// 选择按钮
    }
}
