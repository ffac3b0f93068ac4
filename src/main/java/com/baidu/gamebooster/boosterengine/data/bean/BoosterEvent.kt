/*
 * Outcomes the booster reports: start and stop results, start failures, errors, lack of balance
 * and VPN exit.
 */
package com.baidu.gamebooster.boosterengine.data.bean

enum class BoosterEvent {
    BOOSTER_STOP_OK,
    BOOSTER_START_OK,
    BOOSTER_START_FAIL_NET,
    BOOSTER_START_FAIL_NOT_LOGIN,
    BOOSTER_ERROR,
    BOOSTER_STOP_USER_ON_ANOTHER,
    ERR_NO_BALANCE,
    VPN_EXIT
}
