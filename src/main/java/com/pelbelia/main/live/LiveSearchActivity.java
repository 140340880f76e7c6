/*
 * Collects a live-stream search keyword and hands it back over EventBus rather than as an activity
 * result. main wires both the keyboard's search action and the search button to search. search
 * rejects a blank keyword, then posts a LiveSearchEvevt with the caller's SearchType and the
 * keyword, and finishes.
 */
package com.pelbelia.main.live;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.event.LiveSearchEvevt;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 直播搜索：输入直播ID或标题，搜索后把关键字（LiveSearchEvevt）交给打开它的页面并关闭
 */
public class LiveSearchActivity extends AbsActivity {

    private EditText et_search;
    /**
     * Comes from the "SearchType" extra and defaults to 0 when the extra is missing. It is passed
     * unchanged in the posted event.
     */
    private int mSearchType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_search;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        mSearchType = getIntent().getIntExtra("SearchType", 0);
        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                // Returning true consumes the IME search action; other actions return false, so
                // the editor handles them itself.
                return true;
            }
            return false;
        });
        findViewById(R.id.btn_search).setOnClickListener(v -> search());
    }

    private void search() {
        // Trimmed, so input made only of spaces counts as empty and is rejected.
        String keyword = et_search.getText().toString().trim();
        //空的关键字不搜索，首页的清空按钮才回到全部直播
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show("请输入直播ID或直播标题");
            return;
        }
        hideKeyBoard();
        // Posted before finish, so subscribers that are already registered receive the keyword
        // while this screen closes.
        EventBus.getDefault().post(new LiveSearchEvevt(mSearchType, keyword));
        finish();
    }
}
