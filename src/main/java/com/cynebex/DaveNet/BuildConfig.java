package com.cynebex.DaveNet;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cynebex.DaveNet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PROD";
  public static final int VERSION_CODE = 4000056;
  public static final String VERSION_NAME = "4.00.0056";
  // Fields from product flavor: PROD
  public static final String HOME_URL = "https://m.proportal.example/";
  public static final String LOGIN_URL = "https://m.proportal.example/login";
  public static final String SIGN_IN_URL = "https://m.proportal.example/signin";
  public static final String LOGOUT_URL = "https://m.proportal.example/logout";
  public static final String MY_POLICY_URL = "https://m.proportal.example/my.policy";
  public static final String LEARNING_URL = "https://apps.proportal.example/SSOCode/SSODefault.aspx";
  public static final String LEARNING_URL_ONE = "https://apps.proportal.example/SSOCode/trafficcop.aspx?destURL=%252fDeepLink%252fProcessRedirect.aspx";
  public static final String LEARNING_URL_TWO = "https://apps.proportal.example/SSOCode/LaunchLMS.aspx";
  public static final String LEARNING_URL_THREE = "https://www2.proportal.example/PartnerResources/Pages/Learning.aspx";
  public static final String LEARNING_WRAPPER_URL = "https://www2.proportal.example/PartnerResources/Pages/Learning.aspx";
}
