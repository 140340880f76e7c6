/*
 * Loads one news article by the "ID" extra, then shows its image, title and HTML content. A
 * loading dialog covers the request, and both callbacks dismiss it. A non-zero result code or a
 * request error shows a message and closes the screen.
 */
package com.pelbelia.main.activity;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.common.utils.StatusBarUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.NewsDataBean;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.MImageGetter;
import com.pelbelia.video.utils.ProgressDiglogUtils;

public class NewsInfoActivity extends AbsActivity {

    private ImageView img_back;
    private RoundedImageView img;
    private TextView tv_title;
    private TextView tv_content;
    private ProgressDiglogUtils progressDiglogUtils;

    private String newsId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_info;
    }

    @Override
    protected void main() {
        progressDiglogUtils = new ProgressDiglogUtils(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        img_back = (ImageView) findViewById(R.id.img_back);
        // A missing extra leaves newsId null, and getData still sends it as is.
        newsId = getIntent().getStringExtra("ID");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_back.getLayoutParams();
        // The back button is moved below the status bar: 10dp from the left, with a top margin of
        // status bar height plus 10dp.
        layoutParams.setMargins(DpUtil.dp2px(10), ScreenDimenUtil.getInstance().getStatusBarHeight() + DpUtil.dp2px(10), 0, 0);
        img_back.setLayoutParams(layoutParams);

        img = (RoundedImageView) findViewById(R.id.img);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        getData();
    }


    private void getData() {
        // Shown before the request starts; both callbacks dismiss it before doing anything else.
        progressDiglogUtils.showLoadDialog("请稍后...", false);
        MainHttpUtil.getNewsInfo(newsId, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                progressDiglogUtils.dismiss();
                // Code 0 means success, and info holds the article JSON, which Gson maps onto
                // NewsDataBean.
                if (code == 0) {
                    NewsDataBean bean = new Gson().fromJson(info, NewsDataBean.class);
                    ImgLoader.displayWithError(mContext, bean.img, img, R.mipmap.ic_default);
                    tv_title.setText(bean.title);
                    // The content is rendered as HTML; MImageGetter loads image tags for
                    // tv_content, and no custom tag handler is used.
                    tv_content.setText(Html.fromHtml(bean.content, new MImageGetter(tv_content, mContext), null));
                }else {
                    // For any non-zero code, the server's message is shown and the screen closes.
                    ToastUtil.show(msg);
                    finish();
                }
            }

            @Override
            public void onError() {
                // On a request failure, a generic load-failure message is shown and the screen
                // closes.
                super.onError();
                progressDiglogUtils.dismiss();
                ToastUtil.show(R.string.load_failure);
                finish();
            }
        });
    }


}
