/*
 * Groups the string codes for the login and register user actions under a nested class.
 */
package com.brivitor.sdk.basic.global;

public final class RequestCodes {
  public static class User {
    public static final String REQUEST_CODE_LOGIN = "login";
    public static final String REQUEST_CODE_REGISTER = "register";
  }
}
