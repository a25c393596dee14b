/*
 * Shows a list of stored phone numbers, each masked through CommonUtils.getPhoneNumWith4Star. A
 * tap on a row is reported to an optional listener with the row position and the unmasked number.
 * setListViewHeight sizes a ListView from its adapter so that no more than four rows show before
 * the list scrolls.
 */
package com.melvilia.gamesdk.u.mob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.RUtils;

import java.util.List;

public class MobAdapter extends BaseAdapter {

    private Context context;
    private List<String> userInfoList;
    private OnAccountListener onAccountListener;

    public MobAdapter(Context context, List<String> userInfoList) {
        this.context = context;
        this.userInfoList = userInfoList;
    }

    @Override
    public int getCount() {
        return userInfoList.size();
    }

    @Override
    public String getItem(int position) {
        return userInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        // Reuses convertView when one is given and inflates a new row only when it is null.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                    RUtils.getLayoutId(context, "dy_login_mob_phone_item"),
                    null);
        } else {
            view = convertView;
        }
        TextView userNameTv = view.findViewById(RUtils.getId(context, "user_name_tv"));
        String item = userInfoList.get(position);
        userNameTv.setText(CommonUtils.getPhoneNumWith4Star(item));
        // The listener is set again on every bind, so a recycled row reports its current position
        // and number. While no listener is set, taps do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAccountListener != null) {
                    onAccountListener.onClickItemListener(position, item);
                }
            }
        });
        return view;
    }

    public void setOnAccountListener(OnAccountListener onAccountListener) {
        this.onAccountListener = onAccountListener;
    }

    /**
     * Measures the first row and applies its height to every row. Example: seven numbers with an
     * 80-pixel row give 320 pixels, which is four rows; four or fewer numbers keep WRAP_CONTENT.
     * Any exception is logged and leaves the layout params unchanged.
     */
    public void setListViewHeight(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            View view = listAdapter.getView(0, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so the row reports its natural
            // height.
            view.measure(0, 0);
            int itemHeight = view.getMeasuredHeight();
            int itemNum = listAdapter.getCount();
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (itemNum <= 4) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (itemNum > 4) {
                params.height = itemHeight * 4;
            }

            listView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position is the row index, and phoneNum is the stored number before masking.
     */
    public interface OnAccountListener {
        void onClickItemListener(int position, String phoneNum);
    }
}
