/*
 * Shows a list of DataObject rows, each with a name and a progress bar. The list is passed in at
 * construction and kept by reference, and there is no setter. On every bind, getView parses the
 * item's desc JSON into a CSubject and renders its name as HTML. It then sets the bar to the
 * item's pass value.
 */
package com.dalnolin.jiuxue.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.base.CSubject;
import com.dalnolin.jiuxue.db.DataObject;

import java.util.List;

public final class ObjectItemAdapter extends BaseAdapter {
    private List<DataObject> items;
    private Context context;

    public ObjectItemAdapter(Context context, List<DataObject> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return itemAt(position);
    }

    public final DataObject itemAt(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.object_item, parent, false);
        }

        TextView tvName = convertView.findViewById(R.id.tvName);
        DataObject item = itemAt(position);
        // A new Gson parses desc on each bind, including rebinds of recycled rows. desc must hold
        // JSON whose name field is present, or the next line fails on a null name.
        CSubject subject = new Gson().fromJson(item.desc, CSubject.class);
        tvName.setText(Html.fromHtml(subject.name));
        //进度
        ProgressBar progressBar = convertView.findViewById(R.id.progressBar);
        // pass is used directly as the progress value, measured against the bar's max from the
        // layout.
        progressBar.setProgress(item.pass);

        return convertView;
    }
}
