package com.pelbelia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.server.MockServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the server replacement runs once per JVM at pelbelia.host and gets
 * its starting data back before each test; nobody is logged in until login(uid) and no
 * config is cached.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final int STEP = 10;

    protected MockServer server;

    @Before
    public void startServer() throws Exception {
        server = MockServer.get();
        server.reset();
        CommonAppConfig.getInstance().clearLoginInfo();
        CommonAppConfig.getInstance().setConfig(null);
    }

    /** Logs in a user of data.json (id as in "users"). */
    protected void login(String uid) {
        CommonAppConfig.getInstance().setLoginInfo(uid, server.user(uid).getString("token"), false);
    }

    /**
     * Runs the main looper until condition holds (a request came back), or fails after 10 s.
     * The looper's clock moves on as much as the real one sleeps, so frames (layout) happen too.
     */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(STEP));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(STEP);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
