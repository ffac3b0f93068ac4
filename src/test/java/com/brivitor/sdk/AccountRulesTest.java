/*
 * Pins StringHelper's phone and password checks and the UserInfoDbFetcher store under Robolectric.
 * The first test places cases just inside and just outside each check. The second runs inserts,
 * updates and a delete, then reads the list back to check its order, the changed password and the
 * deletion.
 */
package com.brivitor.sdk;

import com.brivitor.sdk.basic.data.db.UserInfoDataSource;
import com.brivitor.sdk.basic.data.db.UserInfoDbFetcher;
import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the login screens rest on: the phone and password checks and the saved-account store. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void phoneAndPasswordChecks() {
        // The true case is 11 digits starting 13; a second digit of 2, ten digits or empty input
        // each fail.
        assertTrue(StringHelper.isMobileNO("13912345678"));
        assertFalse(StringHelper.isMobileNO("12912345678"));
        assertFalse(StringHelper.isMobileNO("1391234567"));
        assertFalse(StringHelper.isMobileNO(""));

        // An 8-character mix of letters and digits passes; letters only, digits only, 6 characters
        // or 17 characters fail.
        assertTrue(StringHelper.checkPassWordNO("abc12345"));
        assertFalse(StringHelper.checkPassWordNO("abcdefgh"));
        assertFalse(StringHelper.checkPassWordNO("12345678"));
        assertFalse(StringHelper.checkPassWordNO("ab1234"));
        assertFalse(StringHelper.checkPassWordNO("abc12345abc123456"));
    }

    @Test
    public void savedAccountsNewestFirstWithTheirPasswordsKeptReversibly() {
        UserInfoDataSource store = new UserInfoDbFetcher();
        store.insertUser(RuntimeEnvironment.getApplication(), new UserEntity("501", "13900000001", StringHelper.convertMD5("first123")));
        store.insertUser(RuntimeEnvironment.getApplication(), new UserEntity("502", "13900000002", StringHelper.convertMD5("second12")));
        // Pushing 501 one second past now puts it first in the newest-first list.
        store.updateCreateTime(RuntimeEnvironment.getApplication(), "501", System.currentTimeMillis() + 1000);
        store.updatePassword(RuntimeEnvironment.getApplication(), "501", StringHelper.convertMD5("changed1"));
        store.deleteUser(RuntimeEnvironment.getApplication(), "502");

        List<UserEntity> users = store.queryUsers(RuntimeEnvironment.getApplication());
        assertEquals("501", users.get(0).userid);
        // convertMD5 on the stored value gives the plain password back, so the same call both
        // encodes and decodes.
        assertEquals("changed1", StringHelper.convertMD5(users.get(0).password));
        for (UserEntity user : users) {
            assertFalse("502".equals(user.userid));
        }
    }
}
