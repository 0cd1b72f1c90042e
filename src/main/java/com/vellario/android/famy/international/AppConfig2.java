/*
 * Holds app-wide constants: server addresses chosen once at class load from the famy.server
 * property, four-entry tables of key codes and ad unit ids, and four parallel tables of mode
 * string resources. The mode tables are read by the same mode index, so they must keep the same
 * length and order.
 */
package com.vellario.android.famy.international;

public final class AppConfig2 {
    // The system property famy.server (a base address such as http://127.0.0.1:8080) points the
    // app at another server; without it the app uses the addresses below.
    static final String server = System.getProperty("famy.server");
    static String apiUrl = server != null ? server : "http://api.app.example";
    static String locationUrl = server != null ? server + "/location" : "http://location.app.example";
    static String attachUrl = server != null ? server + "/attach" : "http://attach.app.example";
    /**
     * Resolves to the same value as apiUrl in both branches.
     */
    static String fallbackApiUrl = server != null ? server : "http://api.app.example";

    static final String[] keyCodes =
        {"YOUR_APP_KEY", "YOUR_APP_KEY", "YOUR_APP_KEY", "YOUR_APP_KEY"};

    static final String[] adUnitIds = {
        "YOUR_AD_UNIT_ID_1",
        "YOUR_AD_UNIT_ID_2",
        "YOUR_AD_UNIT_ID_3",
        "YOUR_AD_UNIT_ID_4"};

    static final int[] modeNames = {
        R.string.Common_Mode_0, R.string.Common_Mode_1,
        R.string.Common_Mode_2, R.string.Common_Mode_3};
    static final int[] famyStringIds = {
        R.string.famy_string_0016, R.string.famy_string_0017,
        R.string.famy_string_0018, R.string.famy_string_0019};
    static final int[] modeFullNames = {
        R.string.Common_Mode_Full_0, R.string.Common_Mode_Full_1,
        R.string.Common_Mode_Full_2, R.string.Common_Mode_Full_3};
    static final int[] modeDescriptions = {
        R.string.Common_Mode_Desc_0, R.string.Common_Mode_Desc_1,
        R.string.Common_Mode_Desc_2, R.string.Common_Mode_Desc_3};

    /**
     * Single shared, publicly reassignable instance created at class load.
     */
    public static AppConfig SERVER_SETTINGS = new AppConfig();

    // BASE URL
    static final String baseUrl = apiUrl;

    /**
     * Five fee keys, one more than the four-entry mode tables, so they are not indexed the same
     * way.
     */
    static final String[] usingFeeKeys = {
        "gper_using_fee1", "gper_using_fee2", "gper_using_fee3",
        "gper_using_fee4", "gper_using_fee5"};
    static final String[] provisionFeeKeys = {
        "gper_provision_fee1", "gper_provision_fee2", "gper_provision_fee3",
        "gper_provision_fee4", "gper_provision_fee5"};
    static final Boolean enabled = true;
}
