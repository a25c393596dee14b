/*
 * Shows a popup list of at most three entries taken from the history phone list returned by
 * DyMobApi, built once in the constructor. The dy_login_mob_pop layout is inflated, and its
 * list_view gets a MobAdapter over those entries. The window is 200dp wide with wrapped height.
 * Item clicks from the adapter go to whatever listener was last set through setOnAccountListener;
 * with none set, clicks are dropped.
 */
package com.melvilia.gamesdk.u.mob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvilia.gamesdk.c.utils.DensityUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.ArrayList;
import java.util.List;

public class MobPop extends PopupWindow {


    /**
     * Filled only in the constructor and passed to MobAdapter as the rows it shows.
     */
    private List<String> userInfoList = new ArrayList<>();
    private MobAdapter recentAdapter;
    private ListView listView;
    private MobAdapter.OnAccountListener onAccountListener;

    public MobPop(Context context) {
        List list = new ArrayList<>();
        list.addAll(DyMobApi.getHistoryPhoneList(context));
        // Keeps only the first three entries, so a history of five yields indices 0 to 2. Three or
        // fewer entries are copied whole, and an empty history leaves the list empty.
        if (list.size() > 3) {
            userInfoList.addAll(list.subList(0, 3));
        } else {
            userInfoList.addAll(list);
        }

        View rcyView = LayoutInflater.from(context).inflate(RUtils.getLayoutId(context,"dy_login_mob_pop"), null);
        recentAdapter = new MobAdapter(context, userInfoList);
        listView = rcyView.findViewById(RUtils.getId(context,"list_view"));

        listView.setAdapter(recentAdapter);

        // The width is a fixed 200dp converted to pixels, and the height follows the rows.
        setWidth(DensityUtil.dip2px(200.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(rcyView);

        // Registered once, this listener reads the onAccountListener field on each click, so
        // setOnAccountListener also works after construction for later clicks.
        recentAdapter.setOnAccountListener(new MobAdapter.OnAccountListener() {
            @Override
            public void onClickItemListener(int pos, String account_str) {
                if (onAccountListener != null) {
                    onAccountListener.onClickItemListener(pos, account_str);
                }
            }

        });
    }


    public MobAdapter.OnAccountListener getOnAccountListener() {
        return onAccountListener;
    }

    public void setOnAccountListener(MobAdapter.OnAccountListener onAccountListener) {
        this.onAccountListener = onAccountListener;
    }
}
