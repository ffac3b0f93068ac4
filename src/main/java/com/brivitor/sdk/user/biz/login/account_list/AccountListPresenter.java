/*
 * Drives the login screen's saved-account features by wiring listeners onto the views exposed by
 * the host LoginActivity. onCreate loads the stored accounts into savedUsers and builds a dropdown
 * adapter on the username field from that list. It prefills the fields from the first account and
 * attaches touch, focus, text and keyboard listeners. savedUsers is shared state: the adapter's
 * SynchronousCollection callback replaces it, and the item-click, focus and recording methods read
 * it. onCreate must run before the other methods, because it creates dbFetcher, savedUsers, the
 * adapter and keyBoardHelper. onActivityResult takes results back from other screens and either
 * finishes the login or refills the fields and database.
 */
package com.brivitor.sdk.user.biz.login.account_list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.widget.KeyboardHelper;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.db.UserInfoDataSource;
import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.libcommon.sys.KeyBoardHelper;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.adapter.AbstractUserHintAdapter;

import java.util.ArrayList;
import java.util.List;

public final class AccountListPresenter
        extends BaseActBizPresenter<LoginActivity, BaseActBizModel>
        implements AbstractUserHintAdapter.ResetUserNameListener {
    public List<UserEntity> savedUsers;
    public AbstractUserHintAdapter mUserHintAdapter;
    private KeyBoardHelper keyBoardHelper;
    private UserInfoDataSource dbFetcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbFetcher = DataManager.instance().dbFetcher;
        // The two list builders below iterate this result directly, so they need a non-null list
        // here. The later null checks on savedUsers only cover the refreshed value.
        savedUsers = dbFetcher.queryUsers(mHostActivity);

        mUserHintAdapter = new AbstractUserHintAdapter(mHostActivity,
                R.layout.user_item_username_drop_down, buildUsernameList(savedUsers),
                buildPasswordList(savedUsers), mHostActivity.mUsernameText,
                mHostActivity.mPasswordText, this, savedUsers) {
            // Re-queries the database and replaces savedUsers, so later position lookups and
            // emptiness checks see the current rows. The adapter's own username and password lists
            // are not rebuilt here.
            @Override
            public void SynchronousCollection() {
                AccountListPresenter.this.savedUsers = AccountListPresenter.this.dbFetcher.queryUsers(AccountListPresenter.this.mHostActivity);
            }
        };
        // The stored password is passed through convertMD5 before display, the same call
        // recordLoginUserData applies before saving. These setText calls run before the text
        // watchers are attached below, so neither watcher fires for the prefill.
        if (savedUsers != null && savedUsers.size() > 0) {
            mHostActivity.mUsernameText.setText(savedUsers.get(0).username);
            mHostActivity.mPasswordText.setText(StringHelper.convertMD5(savedUsers.get(0).password));
            Rlog.d("Login", "user name set to " + savedUsers.get(0).username);
            Rlog.d("Login", "user password set");
            mHostActivity.mUsernameText.setSelection(mHostActivity.mUsernameText.length());
        }
        // Once the adapter reports it has no user data left, the arrow that opens the dropdown is
        // hidden.
        mUserHintAdapter.onNoUserDataListener = () -> hideArrowButton();
        mHostActivity.mArrowButton.setVisibility(savedUsers == null || savedUsers.size() == 0 ? View.GONE : View.VISIBLE);
        mHostActivity.mUsernameText.setAdapter(mUserHintAdapter);
        mHostActivity.mUsernameText.setOnItemClickListener((parent, itemView, position, id) -> onUserItemSelected(parent, itemView, position, id));
        mHostActivity.mArrowButton.setFocusable(true);
        // Cursors stay hidden until the first touch on each field. onUsernameTouch and
        // onPasswordTouch turn them back on.
        mHostActivity.mUsernameText.setCursorVisible(false);
        mHostActivity.mUsernameText.setOnTouchListener((view, event) -> onUsernameTouch(view, event));
        mHostActivity.mPasswordText.setCursorVisible(false);
        mHostActivity.mPasswordText.setOnTouchListener((view, event) -> onPasswordTouch(view, event));
        // This watcher is attached after the prefill on purpose. Attaching it earlier would let it
        // clear the prefilled password whenever the saved username is not 11 characters long.
        mHostActivity.mUsernameText.addTextChangedListener(new UsernameTextWatcher(AccountListPresenter.this));
        keyBoardHelper = new KeyBoardHelper(mHostActivity);
        keyBoardHelper.onCreate();
        keyBoardHelper.setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener);
        String password = mHostActivity.mPasswordText.getText().toString();
        // The password watcher is attached only afterwards, so the delete-password button's
        // initial state has to be set by hand from the prefilled text.
        mHostActivity.mDeletePwd.setVisibility(TextUtils.isEmpty(password) ? View.GONE : View.VISIBLE);
        mHostActivity.mPasswordText.addTextChangedListener(new PasswordTextWatcher(this));
        mHostActivity.mUsernameText.setOnFocusChangeListener((view, hasFocus) -> onUsernameFocusChange(view, hasFocus));
        mHostActivity.mPasswordText.setOnFocusChangeListener((view, hasFocus) -> onPasswordFocusChange(view, hasFocus));
    }

    private void hideArrowButton() {
        mHostActivity.mArrowButton.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Brings the login button in line with any prefilled username, since the username watcher
        // did not see the prefill.
        updateLoginButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // keyBoardHelper is null only if onCreate never reached its creation.
        if (keyBoardHelper != null) {
            keyBoardHelper.onDestory();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, a dead activity or any result other than RESULT_OK is ignored for every
        // request code.
        if (data == null) {
            return;
        }
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // In the non-register branch the username is set before the password, because setting
            // the username fires UsernameTextWatcher, which may clear the password. Setting the
            // password second keeps the returned password. The returned values are shown as given,
            // without convertMD5.
            case 1:
                boolean isRegisterLogin = data.getBooleanExtra("is_login_success_after_register", false);
                if (isRegisterLogin) {
                    mHostActivity.setLoginSuccess(true);
                    mHostActivity.finish();
                } else {
                    String username = data.getStringExtra("username");
                    String password = data.getStringExtra("password");
                    if (mHostActivity.mUsernameText != null) {
                        mHostActivity.mUsernameText.setText(username);
                    }
                    if (mHostActivity.mPasswordText != null) {
                        mHostActivity.mPasswordText.setText(password);
                    }
                    Rlog.d("Login", "user name set to " + username);
                    Rlog.d("Login", "user password set");
                }
                break;
            case 2:
                //修改密码返回来,更新数据库
                String userId = data.getStringExtra("UserId");
                String newPwd = data.getStringExtra("Password");
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(newPwd)) {
                    if (dbFetcher != null) {
                        // The new password is stored through convertMD5 to match how
                        // recordLoginUserData stores passwords. Nothing happens if either extra is
                        // empty.
                        dbFetcher.updatePassword(mHostActivity, userId, StringHelper.convertMD5(newPwd));
                    }
                }
                break;
            case 3:
                // Only a success flag is acted on. A false or absent flag leaves the screen open
                // and unchanged.
                boolean isPhoneLoginReturnSuccess = data.getBooleanExtra("loginSuccess", false);
                if(isPhoneLoginReturnSuccess){
                    mHostActivity.setLoginSuccess(true);
                    mHostActivity.finish();
                }
                break;
            case 4:
                boolean isLoginAfterRegister = data.getBooleanExtra("is_login_success_after_register", false);
                if (isLoginAfterRegister) {
                    mHostActivity.setLoginSuccess(true);
                    mHostActivity.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void resetUserName(String userName, String password) {
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            return;
        }
        if (mHostActivity.mUsernameText != null && mHostActivity.mPasswordText != null) {
            mHostActivity.mUsernameText.setText(userName);
            mHostActivity.mPasswordText.setText(StringHelper.convertMD5(password));
            Rlog.d("Login", "user name set to " + userName);
            Rlog.d("Login", "user password set");
            mHostActivity.mUsernameText.showDropDown();
        }
    }

    public void clearUsername() {
        Rlog.d("Login", "mDeleteName button clicked");
        // Nothing is cleared unless all three views exist. Focus is requested first, so a later
        // focus change sees an empty but focused field, which keeps the arrow visible.
        if (mHostActivity.mUsernameText != null && mHostActivity.mPasswordText != null && mHostActivity.mPasswordVisible != null) {
            mHostActivity.mUsernameText.requestFocus();
            mHostActivity.mUsernameText.setSelection(mHostActivity.mUsernameText.length());
            mHostActivity.mUsernameText.setText("");
            mHostActivity.mPasswordText.setText("");

            Rlog.d("Login", "user name cleared by clicking delete-username-button");
            Rlog.d("Login", "user password cleared by clicking delete-username-button");
            mHostActivity.mPasswordVisible.setVisibility(View.GONE);
        }
    }

    public void clearPassword() {
        if (mHostActivity.mPasswordText != null && mHostActivity.mPasswordVisible != null) {
            mHostActivity.mPasswordVisible.setVisibility(View.GONE);
            mHostActivity.mPasswordText.setText("");
            Rlog.d("Login", "user password cleared by clicking delete-pwssword-button");
        }
    }

    public void updateUserListData() {
        // With no saved accounts the adapter is not asked to refresh.
        if (savedUsers == null || savedUsers.size() <= 0) {
            return;
        }
        if (mUserHintAdapter != null) {
            mUserHintAdapter.updateData();
        }
    }

    public void switchPasswordVisible() {
        if (mHostActivity.mPasswordText != null && mHostActivity.mPasswordVisible != null) {
            // Only the exact VISIBLE_PASSWORD value counts as visible. The type set by the
            // else-branch has no class flag, so it matches on the next call, and every other type
            // switches to visible. The cursor is then moved back to the end of the text.
            if (mHostActivity.mPasswordText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                mHostActivity.mPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                mHostActivity.mPasswordVisible.setImageResource(R.drawable.user_icon_password_gone);
            } else {
                mHostActivity.mPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mHostActivity.mPasswordVisible.setImageResource(R.drawable.user_icon_password_visible);
            }
            mHostActivity.mPasswordText.setSelection(mHostActivity.mPasswordText.getText().length());
        }
    }

    /**
     * Existence is checked against the in-memory savedUsers list rather than a fresh query. For
     * example, userId 42 matches an entity whose userid is "42". The list itself is not updated
     * here. Nothing is stored when dbFetcher is null.
     */
    public void recordLoginUserData(int userId, String userName, String passWd) {
        String passWdMd5 = StringHelper.convertMD5(passWd);
        if (dbFetcher != null) {
            //1 判断数据库数据是否存在
            String id = String.valueOf(userId);
            boolean needInsert = true;
            if (savedUsers != null) {
                for (UserEntity userEntity : savedUsers) {
                    if (id.equals(userEntity.userid)) {//存在
                        needInsert = false;
                        break;
                    }
                }
            }
            //2 不存在插入
            if (needInsert) {
                UserEntity userEntity = new UserEntity(String.valueOf(userId), userName, passWdMd5);
                dbFetcher.insertUser(mHostActivity, userEntity);
            } else {
                //3 存在，更新时间和密码
                dbFetcher.updateCreateTime(mHostActivity, String.valueOf(userId), System.currentTimeMillis());
                dbFetcher.updatePassword(mHostActivity, String.valueOf(userId), passWdMd5);
            }
        }
    }

    public void deleteUserData() {
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            return;
        }
        // Only the logout on spFetcher runs here. No account rows are removed from the database.
        DataManager.instance().spFetcher.logout();
    }

    private static List<String> buildUsernameList(List<UserEntity> users) {
        List<String> usernames = new ArrayList<>();
        for (UserEntity userEntity : users) {
            usernames.add(userEntity.username);
        }
        return usernames;
    }

    private static List<String> buildPasswordList(List<UserEntity> users) {
        List<String> passwords = new ArrayList<>();
        for (UserEntity userEntity : users) {
            passwords.add(userEntity.password);
        }
        return passwords;
    }

    /**
     * The clicked position is used directly as an index into savedUsers, so this relies on the
     * adapter rows keeping the same order as that list.
     */
    private void onUserItemSelected(AdapterView parent, View itemView, int position, long id) {
        if (savedUsers != null) {
            String password = savedUsers.get(position).password;
            if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
                return;
            }
            if (mHostActivity.mPasswordText != null) {
                mHostActivity.mPasswordText.setText(StringHelper.convertMD5(password));
            }
        }
    }

    private boolean onUsernameTouch(View view, MotionEvent event) {
        if (LifeCycleChecker.isActivitySurvival(mHostActivity) && mHostActivity.mUsernameText != null) {
            if (!mHostActivity.mUsernameText.isCursorVisible()) {
                mHostActivity.mUsernameText.setCursorVisible(true);
            }
        }
        // Returning false leaves the event unconsumed, so the field's normal touch handling still
        // runs after the cursor is shown.
        return false;
    }

    private boolean onPasswordTouch(View view, MotionEvent event) {
        if (LifeCycleChecker.isActivitySurvival(mHostActivity) && mHostActivity.mPasswordText != null) {
            if (!mHostActivity.mPasswordText.isCursorVisible()) {
                mHostActivity.mPasswordText.setCursorVisible(true);
            }
        }
        return false;
    }

    private void onUsernameFocusChange(View view, boolean hasFocus) {
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            return;
        }
        if (mHostActivity.mUsernameText != null && mHostActivity.mArrowButton != null) {
            // With no saved accounts the arrow is left as onCreate set it, which is hidden.
            // Otherwise it hides only when focus is lost on an empty field: losing focus with
            // "abc" keeps it visible, while gaining focus with "" shows it.
            if (savedUsers == null || savedUsers.size() == 0) {
                return;
            }
            String username = mHostActivity.mUsernameText.getText().toString();
            // hide the user dropdown list indicator button if username field has no focus and no username input
            mHostActivity.mArrowButton.setVisibility(!hasFocus && TextUtils.isEmpty(username) ? View.GONE : View.VISIBLE);
        }
    }

    private void onPasswordFocusChange(View view, boolean hasFocus) {
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            return;
        }
        if (mHostActivity.mPasswordText != null && mHostActivity.mPasswordVisible != null) {
            mHostActivity.mPasswordText.getText();
        }
    }

    /**
     * Runs from onStart and after every username edit. Any non-empty username enables login and
     * shows the delete-name button, and an empty one reverses both.
     */
    final void updateLoginButton() {
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            return;
        }
        if (mHostActivity.mUsernameText != null && mHostActivity.mLogin != null && mHostActivity.mDeleteName != null) {
            int nameLength = mHostActivity.mUsernameText.getText().toString().length();
            if (nameLength > 0) {
                mHostActivity.mLogin.setEnabled(true);
                mHostActivity.mDeleteName.setVisibility(View.VISIBLE);
                mHostActivity.mLogin.setBackgroundResource(R.drawable.basic_common_red_button_bg);
            } else {
                mHostActivity.mLogin.setEnabled(false);
                mHostActivity.mDeleteName.setVisibility(View.GONE);
                mHostActivity.mLogin.setBackgroundResource(R.drawable.basic_bg_fillet_brown);
            }
        }
    }

    /**
     * While the keyboard is up, this hides mOther and lifts the content by a top margin. When the
     * keyboard closes, it restores both.
     */
    private final KeyBoardHelper.OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener = new KeyBoardHelper.OnKeyBoardStatusChangeListener() {
        @Override
        public void onKeyBoardPop(int keyBoardHeight) {
            if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
                return;
            }

            if (mHostActivity.mOther == null || mHostActivity.mLayoutContent == null || mHostActivity.mLogin == null) {
                return;
            }

            // Pop reports under 250 are ignored entirely, so mOther stays visible and the layout
            // does not move.
            if (keyBoardHeight < 250) {
                return;
            }

            mHostActivity.mOther.setVisibility(View.GONE);

            // 获取登录布局建议需要往上挪的距离
            int changeLayoutDistance = KeyboardHelper.calculateMargin(mHostActivity, mHostActivity.mLogin, keyBoardHeight);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mHostActivity.mLayoutContent.getLayoutParams();
            // The margin is applied only while it is still 0, so repeated pop events keep the
            // first computed shift until onKeyBoardClose resets it.
            if (lp.topMargin == 0) {
                lp.topMargin = changeLayoutDistance;
            }

            mHostActivity.mLayoutContent.setLayoutParams(lp);
        }

        @Override
        public void onKeyBoardClose(int oldKeyBoardHeight) {
            if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
                return;
            }

            if (mHostActivity.mOther == null || mHostActivity.mLayoutContent == null) {
                return;
            }

            mHostActivity.mOther.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mHostActivity.mLayoutContent.getLayoutParams();

            if (lp.topMargin != 0) {
                // restore the layout position shifted while the keyboard was shown
                lp.topMargin = 0;
                mHostActivity.mLayoutContent.setLayoutParams(lp);
            }
        }
    };
}
