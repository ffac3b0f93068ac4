/*
 * Drives the SDK's account flows through its real screens under Robolectric: password login, saved
 * accounts, wrong passwords with the image code, the new-device SMS check, password restore,
 * registration, token refresh, the saved-account list and logout. setUp starts a local server at
 * the app's server_url and inits the SDK. Tests then set fields and perform clicks, and read codes
 * from AccountRoutes.current() where a user would read an SMS or a picture. The SDK reports
 * through listeners from callback(), which set the completed and error fields, and await and idle
 * run the main looper so that results posted there are delivered.
 */
package com.brivitor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitor.sdk.base.widget.VerificationCodeInputView;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.db.UserInfoDataSource;
import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;
import com.brivitor.sdk.basic.data.sp.SpStore;

import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.activity.RegisterActivity;
import com.brivitor.sdk.user.activity.RestorePasswordActivity;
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AccountRoutes;
import stubserver.Servers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through the SDK's own screens and facade, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set only by callback()'s onComplete and false in each new test instance; tests that log in
     * twice reset it, or the second await would pass at once.
     */
    private boolean completed;
    /**
     * Set only by callback()'s onError and never cleared; only the auto-login test waits on it, so
     * elsewhere a failed login shows up as an await timeout.
     */
    private LoginErrorBean error;

    @Before
    public void setUp() throws Exception {
        // The server listens at the app's server_url resource, the address the SDK calls, and
        // tearDown stops it, so every test starts its own.
        server = Servers.start(app.getString(com.baidu.ybb.R.string.server_url));
        // a device that has its id already (the SDK's network setup stays from the first test in this JVM)
        SpStore.put(app, "uuid_code", "test-device");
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
    public void savedAccountIsOfferedOnTheNextLogin() {
        // The first login saves the account in the SDK's store; after loginOut, the next login
        // screen is expected to open already filled with that phone and password.
        submit(openLogin(), AccountRoutes.DEMO_PHONE, AccountRoutes.DEMO_PASSWORD);
        await(() -> completed);
        BriviTorSdk.getInstance().loginOut();

        LoginActivity again = openLogin();
        assertEquals(AccountRoutes.DEMO_PHONE, again.mUsernameText.getText().toString());
        assertEquals(AccountRoutes.DEMO_PASSWORD, again.mPasswordText.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndDoesNotLogIn() {
        LoginActivity login = openLogin();
        submit(login, AccountRoutes.DEMO_PHONE, "wrong1234");
        // A wrong password is awaited through the text of its error toast; the asserts then check
        // that onComplete never came, the SDK stays logged out and the screen stays open.
        await(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertFalse(completed);
        assertTrue(BriviTorSdk.getInstance().isUserNotLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void imageCodeAfterThreeWrongPasswordsAndSmsCheckOnANewDevice() throws Exception {
        LoginActivity login = openLogin();
        // Each wrong try must add exactly one toast, and waiting for count i keeps the tries
        // apart; shown copies i because a lambda can only capture an effectively final local.
        for (int i = 1; i <= 3; i++) {
            submit(login, AccountRoutes.DEMO_PHONE, "wrong1234");
            int shown = i;
            await(() -> ShadowToast.shownToastCount() == shown);
        }
        // The fourth try, with the right password, is expected to bring up the image-code dialog
        // first, and the login completes only once that code is entered.
        submit(login, AccountRoutes.DEMO_PHONE, AccountRoutes.DEMO_PASSWORD);
        enterImageCode(login);
        await(() -> completed);

        BriviTorSdk.getInstance().loginOut();
        // Reset, or the await for the second login would pass at once on the first login's result.
        completed = false;
        AccountRoutes.Account account = AccountRoutes.current().account(AccountRoutes.DEMO_PHONE);
        // The account's device list no longer holds test-device, the id that setUp stored, which
        // this test expects to make the next login ask for an SMS code.
        account.devices.clear();
        account.devices.add("another-device");
        LoginActivity elsewhere = openLogin();
        submit(elsewhere, AccountRoutes.DEMO_PHONE, AccountRoutes.DEMO_PASSWORD);
        // The RISK_LOGIN code exists on the server once the SDK has requested it; idle(500) then
        // runs the looper before the page's views are looked up.
        await(() -> AccountRoutes.current().smsCode("RISK_LOGIN", AccountRoutes.DEMO_PHONE) != null);
        idle(500);
        View page = elsewhere.getWindow().getDecorView();
        // The code goes into the first child EditText of the code view, read from the server the
        // way a user would read the SMS.
        VerificationCodeInputView code = page.findViewById(R.id.vcivCode);
        ((EditText) code.getChildAt(0)).setText(AccountRoutes.current().smsCode("RISK_LOGIN", AccountRoutes.DEMO_PHONE));
        Thread.sleep(600);
        page.findViewById(R.id.btn_submit).performClick();
        await(() -> completed);
    }

    @Test
    public void restorePasswordWithImageAndSmsCodes() throws Exception {
        LoginActivity login = openLogin();
        login.mForgetPasswordButton.performClick();
        RestorePasswordActivity restore = Robolectric.buildActivity(RestorePasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((TextView) restore.findViewById(R.id.username)).setText(AccountRoutes.DEMO_PHONE);
        Thread.sleep(600);
        restore.findViewById(R.id.next).performClick();
        enterImageCode(restore);
        // ll_verfication shows after the image code is accepted, and the BACK_PASSWORD code read
        // below is only awaited through this.
        await(() -> restore.findViewById(R.id.ll_verfication).getVisibility() == View.VISIBLE);

        ((TextView) restore.findViewById(R.id.password)).setText("reset9876");
        VerificationCodeInputView code = restore.findViewById(R.id.vcivCode);
        ((EditText) code.getChildAt(0)).setText(AccountRoutes.current().smsCode("BACK_PASSWORD", AccountRoutes.DEMO_PHONE));
        Thread.sleep(600);
        restore.findViewById(R.id.btn_confirm).performClick();
        await(restore::isFinishing);
        assertEquals("reset9876", AccountRoutes.current().account(AccountRoutes.DEMO_PHONE).password);
    }

    /** Types the image code the stand-in drew (the user reads it off the picture) and confirms. */
    private void enterImageCode(FragmentActivity screen) throws Exception {
        // The dialog is found by its fragment tag, then awaited until valid_code is visible, since
        // the fragment can be present before that view shows.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("CommValidCodeDialog") != null);
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("CommValidCodeDialog").getView();
        await(() -> dialog.findViewById(R.id.valid_code).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.et_image_code)).setText(AccountRoutes.current().lastImageCode());
        Thread.sleep(600);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithTheNewAccount() throws Exception {
        String phone = "13912345678";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                RegisterActivity.getStartIntent(app, "isFromLogin")).setup().get();
        register.mAtUserName.setText(phone);
        register.mPassword.setText("newpass123");
        register.mCbAgreement.setChecked(true);
        register.mNext.performClick();
        // The verification layout showing means the SDK has asked for the REGISTER code, so the
        // server has a code to read back.
        await(() -> register.mLayoutVerfication.getVisibility() == View.VISIBLE);

        ((EditText) register.mVcivCode.getChildAt(0)).setText(AccountRoutes.current().smsCode("REGISTER", phone));
        Thread.sleep(600); // the screen ignores a second tap within 500 ms
        register.mRegisterLogin.performClick();
        await(register::isFinishing);
        assertFalse(BriviTorSdk.getInstance().isUserNotLogin());
        // the password goes in the form, not in the URL that logs keep
        assertFalse(AccountRoutes.current().lastQuery("/hsz/oauth/post/signUp").containsKey("pwd"));

        BriviTorSdk.getInstance().loginOut();
        submit(openLogin(), phone, "newpass123");
        await(() -> completed);
        assertEquals(phone, BriviTorSdk.getInstance().getUserInfo().getMobilePhone());
    }

    @Test
    public void loadingShowsAndHidesTheScreensOverlay() {
        // Only the screen's loading overlay is used, with no server call: showLoading must show it
        // with the given text, and stopLoading must set it to GONE rather than INVISIBLE.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                RegisterActivity.getStartIntent(app, "isFromLogin")).setup().get();
        register.showLoading("loading");
        assertEquals(View.VISIBLE, register.mLoadLayout.getVisibility());
        assertEquals("loading", register.mLoadTv.getText().toString());
        register.stopLoading();
        assertEquals(View.GONE, register.mLoadLayout.getVisibility());
    }

    @Test
    public void tokensAreRefreshedAndAutoLoginSurvivesAnExpiredAccessToken() {
        submit(openLogin(), AccountRoutes.DEMO_PHONE, AccountRoutes.DEMO_PASSWORD);
        await(() -> completed);
        String first = BriviTorSdk.getInstance().getAccessToken().getAccessToken();

        // A one-element array, because the anonymous callback can only capture final locals yet
        // must hand the new token back.
        AccessTokenBean[] refreshed = new AccessTokenBean[1];
        BriviTorSdk.getInstance().refreshToken(new TokenRefreshCallback() {
            @Override
            public void onComplete(AccessTokenBean accessTokenBean) {
                refreshed[0] = accessTokenBean;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        await(() -> refreshed[0] != null);
        assertNotEquals(first, refreshed[0].getAccessToken());
        assertEquals(refreshed[0].getAccessToken(), BriviTorSdk.getInstance().getAccessToken().getAccessToken());

        // With every access token on the server expired, autoLogin must still complete and leave
        // the user logged in.
        AccountRoutes.current().expireAccessTokens();
        completed = false;
        BriviTorSdk.getInstance().autoLogin(Robolectric.buildActivity(Activity.class).setup().get(), callback());
        // Waiting on either outcome lets an error end the wait at once, so assertTrue(completed)
        // fails instead of a timeout.
        await(() -> completed || error != null);
        assertTrue(completed);
        assertFalse(BriviTorSdk.getInstance().isUserNotLogin());
    }

    @Test
    public void deletingTheAccountChosenFromTheListDeletesThatAccount() {
        // The SDK's own store, which the login screen reads, so rows inserted here appear on the
        // screen.
        UserInfoDataSource users = DataManager.instance().dbFetcher;
        // the newest two of the saved accounts
        long now = System.currentTimeMillis();
        // 2002 gets the later create time, so the screen opens with 13700000002 filled in, as the
        // list is newest first.
        users.insertUser(app, savedUser("2001", "13700000001", now + 1000));
        users.insertUser(app, savedUser("2002", "13700000002", now + 2000));
        LoginActivity login = openLogin();
        assertEquals("13700000002", login.mUsernameText.getText().toString());

        // the older account, typed in, goes to the top of the list that the arrow opens
        login.mUsernameText.setText("13700000001");
        idle(600);
        login.findViewById(R.id.arrow).performClick();
        ListAdapter list = login.mUsernameText.getAdapter();
        // The first row is built by calling the adapter's getView with a throwaway FrameLayout
        // parent, so its label can be read and its delete button clicked directly.
        View row = list.getView(0, null, new FrameLayout(login));
        assertEquals("13700000001", ((TextView) row.findViewById(R.id.checkedTv)).getText().toString());
        idle(600);
        row.findViewById(R.id.delete_img).performClick();

        List<String> left = new ArrayList<>();
        for (UserEntity user : users.queryUsers(app)) {
            left.add(user.username);
        }
        assertFalse(left.contains("13700000001"));
        assertTrue(left.contains("13700000002"));
        // the saved accounts of the other tests stay as they were, and their first tap is no double tap
        users.deleteUser(app, "2002");
        idle(600);
    }

    private static UserEntity savedUser(String userId, String phone, long createTime) {
        UserEntity user = new UserEntity();
        user.userid = userId;
        user.username = phone;
        user.password = "";
        user.create_time = createTime;
        return user;
    }

    @Test
    public void logOutForgetsTheUser() {
        submit(openLogin(), AccountRoutes.DEMO_PHONE, AccountRoutes.DEMO_PASSWORD);
        await(() -> completed);

        BriviTorSdk.getInstance().loginOut();
        assertTrue(BriviTorSdk.getInstance().isUserNotLogin());
        assertNull(BriviTorSdk.getInstance().getUserInfo());
        assertNull(BriviTorSdk.getInstance().getAccessToken());
    }

    private LoginBriviTorCallback callback() {
        return new LoginBriviTorCallback() {
            @Override
            public void onComplete() {
                completed = true;
            }

            @Override
            public void onError(LoginErrorBean loginErrorBean) {
                error = loginErrorBean;
            }
        };
    }

    /**
     * Logging in from a bare host activity must start LoginActivity; the intent is taken from the
     * host's shadow, and a real LoginActivity is built from it.
     */
    private LoginActivity openLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BriviTorSdk.getInstance().login(host, callback());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void submit(LoginActivity login, String user, String password) {
        idle(600); // the screens ignore a tap within 500 ms of the last one
        login.mUsernameText.setText(user);
        login.mPasswordText.setText(password);
        login.mCbAgreement.setChecked(true);
        login.mLogin.performClick();
    }

    /**
     * Ends on the wall clock, so at least ms of real time passes; each pass also moves the
     * looper's clock on by 50 ms and runs whatever falls due.
     */
    static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Polls between 50 ms looper runs and 20 ms sleeps, so results posted to the main thread get
     * run; after 10 s of real time, or on an interrupt, it throws AssertionError.
     */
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
