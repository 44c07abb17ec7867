/*
 * Static helpers that check whether text parses as a number, read string fields from JSON with a
 * fallback, and build a per-app identifier that is kept in private shared preferences.
 * generateAppUniqueId reads the stored value first. It writes a new one through
 * saveStringSharePreference only when none is found, so later calls return the same string.
 */
package com.quarero.regionservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

public class LocationServicesUtil {

	/**
	 * Returns true only when parseInt succeeds. Null, empty or out-of-range text such as
	 * "2147483648" yields false because every exception is swallowed.
	 */
	public static boolean validInteger(String number) {
		boolean result = false;
		try {
			Integer.parseInt(number);
			result = true;
		} catch (Exception ex) {

		}

		return result;
	}

	public static boolean validDouble(String d) {
		boolean result = false;
		try {
			Double.parseDouble(d);
			result = true;
		} catch (Exception ex) {

		}

		return result;
	}

	public static boolean validLong(String l) {
		boolean result = false;
		try {
			Long.parseLong(l);
			result = true;
		} catch (Exception ex) {

		}

		return result;
	}

	public static boolean validFloat(String f) {
		boolean result = false;
		try {
			Float.parseFloat(f);
			result = true;
		} catch (Exception ex) {

		}

		return result;
	}

	public static String getStringFromJson(JSONObject jsonRootObject,
			String field_name) {
		return getStringFromJson(jsonRootObject, field_name, null);
	}

	/**
	 * Falls back to default_value when the root or name is null, when the field is missing, or
	 * when its value is not a String; for example, a number 5 fails the cast.
	 */
	public static String getStringFromJson(JSONObject jsonRootObject,
			String field_name, String default_value) {
		String result = default_value;

		if (jsonRootObject != null && field_name != null) {
			try {
				result = (String) jsonRootObject.get(field_name);
			} catch (Exception ex) {

			}
		}

		return result;
	}

	private static String getApplicationId(Context context) {
		String result = null;

		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			result = info.packageName;
		} catch (Exception ex) {

		}

		return result;
	}

	protected static String generateAppUniqueId(Context context) {
		String result = null;

		if (context != null) {

			SharedPreferences setting = context.getSharedPreferences("regionservices_tag", Context.MODE_PRIVATE);

			String key = "app_unique_id";
			result = getStringSharePreference(setting, key, null);

			if (result == null) {
				// Joins the package name and the context's hash code, e.g. "com.app_12345". If the
				// package lookup failed, string concatenation yields "null_12345".
				result = getApplicationId(context) + "_" + context.hashCode();
				saveStringSharePreference(setting, key, result);
			}
		}

		return result;
	}

	private static String getStringSharePreference(
			SharedPreferences shareref_obj, String key, String defaultvalue) {
		String result = defaultvalue;

		if (shareref_obj != null && key != null && key.length() != 0) {
			result = shareref_obj.getString(key, defaultvalue);
		}

		return result;
	}

	private static synchronized void saveStringSharePreference(
			SharedPreferences shareref_obj, String key, String var) {
		if (shareref_obj != null && key != null && key.length() != 0) {
			SharedPreferences.Editor edit = shareref_obj.edit();
			edit.putString(key, var);
			// commit writes synchronously, so the id is stored before the method returns.
			edit.commit();
		}
	}
}
