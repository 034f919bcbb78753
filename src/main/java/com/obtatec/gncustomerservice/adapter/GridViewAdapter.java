/*
 * Supplies a fixed grid of fourteen entries, each pairing a string resource with a drawable
 * resource. getView looks up both arrays at the same position and fills a newly inflated item
 * layout with them.
 */
package com.obtatec.gncustomerservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.gncustomerservice.R;

public class GridViewAdapter extends BaseAdapter {
    private Context mContext;
    private int[] mTitleIds = null;
    private Integer[] mImageIds = null;

    public GridViewAdapter(Context context) {
        mContext = context;

        // Titles and icons are parallel arrays: entry i here belongs with entry i of mImageIds, so
        // reordering, adding or removing one entry needs the same change in the other array.
        mTitleIds = new int[] {R.string.contact, R.string.phone, R.string.dial,
                R.string.update, R.string.folder, R.string.browser,
                R.string.message, R.string.widget, R.string.theme,
                R.string.calendar, R.string.setting, R.string.note, R.string.music,
                R.string.safety
        };

        mImageIds = new Integer[] {R.drawable.contacts, R.drawable.phone, R.drawable.dialpad,
                R.drawable.update, R.drawable.file_explorer, R.drawable.browser,
                R.drawable.message, R.drawable.widget, R.drawable.theme,
                R.drawable.calendar, R.drawable.settings, R.drawable.note, R.drawable.music,
                R.drawable.safety
        };
    }

    @Override
    public int getCount() {
        // The count comes from the title array alone, so mImageIds must be at least as long, or
        // getView throws ArrayIndexOutOfBoundsException for the extra positions.
        return mTitleIds.length;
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
        // A new item view is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.manual_item, null);
        ImageView img = (ImageView) view.findViewById(R.id.manual_img);
        TextView text = (TextView) view.findViewById(R.id.manual_text);
        img.setBackgroundResource(mImageIds[position]);
        text.setText(mTitleIds[position]);
        return view;
    }
}
