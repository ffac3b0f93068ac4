package com.brivitor.sdk.basic.bean;

/**
 * 旧接口 checkLogin 要求强制更新时的返回内容，经 onParsed 原样交出
 */
public class VersionBean {
}
