/*
 * Adapter that shows ActivityBean rows in a list. It keeps the caller's list by reference, so the
 * activity's in-place changes appear after notifyDataSetChanged. getView reuses recycled rows
 * through a ViewHolder stored as the view's tag, then fills in the picture, name, title and
 * description for the position.
 */
package com.valvarel.haierwireless.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvarel.haierwireless.MyApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.beans.ActivityBean;
import com.valvarel.haierwireless.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MyActivityadapter extends BaseAdapter {
    private ImageLoader imageLoader = null;

    /**
     * The empty list created here is replaced by the constructor's list, and that list is used
     * from then on.
     */
    private List<ActivityBean> acbeans = new ArrayList<>();
    private Context mContext = null;

    public MyActivityadapter(Context mContext, List<ActivityBean> list) {
        this.mContext = mContext;
        acbeans = list;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {

        return acbeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean; callers index their own list instead, as both
        // list activities do.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        // Views are looked up once, when a row is first inflated. A recycled row brings its holder
        // back through getTag.
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_item, null);

            vh.iv_logo = (RoundImageView) convertView.findViewById(R.id.iv_logo);
            vh.tv_Enname = (TextView) convertView.findViewById(R.id.tv_Enname);
            vh.tv_Address = (TextView) convertView.findViewById(R.id.tv_Address);
            vh.tv_tohere = (TextView) convertView.findViewById(R.id.tv_tohere);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The picture loads with MyApplication.options_head into the rounded image; Title goes
        // into tv_Address and Description into tv_tohere, whatever those ids suggest.
        imageLoader.displayImage(acbeans.get(position).Pic, vh.iv_logo, MyApplication.options_head);
        vh.tv_Enname.setText(acbeans.get(position).Name);
        vh.tv_Address.setText(acbeans.get(position).Title);
        vh.tv_tohere.setText(acbeans.get(position).Description);

        return convertView;
    }

    private class ViewHolder {
        RoundImageView iv_logo;
        TextView tv_Enname;
        TextView tv_Address;
        TextView tv_tohere;
    }
}
