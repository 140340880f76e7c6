/*
 * Lists the saved delivery addresses and decides per tap what a row does. getData fetches the list
 * and rebuilds ll_address from scratch. A row click checks mOrderId first and changes that order's
 * address on the server. Otherwise, if the screen was started for a result, the click returns the
 * chosen address. With neither, a tap does nothing. New addresses come from AddressActivity, and a
 * RESULT_OK from it triggers a fresh getData.
 */
package com.pelbelia.main.live.goods;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

/**
 * 收货地址列表。三种用法：设置里管理地址；确认订单时选一个地址返回（startActivityForResult）；
 * 待付款订单"修改地址"（带 updateAddressId 订单ID），选中后改订单的地址。
 */
public class AddressListActivity extends AbsActivity implements View.OnClickListener {

    /**
     * Request code for AddressActivity; onActivityResult checks it so that other results do not
     * reload the list.
     */
    private static final int REQUEST_ADD = 101;

    private LinearLayout ll_address;
    private TextView tv_empty;
    private TextView tv_add;
    /**
     * Order id from the "updateAddressId" extra; when it is non-null, rows switch to updating that
     * order's address.
     */
    private String mOrderId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        setTitle("收货地址");
        mOrderId = getIntent().getStringExtra("updateAddressId");
        ll_address = findViewById(R.id.ll_address);
        tv_empty = findViewById(R.id.tv_empty);
        tv_add = findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        getData();
    }

    private void getData() {
        MainHttpUtil.getAddressList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code != 0) {
                    ToastUtil.show(msg);
                    return;
                }
                // Old rows are removed first, so reloading after an address is added does not
                // duplicate the list.
                ll_address.removeAllViews();
                // Each element is one address as a JSON object string; rows are appended in server
                // order.
                for (String s : info) {
                    addItem(JSON.parseObject(s));
                }
                // The empty view shows only when the server returns zero addresses.
                tv_empty.setVisibility(info.length == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError() {
                super.onError();
                ToastUtil.show(R.string.load_failure);
            }
        });
    }

    private void addItem(JSONObject obj) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_address, ll_address, false);
        // Built once per row and captured by the click listener, so the returned Address matches
        // the text shown in the row.
        String address = obj.getString("proince_name") + " " + obj.getString("city_name") + " " + obj.getString("address");
        ((TextView) item.findViewById(R.id.tv_name)).setText(obj.getString("consignee"));
        ((TextView) item.findViewById(R.id.tv_phone)).setText(obj.getString("mobile"));
        ((TextView) item.findViewById(R.id.tv_address)).setText(address);
        item.setOnClickListener(v -> {
            if (!canClick()) {
                return;
            }
            // Updating the order takes priority over returning a result, even when the screen was
            // also started for a result.
            if (mOrderId != null) {
                updateOrderAddress(obj.getString("address_id"));
            } else if (getCallingActivity() != null) {
                //选地址：交回给确认订单
                Intent data = new Intent();
                // Uses the same extra keys as AddressActivity, so the caller reads both return
                // paths the same way.
                data.putExtra("AddressId", obj.getString("address_id"));
                data.putExtra("Name", obj.getString("consignee"));
                data.putExtra("Phone", obj.getString("mobile"));
                data.putExtra("Address", address);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        ll_address.addView(item);
    }

    private void updateOrderAddress(String addressId) {
        MainHttpUtil.updateOrderAddress(mOrderId, addressId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                ToastUtil.show(msg);
                // Closes only on code 0; on any other code the list stays open for another pick.
                if (code == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tv_add && canClick()) {
            startActivityForResult(new Intent(mContext, AddressActivity.class), REQUEST_ADD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved new address reloads the list; backing out of the form leaves the list
        // unchanged.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        // Both tags are cancelled because either request may still be running.
        MainHttpUtil.cancel("getAddressList");
        MainHttpUtil.cancel("updateOrderAddress");
        super.onDestroy();
    }
}
