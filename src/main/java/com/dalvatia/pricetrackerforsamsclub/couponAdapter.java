/*
 * Feeds a list view from two lists matched by position, coupon titles and their codes. Each row
 * shows a title, and its button saves that title and code under "CouponCodeTitle" and "CouponCode"
 * in default preferences before opening the code screen, which reads them back.
 */
package com.dalvatia.pricetrackerforsamsclub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class couponAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> couponList;
    private List<String> couponCode;

    /**
     * getCount uses titles only, so codes needs an entry for every title.
     */
    couponAdapter(Context c, List<String> titles, List<String> codes) {
        mContext = c;
        couponList = titles;
        couponCode = codes;
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int i) {
        return couponList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; rows have no stable ids.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled row is refilled as it is; only new rows are inflated.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.coupon_list, null);
        }

        TextView couponTitle = view.findViewById(R.id.couponTitle);
        Button couponBtn = view.findViewById(R.id.couponBtn);

        couponTitle.setText(couponList.get(position));

        // A fresh listener is set on every bind, so a recycled button uses the position it now
        // shows.
        couponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                // The code screen reads these two keys, so they are written before it is started.
                prefs.edit().putString("CouponCodeTitle", couponList.get(position)).apply();
                prefs.edit().putString("CouponCode", couponCode.get(position)).apply();

                Intent intent = new Intent(mContext, couponCode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The activity is started from the application context, which has no task of its
                // own, hence FLAG_ACTIVITY_NEW_TASK.
                mContext.getApplicationContext().startActivity(intent);
            }
        });
        return view;
    }
}
