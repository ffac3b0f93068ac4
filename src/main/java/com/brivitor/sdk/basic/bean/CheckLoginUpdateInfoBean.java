package com.brivitor.sdk.basic.bean;

/**
 * 新接口 checkLogin 要求立即升级时的返回内容，经 onParsed 原样交出
 */
public class CheckLoginUpdateInfoBean {
}
