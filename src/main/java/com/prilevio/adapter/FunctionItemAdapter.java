/*
 * Fills an AdapterView with function entries, each a map giving a string resource id under
 * "functionName" and an image resource id under "functionRes". Rows follow the view holder
 * pattern: a new row is inflated and its child views cached in its tag, a recycled row reuses that
 * cached holder, and each call then only sets the text and loads the image.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilevio.R;

import java.util.List;
import java.util.Map;

public class FunctionItemAdapter extends BaseAdapter {

    private Context context;

    /**
     * Both map values must be Integer resource ids; the int casts throw on a missing key or on
     * another type.
     */
    private List<Map<String, Object>> functionItems;

    private LayoutInflater mInflater;

    public FunctionItemAdapter(Context context, List<Map<String, Object>> list) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        functionItems = list;
    }

    @Override
    public int getCount() {
        return functionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return functionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 根据position判断Item的类型
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        Map<String, Object> info = functionItems.get(position);

        // convertView is null only when no row can be recycled; then the row is inflated and its
        // holder cached in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_function, parent, false);

            holder = new ViewHolder();

            holder.tvFunction = (TextView) convertView.findViewById(R.id.tvFunction);
            holder.layoutPersonal = (LinearLayout) convertView.findViewById(R.id.layoutPersonal);
            holder.imgFunction = (ImageView) convertView.findViewById(R.id.imgFunction);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvFunction.setText(context.getResources().getString((int)info.get("functionName")));
        // Glide loads the local resource into the image view, replacing whatever a recycled row
        // showed.
        Glide.with(context).load((int)info.get("functionRes")).into(holder.imgFunction);

        return convertView;
    }

    private class ViewHolder {
        TextView tvFunction;
        LinearLayout layoutPersonal;
        ImageView imgFunction;
    }
}
