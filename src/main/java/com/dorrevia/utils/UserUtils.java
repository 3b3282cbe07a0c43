package com.dorrevia.utils;

import android.content.Context;

import com.dorrevia.constants.SharePrefConstants;
import com.facebook.AccessToken;

import java.security.MessageDigest;

/**
 * The signed-in user's state: login status and premium flag in the preferences, the Facebook
 * token from the SDK, and the request password.
 */
public class UserUtils
{
	public enum UserLoginStatus
	{
		NotSet, Authenticated, AddedSkills, LoggedIn
	}

	private MySharedPreferences oSharedPreferences;

	public UserUtils(Context context)
	{
		oSharedPreferences = new MySharedPreferences(context);
	}

	public UserLoginStatus getUserLoginStatus()
	{
		return UserLoginStatus.valueOf(oSharedPreferences.GetStringPreferences(SharePrefConstants.USER_LOGIN_STATUS, UserLoginStatus.NotSet.name()));
	}

	public void setUserLogInStatus(UserLoginStatus status)
	{
		oSharedPreferences.SetStringPreferences(SharePrefConstants.USER_LOGIN_STATUS, status.name());
	}

	public AccessToken getAccessToken()
	{
		return AccessToken.getCurrentAccessToken();
	}

	public boolean isAccessTokenValid()
	{
		AccessToken token = getAccessToken();
		return token != null && !token.isExpired();
	}

	/**
	 * The password sent with a request: SHA-256 of the id and the timestamp, in hex.
	 */
	public String generateCode(String id, String timestamp)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((id + ":" + timestamp).getBytes("UTF-8"));
			StringBuilder code = new StringBuilder();
			for (byte b : digest)
				code.append(String.format("%02x", b));
			return code.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void setPermiumUser(boolean isPremium)
	{
		oSharedPreferences.SetBooleanPreferences(SharePrefConstants.IS_PREMIUM, isPremium);
	}

	public boolean isUserPremium()
	{
		return oSharedPreferences.GetBooleanPreferences(SharePrefConstants.IS_PREMIUM, false);
	}
}
