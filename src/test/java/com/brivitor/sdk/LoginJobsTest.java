package com.brivitor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.LoginErrorBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AccountRoutes;
import stubserver.Servers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through the SDK's own screens and facade, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private boolean completed;
    private LoginErrorBean error;

    @Before
    public void setUp() throws Exception {
        server = Servers.start(app.getString(com.baidu.ybb.R.string.server_url));
        BriviTorSdk.init(app, false, false, 0, "com.brivitor.booster", "com.brivitor.booster.main", 396, "1.4.9");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordLoginCompletesAndKeepsTheUser() {
        LoginActivity login = openLogin();
        submit(login, AccountRoutes.DEMO_PHONE, AccountRoutes.DEMO_PASSWORD);
        await(() -> completed);

        assertFalse(BriviTorSdk.getInstance().isUserNotLogin());
        assertEquals(AccountRoutes.DEMO_PHONE, BriviTorSdk.getInstance().getUserInfo().getMobilePhone());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndDoesNotLogIn() {
        LoginActivity login = openLogin();
        submit(login, AccountRoutes.DEMO_PHONE, "wrong1234");
        await(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertFalse(completed);
        assertTrue(BriviTorSdk.getInstance().isUserNotLogin());
        assertFalse(login.isFinishing());
    }

    private LoginActivity openLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BriviTorSdk.getInstance().login(host, new LoginBriviTorCallback() {
            @Override
            public void onComplete() {
                completed = true;
            }

            @Override
            public void onError(LoginErrorBean loginErrorBean) {
                error = loginErrorBean;
            }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void submit(LoginActivity login, String user, String password) {
        login.mUsernameText.setText(user);
        login.mPasswordText.setText(password);
        login.mCbAgreement.setChecked(true);
        login.mLogin.performClick();
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
