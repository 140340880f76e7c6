/*
 * Checks how HttpClient reports outcomes to an HttpCallback, against the mock server. A refused
 * service gives onError then onFinish. A request that needs a user gets code 700 with no info
 * unless a valid token is sent. A cancelled tag gets no callback while other requests still
 * complete. The config is fetched once and then served from memory. Each test waits through
 * AppTest.await until the recorder holds the expected number of calls.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.pelbelia.AppTest;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.server.MockServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The envelope as HttpCallback sees it: errors, login, cancel by tag, and the config.
 */
public class HttpClientTest extends AppTest {

    /** Records what reached a callback, in order. */
    private static class Recorder extends HttpCallback {
        /**
         * Each entry is "code msg", "error" or "finish", so the list shows both what arrived and
         * in what order.
         */
        final List<String> calls = new ArrayList<>();
        String[] info;

        @Override
        public void onSuccess(int code, String msg, String[] info) {
            this.info = info;
            calls.add(code + " " + msg);
        }

        @Override
        public void onError() {
            calls.add("error");
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    @Test
    public void serverRefusalIsOnErrorThenOnFinish() {
        Recorder r = new Recorder();
        HttpClient.getInstance().post("Main.noSuchService", "t").execute(r);
        await(() -> r.calls.size() == 2);
        assertEquals("[error, finish]", r.calls.toString());
    }

    @Test
    public void loginRequestGetsUserOr700() {
        // The handler answers with the requesting user's record. The assertions below show that a
        // missing or wrong token comes back as code 700 with empty info instead.
        server.onUser("Test.whoami", (req, user) -> MockServer.ok(user));
        Recorder out = new Recorder();
        HttpClient.getInstance().post("Test.whoami", "t").execute(out);
        await(() -> out.calls.size() == 2);
        // Two calls are awaited because onFinish follows onSuccess. The 700 arrives through
        // onSuccess with its message, not through onError.
        assertEquals("700 登录信息失效，请重新登录", out.calls.get(0));
        assertEquals(0, out.info.length);

        login("100002");
        Recorder in = new Recorder();
        HttpClient.getInstance().post("Test.whoami", "t").execute(in);
        await(() -> in.calls.size() == 2);
        // A normal success is code 0 with an empty msg; info[0] holds the user as JSON.
        assertEquals("0 ", in.calls.get(0));
        assertEquals("阿青", JSON.parseObject(in.info[0]).getString("user_nicename"));

        // A token that does not match the server's is treated the same as having no login.
        CommonAppConfig.getInstance().setLoginInfo("100002", "stale", false);
        Recorder stale = new Recorder();
        HttpClient.getInstance().post("Test.whoami", "t").execute(stale);
        await(() -> stale.calls.size() == 2);
        assertEquals("700 登录信息失效，请重新登录", stale.calls.get(0));
    }

    @Test
    public void cancelledTagGetsNoCallback() {
        Recorder dropped = new Recorder();
        MainHttpUtil.getNewsList(1, dropped);
        // Cancelling right after enqueueing still lets the server receive the request, as the wait
        // below checks, but its callback never runs.
        MainHttpUtil.cancel("getNewsList");
        Recorder kept = new Recorder();
        MainHttpUtil.getNewsInfo("1", new com.pelbelia.common.http.HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                kept.calls.add(JSON.parseObject(info).getString("id"));
            }
        });
        await(() -> kept.calls.size() == 1 && server.requests("Main.getNewsList").size() == 1);
        // Twenty more short idle rounds give a late callback time to show up before asserting that
        // none came.
        for (int i = 0; i < 20; i++) {
            await(() -> true);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals("[1]", kept.calls.toString());
        assertEquals(0, dropped.calls.size());
    }

    @Test
    public void configIsFetchedOnceAndKept() {
        assertNull(CommonAppConfig.getInstance().getConfig());
        List<ConfigBean> got = new ArrayList<>();
        CommonAppConfig.getInstance().getConfig(new CommonCallback<ConfigBean>() {
            @Override
            public void callback(ConfigBean bean) {
                got.add(bean);
            }
        });
        await(() -> got.size() == 1);
        assertEquals("1", got.get(0).getVersionCode());
        // The second call is answered from the cached bean without any looper run, so the bean is
        // already in the list on the next line.
        CommonAppConfig.getInstance().getConfig(new CommonCallback<ConfigBean>() {
            @Override
            public void callback(ConfigBean bean) {
                got.add(bean);
            }
        });
        // Same bean both times and a single Home.getConfig request on the server.
        assertEquals(got.get(0), got.get(1));
        assertEquals(1, server.requests("Home.getConfig").size());
    }
}
