/*
 * Shows the accounts returned by the last-login list request in a ListView, one row per account
 * with name, phone, last login time and game name. initData attaches AccountAdapter and then
 * fetches. The success callback refills the shared accountList that the adapter reads, then tells
 * the adapter to redraw. The back icon closes this dialog and reopens LUA, and show() builds and
 * displays a new instance.
 */
package com.melvilia.gamesdk.u.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindAccountDialog extends BaseDialog {

    private ListView listView;
    private AccountAdapter accountAdapter;
    /**
     * Owned by the dialog and read by AccountAdapter on every call. It starts empty, so the list
     * draws no rows until the request returns.
     */
    private List<AccountInfo> accountList = new ArrayList<>();
    private ImageView backIv;

    public FindAccountDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        super.initView();
        backIv = findViewById("back_iv");
        listView = findViewById("list_view");
    }

    @Override
    public void initData() {
        super.initData();
        accountAdapter = new AccountAdapter();
        listView.setAdapter(accountAdapter);

        // Runs after setAdapter, so the refill in the callback has an adapter to notify.
        getLastAccountList();
    }

    @Override
    public void initListener() {
        super.initListener();
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                LUA.show(getActivity());
            }
        });
    }

    public void getLastAccountList() {
        DyApi api = new DyApi();
        api.getLastLoginAccountList(getApplicationContext(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (JSONUtils.isResponseOK(response)) {
                    JSONArray jsonArray = JSONUtils.formatJSONArray(response);
                    // Clearing first makes each fetch replace the rows rather than append to them.
                    accountList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        AccountInfo accountInfo = new AccountInfo();
                        // optString yields an empty string for a missing key, so absent fields
                        // show as blank text.
                        accountInfo.accountName = jsonObject.optString("account");
                        accountInfo.phone = jsonObject.optString("mobile");
                        accountInfo.loginTime = jsonObject.optString("last_login");
                        accountInfo.gameName = jsonObject.optString("game_name");
                        accountList.add(accountInfo);
                    }
                    // Redraws from accountList, and an empty array leaves an empty list.
                    accountAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShort(JSONUtils.getMessageWithCode(response));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows only a toast, and the list keeps whatever rows it already had.
                ToastUtils.showShort(ex);
            }
        });
    }

    public static void show(Activity activity) {
        DialogUtils.showDialogSafely(activity, new FindAccountDialog(activity));
    }

    @Override
    public String getLayout() {
        return "dy_find_account_dialog";
    }

    class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view, but the four text views are
            // looked up again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(RUtils.getLayoutId(getApplicationContext(), "dy_find_account_list_item"), null);
            }
            TextView accountNameTv = convertView.findViewById(RUtils.getId(getApplicationContext(), "dy_sdk_account_tv"));
            TextView phoneTv = convertView.findViewById(RUtils.getId(getApplicationContext(), "dy_sdk_phone_tv"));
            TextView loginTimeTv = convertView.findViewById(RUtils.getId(getApplicationContext(), "dy_login_time_tv"));
            TextView gameNameTv = convertView.findViewById(RUtils.getId(getApplicationContext(), "dy_game_name_tv"));
            AccountInfo accountInfo = accountList.get(position);
            accountNameTv.setText(accountInfo.accountName);
            phoneTv.setText(accountInfo.phone);
            loginTimeTv.setText(accountInfo.loginTime);
            gameNameTv.setText(accountInfo.gameName);
            return convertView;
        }
    }
}
