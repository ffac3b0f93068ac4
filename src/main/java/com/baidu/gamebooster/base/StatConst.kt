/*
 * Defines the string identifiers used for statistics, in two families: event names prefixed
 * "event_" and page names prefixed "page_". The events are grouped into app lifecycle, account,
 * feature and UI-interaction sections, and the pages follow at the end. Every member is a const
 * String, so the compiler inlines each value where it is used. Changing a string changes the value
 * that every caller passes, while renaming a constant does not. A few constant names do not match
 * their strings, so a maintainer should search by the string value when matching recorded data to
 * code.
 */
package com.baidu.gamebooster.base

object StatConst {

    // ==========================  app  ==========================

    /**
     * app打开
     */
    const val EVENT_OPEN = "event_open"

    /**
     * 应用安装
     */
    const val EVENT_APP_INSTALL = "event_app_install"

    /**
     * 应用升级
     */
    const val EVENT_APP_UPGRADE = "event_app_upgrade"

    /**
     * 应用下载
     */
    const val EVENT_APP_DOWNLOAD = "event_app_download"

    /**
     * 应用卸载
     */
    const val EVENT_APP_DEL_PKG = "event_app_del_pkg"

    /**
     * 用户广告
     */
    const val EVENT_USER_AD = "event_user_ad"

    /**
     * 用户付费
     */
    const val EVENT_USER_PAY = "event_user_pay"

    // ==========================  账号体系  ==========================

    /**
     * 登录
     */
    const val EVENT_LOGIN = "event_login"

    /**
     * 登出
     */
    const val EVENT_LOGOUT = "event_logout"


    // ==========================  功能事件  ==========================
    const val EVENT_JOIN_QQ = "event_join_qq"                       // 加入Q群
    /**
     * Feature events from here on carry their meaning in a trailing comment rather than in KDoc,
     * unlike the sections above.
     */
    const val EVENT_CLICK_HELP = "event_click_help"                 // 客服与帮助
    const val EVENT_CLICK_USE_EXPLAIN = "event_click_use_explain"   // 使用说明
    const val EVENT_CLICK_SETTING = "event_click_setting"           // 设置
    /**
     * The string is moved to the next line only because of its length; it is still one constant.
     */
    const val EVENT_SHOW_USER_IDENTITY_AUTH_DIA =
        "event_show_user_identity_auth_dia"// 身份验证弹窗显示

    const val EVENT_TRANSLATE = "event_translate"                   // 翻译功能
    const val EVENT_SEARCH = "event_search"                         // 搜索
    /**
     * Acceleration success and failure are two separate events, this one and
     * EVENT_GAME_ACCELERATE_FAIL, not one event with a result value.
     */
    const val EVENT_GAME_ACCELERATE_SUCCESS =
        "event_game_accelerate_success"             //游戏加速成功


    const val EVENT_GAME_ACCELERATE_FAIL = "event_game_accelerate_fail"             //游戏加速失败

    /**
     * Opening and closing the translate toast are recorded separately from EVENT_TRANSLATE, which
     * records use of the feature itself.
     */
    const val EVENT_OPEN_TRANSLATE = "event_open_translate"          //打开翻译 toast
    const val EVENT_CLOSE_TRANSLATE = "event_close_translate"        //关闭翻译 toast
    const val EVENT_CLICK_QQ_SHARE = "event_click_qq_share"          //分享到 QQ
    const val EVENT_CLICK_QZ_ONE_SHARE = "event_click_qz_one_share"  //分享到 QQ 空间
    const val EVENT_CLICK_WECHAT_SHARE = "event_click_wechat_share"  //分享到微信
    const val EVENT_CLICK_WECHAT_MOMENTS_SHARE =
        "event_click_wechat_moments_share"    //分享到微信朋友圈
    /**
     * The string leaves out the word "booster" that appears in the name: the value is
     * "event_click_banner_item".
     */
    const val EVENT_CLICK_BOOSTER_BANNER_ITEM =
        "event_click_banner_item"        // 点击首页 Banner

    const val EVENT_CLICK_BOOSTER_ITEM_ADD_QQ_GROUP =
        "event_click_booster_item_add_qq_group"     // 点击首页的「加Q群」
    const val EVENT_CLICK_BOOSTER_ITEM_TOPIC =
        "event_click_booster_item_topic"                   // 点击首页话题

    /**
     * The name refers to an upgrade check, but its comment ties the event to the upgrade prompt
     * being shown.
     */
    const val EVENT_CHECK_SELF_UPGRADE = "event_check_self_upgrade"   // 更新提示框展示

    /**
     * The suspend-guide dialog records both of its outcomes, ignore here and look just below, as
     * two events.
     */
    const val EVENT_CLICK_DIALOG_IGNORE_SUSPEND_GUIDE =
        "event_click_dialog_ignore_suspend_guide"    //引导执行弹窗功能->忽略

    const val EVENT_CLICK_DIALOG_LOOK_SUSPEND_GUIDE =
        "event_click_dialog_look_suspend_guide"      //引导执行弹窗功能->查看

    /**
     * The float-permission dialog follows the same pattern, with authorize here and ignore in
     * EVENT_CLICK_DIALOG_IGNORE_FLOAT.
     */
    const val EVENT_CLICK_DIALOG_AUTHORIZE_FLOAT =
        "event_click_dialog_authorize_float"         //点击浮窗授权弹窗-授权

    const val EVENT_CLICK_DIALOG_IGNORE_FLOAT =
        "event_click_dialog_ignore_float"            //点击浮窗授权弹窗-忽略

    const val EVENT_BOOSTER = "event_booster"                   // 开始加速

    const val EVENT_CLICK_OPEN_GAME_SWITCH =
        "event_click_open_game_switch"                          //执行后拉起游戏

    const val EVENT_CLICK_APPLY_ADD_LOCAL_GAME =
        "event_click_apply_add_local_game"                  //{手动添加}列表「申请加速」

    const val EVENT_POST_APPLY_ACCELERATE_GAME =
        "event_post_apply_accelerate_game"                  // Popup 点击「申请加速」

    const val EVENT_CLICK_YUN_DING = "event_click_yun_ding"                                  //云顶
    /**
     * Every EVENT_CLICK_FLOAT_* value shares the prefix "event_click_float_".
     * EVENT_OPEN_FLOAT_VIEW below records the window being shown, not a click.
     */
    const val EVENT_CLICK_FLOAT_BACK_APP =
        "event_click_float_back_app"                    //加速js-浮窗「返回应用」点击

    const val EVENT_CLICK_FLOAT_SWITCH = "event_click_float_switch"                    //加速js开关切换

    const val EVENT_CLICK_FLOAT_HIDE = "event_click_float_hide"                        //加速js浮窗隐藏

    const val EVENT_CLICK_FLOAT_OPEN_GAME =
        "event_click_float_open_game"                    //打开游戏按钮点击

    const val EVENT_CLICK_FLOAT_OPEN_MENU =
        "event_click_float_open_menu"                     //打开菜单img点击

    const val EVENT_OPEN_FLOAT_VIEW = "event_open_float_view"                          //浮窗view的显示

    const val EVENT_BOOSTER_DETAIL_AUTO_OPEN_GAME =
        "event_booster_detail_auto_open_game"            // 加速详情页「出现自动加速后弹窗」

    const val EVENT_BOOSTER_DETAIL_CLICK_OPEN_GAME =
        "event_booster_detail_click_open_game"           // 加速详情页点击打开游戏

    /**
     * These two values leave out the booster-detail part of their names: they are
     * "event_start_game" and "event_stop_boost".
     */
    const val EVENT_BOOSTER_DETAIL_START_GAME = "event_start_game"                     // 「出现自动加速后弹窗」点击「开始游戏」
    const val EVENT_BOOSTER_DETAIL_STOP_BOOST = "event_stop_boost"                     // 「停止加速」点击
    const val EVENT_BOOSTER_PAGE_ADD_GAME =
        "event_booster_page_add_game"                            // 加速列表「添加游戏」点击

    /**
     * The value is "event_booster_change_location", without "page". EVENT_CHANGE_BOOST_LOCATION
     * below is a separate event with its own string.
     */
    const val EVENT_BOOSTER_PAGE_CHANGE_LOCATION =
        "event_booster_change_location"                  // 切换地区

    const val EVENT_CHANGE_BOOST_LOCATION =
        "event_change_boost_location"                            // 切换加速地区

    const val EVENT_CLICK_DOUBLE_CHANNEL_SWITCH =
        "event_click_double_channel_switch"              // 双通道切换按钮点击
    // ==========================  页面  ==========================

    const val PAGE_ADD_GAME = "page_add_game"

    /**
     * Every page identifier starts with "page_", which keeps pages apart from the "event_" values
     * above.
     */
    const val PAGE_AD = "page_ad"

    const val PAGE_SEARCH = "page_search"

    const val PAGE_GAME_DETAIL = "page_game_detail"

    const val PAGE_BOOSTER = "page_booster"

    const val PAGE_BOOSTER_DETAIL = "page_booster_detail"

    /**
     * The name and value differ here: PAGE_ACTION_CENTER reports "page_activity_center".
     */
    const val PAGE_ACTION_CENTER = "page_activity_center"

    const val PAGE_PAY = "page_pay"

    const val PAGE_RECOMMEND = "page_recommend"

    const val PAGE_RANK = "page_rank"

    const val PAGE_CATEGORY = "page_category"

    const val PAGE_MINE = "page_mine"

    const val PAGE_ABOUT = "page_about"

    const val PAGE_SETTINGS = "page_settings"

    const val PAGE_LOGIN = "page_login"

    // 用户登陆弹窗
    const val PAGE_POPUP_LOGIN = "page_popup_login"

    // 用户身份验证
    const val PAGE_USER_IDENTITY = "page_user_identity"

    // 分享
    const val PAGE_SHARE = "page_share"

    const val PAGE_SPLASH = "page_splash"                //启动页

    const val PAGE_DIALOG = "page_dialog"                //弹窗黑页

    /**
     * The float window has a page identifier of its own, in addition to the float click and view
     * events above.
     */
    const val PAGE_FLOAT_WINDOW = "page_float_window"            //悬浮窗页面

    // 双通道
    const val PAGE_DOUBLE_CHANNEL = "page_double_channel"        // 双通道页面
}
