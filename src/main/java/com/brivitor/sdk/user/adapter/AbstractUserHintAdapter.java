/*
 * Backs a drop-down of saved accounts under a username AutoCompleteTextView. It keeps parallel
 * username and password lists in the same order as a list of UserEntity records from the local
 * user store. updateData moves the record that matches the typed name to the front and rebuilds
 * both string lists from the records, and getView highlights that entry. A row's delete icon
 * removes the entry from the lists and from the store and reloads the records. The subclass's
 * SynchronousCollection then brings memory and the login fields back in step, and the first
 * remaining account goes to ResetUserNameListener.
 */
package com.brivitor.sdk.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.db.UserInfoDataSource;
import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

import java.util.List;

public abstract class AbstractUserHintAdapter extends ArrayAdapter {
    private Context mContext;
    /**
     * 适配器的布局id
     */
    private int layoutResId;
    /**
     * 用户名列表
     */
    private List<String> usernames;
    /**
     * 密码列表
     */
    private List<String> passwords;
    /**
     * 数据库中查询到的用户列表信息
     */
    private List<UserEntity> userEntities;
    /**
     * 对应的用户名框
     */
    private AutoCompleteTextView mUsernameText;
    /**
     * 对应的密码框
     */
    private AutoCompleteTextView mPasswordText;
    /**
     * 当前的用户名
     */
    private String currentUsername = "";
    /**
     * 用户数据库帮助类
     */
    private UserInfoDataSource dbFetcher;
    /**
     * Public, and also set through setOnNoUserDataListener; deleteItem calls it when the last
     * saved account is deleted, so it has to be set before that can happen.
     */
    public NoUserDataListener onNoUserDataListener;
    /**
     * Receives the first remaining username and password after each deletion; when null, no reset
     * is made.
     */
    private ResetUserNameListener resetListener;

    /**
     * @param context          上下文
     * @param layoutResId      适配器的布局id
     * @param usernames        用户名列表
     * @param passwords        密码列表
     * @param mUsernameText    对应的用户名框
     * @param mPasswordText    对应的密码框
     * @param resetListener    回调接口(重设用户名和密码)
     * @param userEntities     用户列表
     */
    public AbstractUserHintAdapter(Context context, int layoutResId, List<String> usernames,
                                   List<String> passwords, AutoCompleteTextView mUsernameText,
                                   AutoCompleteTextView mPasswordText,
                                   ResetUserNameListener resetListener,
                                   List<UserEntity> userEntities) {
        // ArrayAdapter is given the usernames list, but getCount and getItem below read the field
        // directly, and updateData and deleteItem change that same list object in place.
        super(context, layoutResId, usernames);
        this.mContext = context;
        this.layoutResId = layoutResId;
        this.usernames = usernames;
        this.passwords = passwords;
        this.userEntities = userEntities;
        this.mUsernameText = mUsernameText;
        this.resetListener = resetListener;
        this.mPasswordText = mPasswordText;
        // The record store comes from the DataManager singleton once; deleteItem uses it to delete
        // and reload users.
        dbFetcher = DataManager.instance().dbFetcher;
    }

    @Override
    public int getCount() {
        // Counts from usernames, so passwords and userEntities are expected to hold the same
        // number of entries in the same order.
        return usernames.size();
    }

    @Override
    public Object getItem(int position) {
        return usernames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when an entry is deleted.
        return position;
    }

    /**
     * 同步内存的用户集合和登录框中的用户数据
     */
    public abstract void SynchronousCollection();

    /**
     * Does nothing without records or a username field. Example: records [a, b, c] with "c" typed
     * give index 2, so the records become [c, a, b] and usernames and passwords are rebuilt in
     * that order; with no match the order is kept and the lists are still rebuilt.
     */
    public final void updateData() {
        if (userEntities == null || userEntities.size() == 0) {
            return;
        }
        if (mUsernameText == null) {
            return;
        }
        currentUsername = mUsernameText.getText().toString();
        UserEntity currentUser = null;
        int currentIndex = -1;
        for (int i = 0; i < userEntities.size(); i++) {
            currentUser = userEntities.get(i);
            if (currentUsername.equals(currentUser.username)) {
                currentIndex = i;
                break;
            }
        }

        //重新排序用户列表(用户列表第一个用户放当前用户,注意usernames和passwords也要改变)
        if (currentIndex != -1 && currentUser != null) {
            // Runs only on a match; without one, currentUser still points at the last record, so
            // currentIndex decides whether to reorder.
            userEntities.remove(currentIndex);
            userEntities.add(0, currentUser);
        }

        if (usernames != null && userEntities != null && userEntities.size() != 0) {
            // Cleared and refilled in place so the list object held by ArrayAdapter and by the
            // caller stays the same.
            usernames.clear();
            for (UserEntity entity : userEntities) {
                usernames.add(entity.username);
            }
        }
        if (passwords != null && userEntities != null && userEntities.size() != 0) {
            passwords.clear();
            for (UserEntity entity : userEntities) {
                passwords.add(entity.password);
            }
        }

        // Reopens the drop-down so the reordered list shows at once.
        mUsernameText.showDropDown();
    }

    /**
     * 某一项的内容
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to reuse; a recycled row brings its
        // ViewHolder through setTag, which saves the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutResId, null);

            holder = new ViewHolder();

            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_user_select);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_img);
            holder.nameText = (CheckedTextView) convertView.findViewById(R.id.checkedTv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(usernames.get(position));
        // Both branches set both the color and the icon, because a recycled row may still carry
        // the other state.
        if (mUsernameText != null) {
            currentUsername = mUsernameText.getText().toString();
            if (currentUsername.equals(usernames.get(position))) {
                holder.nameText
                        .setTextColor(mContext.getResources().getColor(R.color.basic_brivitor_text_level_growth));
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.nameText
                        .setTextColor(mContext.getResources().getColor(R.color.user_login_username_hint_text));
                holder.selectIcon.setVisibility(View.GONE);
            }
        }
        // Set on every bind so a recycled row's listener uses its current position, not the one it
        // was built for.
        holder.deleteIcon.setOnClickListener(v -> deleteItem(position, v));
        return convertView;
    }

    /**
     * Deleting the only entry also empties both text fields and calls onNoUserDataListener, then
     * carries on with the same removal. Example: usernames [a, b], delete position 1: the lists
     * become [a] and [pa], record 1 is deleted from the store, the records are reloaded,
     * SynchronousCollection runs, and resetUserName gets a and pa.
     */
    private void deleteItem(final int position, final View v) {
        // Returns early when ClickUtil reports a fast repeat click, so a quick second tap does not
        // run the removal again.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        if (usernames.size() == 0) {
            return;
        } else if (usernames.size() == 1) {// 如果是最后一条信息，清空用户名和密码EditText并回调接口
            mPasswordText.setText("");
            mUsernameText.setText("");
            Rlog.d("BugCXH", "user name cleared by clicking auto-complete-list-item");
            Rlog.d("BugCXH", "user password cleared by clicking auto-complete-list-item");
            onNoUserDataListener.hasNoData();
        }
        // Memory and the drop-down change before the store is touched; position has to be valid
        // for both parallel lists.
        usernames.remove(position);
        passwords.remove(position);
        notifyDataSetChanged();
        mUsernameText.showDropDown();

        // 删除数据库数据
        // position indexes the list as shown, so the user is taken from userEntities before it
        // is queried again in database order.
        if (userEntities != null && userEntities.size() > 0) {
            if (userEntities.get(position) != null && userEntities.get(position).userid != null) {
                dbFetcher.deleteUser(mContext, userEntities.get(position).userid);
            }
        }
        // Records are replaced with the store's list as it stands after the delete.
        userEntities = dbFetcher
                .queryUsers(mContext);
        // The subclass lines up usernames, passwords and the login fields with the reloaded
        // records; the reset below reads the lists after this.
        SynchronousCollection();

        // 删除后当前框显示第一条用户数据
        if (resetListener != null && usernames.size() != 0) {
            resetListener.resetUserName(usernames.get(0), passwords.get(0));
        }
    }

    public interface ResetUserNameListener {
        void resetUserName(String username, String password);
    }

    /**
     * Holds the three row views found once at inflation and kept on the row through setTag.
     */
    public final class ViewHolder {
        CheckedTextView nameText;
        ImageView selectIcon;
        ImageView deleteIcon;
    }

    /**
     * 本机上没有记录时，清空用户名和密码
     */
    public interface NoUserDataListener {
        void hasNoData();
    }

    public final void setOnNoUserDataListener(NoUserDataListener onNoUserDataListener) {
        this.onNoUserDataListener = onNoUserDataListener;
    }
}
