/*
 * Shows each string of a caller-supplied array as a numbered row, and sets the row's text height
 * from the system font scale.
 */
package com.obtatec.gncustomerservice.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtatec.gncustomerservice.R;

public class ListViewAdapter extends BaseAdapter {
    private Context mContext;
    private String[] questions;

    public ListViewAdapter(Context context, String[] questions) {
        mContext = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.question_item, null);
        TextView item = (TextView) v.findViewById(R.id.question_tv);
        Configuration config = mContext.getResources().getConfiguration();
        float fontScale = config.fontScale;
        // fontScale is a float compared against double literals, so exact equality would miss 0.9
        // and 1.1; the 0.001 tolerance catches these three scales. Any other scale leaves the
        // height as the layout defines it.
        if (Math.abs(fontScale - 0.9) < 0.001) {
            // setHeight takes raw pixels, so these heights are not scaled for screen density.
            item.setHeight(90);
        } else if (Math.abs(fontScale - 1) < 0.001) {
            item.setHeight(100);
        } else if (Math.abs(fontScale - 1.1) < 0.001) {
            item.setHeight(110);
        }
        // Rows are numbered from 1, so position 0 holding "Q" shows "1.Q".
        item.setText((position + 1) + "." + questions[position]);
        return v;
    }

}
