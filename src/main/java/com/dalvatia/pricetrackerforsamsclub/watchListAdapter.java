/*
 * Turns the stored watch list into ListView rows. Each row shows its RowItem's title, price and
 * image, plus an up or down arrow read from preferences by the row's URL. The lists are the
 * caller's own objects, so the adapter shows their current contents and relies on the caller to
 * call notifyDataSetChanged after changing them.
 */
package com.dalvatia.pricetrackerforsamsclub;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * rowItems holds the rows shown and watchListSKU the product page URLs they stand for. Positions
 * correspond, so both lists must have the same order and length.
 */
public class watchListAdapter extends BaseAdapter {
    private Context mContext;
    private List<RowItem> rowItems;
    private List<String> watchListSKU;

    watchListAdapter(Context c, List<RowItem> rows, List<String> urls) {
        mContext = c;
        rowItems = rows;
        watchListSKU = urls;
    }

    @Override
    public int getCount() {
        // Only rowItems is counted, so watchListSKU needs at least as many entries for getView's
        // lookup.
        return rowItems.size();
    }

    @Override
    public Object getItem(int i) {
        return rowItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they change when rows move.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is. Every view below is set on each call, so nothing from
        // the row's previous item remains.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.watch_list_row, null);
        }

        ImageView rowImage = view.findViewById(R.id.rowImage);
        TextView rowTitle = view.findViewById(R.id.rowTitle);
        TextView rowPrice = view.findViewById(R.id.rowPrice);
        ImageView rowArrow = view.findViewById(R.id.rowArrow);

        RowItem rowItem = rowItems.get(position);
        rowTitle.setText(rowItem.getTitle());
        rowPrice.setText(rowItem.getPrice());

        // Picasso refuses an empty path, so an item not fetched yet shows the placeholder
        if (rowItem.getImageId().isEmpty()) {
            rowImage.setImageResource(R.drawable.photo);
        } else {
            // Picasso loads in the background and, for a reused ImageView, replaces any load still
            // pending for it. A failed load also shows the placeholder.
            Picasso.get().load(rowItem.getImageId()).placeholder(R.drawable.photo).error(R.drawable.photo).into(rowImage);
        }

        // MyJobService stores the trend of the last price move under this key
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing key gives the empty string, which clears the arrow.
        String trend = prefs.getString("PriceUpDownIcon" + watchListSKU.get(position), "");
        if (trend.equals("PriceDownArrow")) {
            rowArrow.setImageResource(R.drawable.price_down_arrow);
        } else if (trend.equals("PriceUpArrow")) {
            rowArrow.setImageResource(R.drawable.price_up_arrow);
        } else {
            // Clearing matters for recycled rows, which would otherwise keep the previous item's
            // arrow.
            rowArrow.setImageDrawable(null);
        }
        return view;
    }
}
