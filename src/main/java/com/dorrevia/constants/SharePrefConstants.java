/*
 * Holds string constants used as keys; all but text1 lack final, so any code may reassign them at
 * run time.
 */
package com.dorrevia.constants;

public class SharePrefConstants {

	public static String USER_LOGIN_STATUS = "UserLoginStatus"; 
	public static String USER_ID = "UserID";
	public static String FACEBOOK_ID = "FacebookID";
	public static final String text1 = "acS" ;
	public static String REFERRAL = "referral";
    public static String IS_PREMIUM = "isPremium";

}
