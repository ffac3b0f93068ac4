/*
 * Gathers the string keys under which the SDK stores values in shared preferences, so that writers
 * and readers such as LoginSessionStore use the same names.
 */
package com.brivitor.sdk.basic.data.sp;

/**
 * SharePreference Keys
 */
public class SPKeys {


    /**
     * Each constant's value is the actual preference key. Changing a value makes data saved under
     * the old key unreachable, while renaming only the constant does not.
     */
    public static final String BASE_URL_HOST = "hostUrl";
    /**
     * BASE_URL_HOST and UUID_CODE_TAG are not among the keys logout clears, so their values
     * survive a logout.
     */
    public static final String UUID_CODE_TAG = "uuid_code";
    /**
     * App当前是否登录
     */
    public static final String USER_IS_LOGIN_TAG = "user_is_login";
    /**
     * 用户头像
     */
    public static final String USER_AVATAR_TAG = "user_avatar";
    /**
     * 用户昵称
     */
    public static final String USER_NICKNAME_TAG = "user_nickname";
    /**
     * 用户名字标签
     */
    public static final String USERNAME_TAG = "username";
    /**
     * 用户密码标签
     */
    public static final String PASSWORD_TAG = "password";
    /**
     * 自动登录标签
     */
    public static final String AUTO_LOGIN_TAG = "Auto_login";
    /**
     * 用户Id标签(默认0)
     */
    public static final String USER_ID_TAG = "userId";
    /**
     * 认证用户信息标签
     */
    public static final String AUTH_USER_INFO_TAG = "authUserInfo";
    /**
     * 授权令牌(AccessToken)标签
     */
    public static final String AUTHORIZATION_ACCESS_TOKEN_TAG = "accessTokenData";

    /**
     * app启动屏高度
     */
    public static final String STARTUP_SCREEN_HEIGHT = "app_startup_screen_height";
    /**
     * app启动屏宽度
     */
    public static final String STARTUP_SCREEN_WIDTH = "app_startup_screen_width";
    /**
     * 资源文件缓存文件夹
     */
    public static final String SP_RESOURCE_PATH = "sp_resource_path";

    /**
     * 用户授权时间
     */
    public static final String USER_AUTHORIZATION_TIME = "user_authorization_time";
    /**
     * 设备是否需要登录
     */
    public static final String DEVICE_TORNADO_NEED_LOGIN = "device_tornado_need_login";

    /**
     * LOGIN_TYPE and the keys below it have no doc comment. Of these, only THIRD_OPEN_ID is
     * touched by LoginSessionStore.logout, which resets it to an empty string.
     */
    public static final String LOGIN_TYPE = "login_type";
    public static final String THIRD_OPEN_ID = "third_open_id";

    public static final String TINKER_PATCH_VERSION_MERGED = "api_patch_id_merged";
    public static final String TINKER_PATCH_ID_MERGED = "api_patch_verison_merged";

    public static final String ONE_LOGIN_SWITCH = "one_login_switch";
}
