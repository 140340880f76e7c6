/*
 * Form for adding a delivery address. onClick requires all five fields to be non-empty after
 * trimming, then sends them with MainHttpUtil.addAddress. On code 0 it reads the saved address
 * back from the response, returns it as the activity result and finishes. Any other code only
 * shows the server message and keeps the form open. onDestroy cancels the request by its tag.
 */
package com.pelbelia.main.live.goods;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

/**
 * 新增收货地址，保存后把地址交回（AddressId、Name、Phone、Address）
 */
public class AddressActivity extends AbsActivity implements View.OnClickListener {

    private EditText et_name;
    private EditText et_phone;
    private EditText et_province;
    private EditText et_city;
    private EditText et_address;
    private TextView tv_save;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        setTitle("新增收货地址");
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_province = findViewById(R.id.et_province);
        et_city = findViewById(R.id.et_city);
        et_address = findViewById(R.id.et_address);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled; the click is also dropped when canClick returns false.
        if (v != tv_save || !canClick()) {
            return;
        }
        hideKeyBoard();
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String province = et_province.getText().toString().trim();
        String city = et_city.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        // A single blank field stops the submit before any request is made.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(province)
                || TextUtils.isEmpty(city) || TextUtils.isEmpty(address)) {
            ToastUtil.show("请填写完整的收货信息");
            return;
        }
        MainHttpUtil.addAddress(name, phone, province, city, address, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                // The server message is shown on success and on failure alike.
                ToastUtil.show(msg);
                if (code == 0) {
                    // info is parsed as a single JSON object. The values put in the result come
                    // from this object, not from the form, so they are what the server stored.
                    JSONObject obj = JSON.parseObject(info);
                    Intent data = new Intent();
                    data.putExtra("AddressId", obj.getString("address_id"));
                    data.putExtra("Name", obj.getString("consignee"));
                    data.putExtra("Phone", obj.getString("mobile"));
                    // Joins province, city and street with single spaces, the same format
                    // AddressListActivity builds, so the caller gets one Address layout from
                    // either screen. For example, "A", "B" and "C" give "A B C". A missing key
                    // shows up as the text "null".
                    data.putExtra("Address", obj.getString("proince_name") + " " + obj.getString("city_name") + " " + obj.getString("address"));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onError() {
                // Runs the base callback's onError first, then shows the generic load-failure
                // toast.
                super.onError();
                ToastUtil.show(R.string.load_failure);
            }
        });
    }

    @Override
    protected void onDestroy() {
        MainHttpUtil.cancel("addAddress");
        super.onDestroy();
    }
}
