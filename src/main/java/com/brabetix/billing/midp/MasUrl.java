/*
 * Holds billing and trial settings as public static fields that any code can read or overwrite.
 * Most of them start as null or -1, and only a few carry a fixed initial value.
 */
package com.brabetix.billing.midp;

public class MasUrl {
	public static String MAS_PACKET_BASE_BILLING_URL = null;
	public static String MAS_SUBSCRIPTION_BASE_BILLING_URL = null;
	public static String MAS_PRELOAD_APP_BASE_BILLING_URL = null;
	public static int MAS_PRELOAD_APP_TRY_TIMES = -1;
	public static String MAS_OVERSTEP_DOWNLOAD_BY_TIMES_BILLING_URL = null;
	public static int MAS_OVERSTEP_DOWNLOAD_BY_TIMES_TRY_TIMES = -1;
	public static String MAS_OVERSTEP_DOWNLOAD_BY_DAYS_BILLING_URL = null;
	public static int MAS_OVERSTEP_DOWNLOAD_BY_DAYS_TRY_DAYS = -1;
	public static String OTA_NOTIFICATION_RECORD_STORE = null;
	public static String OTA_NOTIFICATION_URL = null;
	public static String DISPLAY_MESSAGE = null;
	/**
	 * Starts at 1, unlike the other count and time limits, which start at -1.
	 */
	public static int MAS_EXPIRATION_LAUNCHES = 1;
	public static long MAS_EXPIRATION_DATE = -1L;
	public static String DEFAULT_CLIENT_TIMED_RESPONSE_MESSAGE = null;
	public static String MAS_CLIENT_TIMED_EXPIRATION_URL = null;
	public static String CLIENT_TIMED_DECLINE_BUTTON_LABEL = null;
	public static String CLIENT_TIMED_PURCHASE_BUTTON_LABEL = null;
	/**
	 * Kept as one combined string; whatever reads it must split it.
	 */
	public static String BILLING_DESC = "ONE_TIME_DOWNLOAD#10.0%0";
	public static int IS_ACTIVE = 1;
	/**
	 * The only URL field that starts out non-null.
	 */
	public static String MAS_ACTIVERUN_URL = "http://mbox.monternet.com/4g/w?d=NokiaNGageQD&url=http%3A%2F%2Ff%2FMasCmd%3Fc%3DTrialActiveRun%26key%3DYOUR_KEY%26appid%3DYOUR_APP_ID";
}
