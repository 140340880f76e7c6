/*
 * Tests the video player screen, VideoPlayActivity, against the test server. open() fetches a
 * video through VideoHttpUtil.getVideo, waits for the callback, and starts the screen with the
 * parsed VideoBean as the "videoBean" extra. The tests cover the title, author and counts shown,
 * liking and unliking as recorded on the server, a tap on like while logged out, the share
 * dialog's copy and WeChat entries, the comment window's list and empty view, and the screens that
 * the avatar and the label open. Between two taps on the same screen, the clock is moved 600 ms so
 * the double-tap guard lets the second tap through.
 */
package com.pelbelia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.AppTest;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.activity.UserHomeActivity;
import com.pelbelia.video.activity.VideoLabelActivity;
import com.pelbelia.video.activity.VideoPlayActivity;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.http.VideoHttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class VideoPlayTest extends AppTest {

    private VideoPlayActivity open(String videoId) {
        // The anonymous callback can capture only effectively final locals, so a one-element array
        // carries the parsed bean back out.
        VideoBean[] bean = new VideoBean[1];
        VideoHttpUtil.getVideo(videoId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // info[0] holds the video's JSON, which is parsed into a VideoBean.
                bean[0] = JSON.parseObject(info[0], VideoBean.class);
            }
        });
        // The fetch answers asynchronously, so the screen is opened only once the callback has
        // filled the array.
        await(() -> bean[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        intent.putExtra("videoBean", bean[0]);
        // the screen shows the handed video at once; its own fetch only renews the like flag
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    /** The screen that the last started intent resolves to, opened; its title. */
    private String nextScreenTitle(Class<? extends Activity> cls) {
        // Started intents are read from the application shadow. resolveActivity is compared
        // instead of getComponent, so the check also holds for an intent that names no component
        // and is resolved by the package manager.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        // The screen is opened with that very intent, so the title it builds from the intent's
        // extras can be read.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        return ((TextView) a.findViewById(R.id.titleView)).getText().toString();
    }

    @Test
    public void showsVideoAndTogglesLikeOnServer() {
        login("100003");
        VideoPlayActivity activity = open("1");
        assertEquals("春日果园现摘苹果", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("@阿青", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        TextView likeNum = activity.findViewById(R.id.like_num);
        // Video 1 starts with one like; the first tap raises it to 2 and adds 100003 to like_uids
        // of the first stored video, and the second tap brings it back to 1.
        assertEquals("1", likeNum.getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.comment_num)).getText().toString());
        assertEquals("分享", ((TextView) activity.findViewById(R.id.share_num)).getText().toString());

        activity.findViewById(R.id.btn_like).performClick();
        // The count changes only after the server answers, so it is awaited rather than asserted
        // at once.
        await(() -> "2".equals(likeNum.getText().toString()));
        assertTrue(server.data().getJSONObject("video").getJSONArray("videos").getJSONObject(0)
                .getJSONArray("like_uids").contains("100003"));

        ShadowSystemClock.advanceBy(Duration.ofMillis(600));//past the double-tap guard
        activity.findViewById(R.id.btn_like).performClick();
        await(() -> "1".equals(likeNum.getText().toString()));
    }

    @Test
    public void likeWhenLoggedOutSendsLoginAction() {
        VideoPlayActivity activity = open("1");
        activity.findViewById(R.id.btn_like).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Logged out, the tap starts an intent with the login action and sends no
        // Video.setVideoLike request.
        assertEquals("com.hfc.hanfang.activity.login", next.getAction());
        assertEquals(0, server.requests("Video.setVideoLike").size());
    }

    @Test
    public void shareEntriesReachShareAndClipboard() {
        login("100001");
        VideoPlayActivity activity = open("2");
        activity.findViewById(R.id.btn_share).performClick();
        // The share dialog is added as a fragment asynchronously, so it is awaited by its tag
        // before its Dialog is read.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("AdvShareDialog") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("AdvShareDialog");
        Dialog d = ((android.support.v4.app.DialogFragment) dialog).getDialog();
        d.findViewById(R.id.ll_copy).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy entry puts a link on the clipboard that ends with the video's id, here
        // videoid=2.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("videoid=2"));
        d.findViewById(R.id.ll_wx).performClick();
        // The WeChat entry's success is seen only through the toast text, which is awaited.
        await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentWindowListsTheVideosComments() {
        login("100003");
        open("1").findViewById(R.id.btn_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.refresh_recycler);
        // Video 1 has three comments, matching comment_num "3", so the list fills three children
        // and the empty view stays hidden.
        await(() -> list.getChildCount() == 3);
        assertEquals("老周", ((TextView) list.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("去年买过，好吃", ((TextView) list.getChildAt(2).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.refresh_empty).getVisibility());

        // Video 2 has no comments, so its comment window shows refresh_empty once loading ends.
        open("2").findViewById(R.id.btn_comment).performClick();
        View empty = ShadowDialog.getLatestDialog().findViewById(R.id.refresh_empty);
        await(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void avatarAndLabelOpenTheirScreens() {
        VideoPlayActivity activity = open("1");
        assertEquals("田园生活", ((TextView) activity.findViewById(R.id.label_name)).getText().toString());
        activity.findViewById(R.id.avatar).performClick();
        // The avatar opens the author's home page, whose title carries the author id 100002, and
        // the label opens the label screen for label 7.
        assertEquals("用户主页 100002", nextScreenTitle(UserHomeActivity.class));
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));//past the double-tap guard
        activity.findViewById(R.id.label_group).performClick();
        assertEquals("标签 7", nextScreenTitle(VideoLabelActivity.class));
    }
}
