/*
 * Binds a list of locally stored Subject records to rows of the shared looky item layout, using a
 * single view type and reusing recycled row views. Callers hand over a new list through setItems,
 * which makes the list view query getCount and getView again. Each row shows the update time,
 * "type·name", the description and the record's total count. The download counter and the add icon
 * from the layout are hidden, so rows here carry no actions.
 */
package com.dalnolin.jiuxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public final class LookyItemAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount returns 0 until setItems is called.
     */
    public List<Subject> items;
    private Context context;

    public LookyItemAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference as it is given rather than copying it.
     */
    public final void setItems(List<Subject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return itemAt(position);
    }

    public final Subject itemAt(int position) {
        return items.get(position);
    }


    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_looky_item, parent, false);
        }

        final Subject record = itemAt(position);
        // The same layout serves SubjectAdapter, which fills this counter. Here it is GONE so it
        // takes no space.
        convertView.findViewById(R.id.tvDownload).setVisibility(View.GONE);
        TextView tvZan = convertView.findViewById(R.id.tvZan);
        TextView tvTime = convertView.findViewById(R.id.tvTime);
        TextView tvTopic = convertView.findViewById(R.id.tvTopic);
        TextView tvDesc = convertView.findViewById(R.id.tvDesc);

        tvTime.setText(DateUtil.formatUpdateTime(record.updatedAt));
        // Type and name are joined with a middle dot, e.g. type "A" and name "B" give "A·B".
        tvTopic.setText(record.type + "·" + record.name);
        tvDesc.setText(record.desc);
        ImageView ivAdd = convertView.findViewById(R.id.ivAdd);
        ivAdd.setImageResource(R.mipmap.modify_icon);
        // INVISIBLE rather than GONE, so the icon keeps its space and the row layout does not
        // shift.
        ivAdd.setVisibility(View.INVISIBLE);
        // Clears any drawables the layout puts around tvZan, so it reads as a plain label for the
        // group count.
        tvZan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvZan.setText("组数: " + record.totalCount);
        return convertView;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
