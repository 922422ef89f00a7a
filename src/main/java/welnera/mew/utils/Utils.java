/*
 * Static helpers for an Android app with no shared state of their own. They turn Unix-second
 * timestamps into dates and strings, and build avatar URLs that use the account's own avatar or
 * else fall back to a Facebook Graph picture URL. They also wrap account fields in JSON payloads,
 * hash strings to MD5 hex, parse numbers and capture screenshots. dipToPixels and
 * getDrawableFromString read resources through Application.getInstance(), so that instance must
 * exist before they are called.
 */
package welnera.mew.utils;

import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import welnera.mew.Application;
import welnera.mew.activity.BaseActivity;
import welnera.mew.model.Account;

public class Utils {
	
	/**
	 * Get a date by format
	 * @param timeInSeconds Time in seconds
	 * @param format Date format, for example "MM/dd/yyyy, hh:mm:ss"
	 * @return Date in String
	 */
	public static String getDate(long timeInSeconds, String format) {
		Calendar c = Calendar.getInstance();
		// Seconds are scaled to milliseconds and read in the device's default time zone.
		c.setTimeInMillis(timeInSeconds * 1000);
		return DateFormat.format(format, c).toString();
	}

	/**
	 * Get date from a time in seconds
	 */
	public static Date getDate(long timeInSeconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInSeconds * 1000);

		return c.getTime();
	}

	/**
	 * Get the time of day if the given time is today, otherwise the date
	 */
	public static String getDateValidate(long timeInSeconds) {
		// Both dates are rendered as day strings, so the result depends only on the calendar day
		// and not on the time of day.
		String currentDate = getDate(System.currentTimeMillis() / 1000,
				"dd/MM/yyyy");
		String providedDate = getDate(timeInSeconds, "dd/MM/yyyy");

		if (currentDate.equals(providedDate))
			return getDate(timeInSeconds, "hh:mm");

		return providedDate;
	}

	/**
	 * Get total minutes
	 */
	public static int getMinutes(long seconds) {
		return (int) (seconds / 60);
	}

	/*
	 * Get time readable from miliseconds
	 */
	public static String getTimeFromMillis(long milliseconds) {
		// Worked example: 3725000 ms gives 3725 s, then 62 min 5 s, then 1 h 2 min, giving
		// "01:02:05". 65000 ms gives "01:05" because the hour part is dropped when it is zero.
		int seconds = (int) (milliseconds / 1000);
		int minutes = 0;
		int hours = 0;
		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds = seconds % 60;

		}

		if (minutes >= 60) {
			hours = minutes / 60;
			minutes = minutes % 60;
		}

		if (hours != 0)
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);

		return String.format("%02d:%02d", minutes, seconds);
	}
	
	public static int randInt(int min, int max) {

	    Random rand = new Random();

	    // max is exclusive
	    return rand.nextInt((max - min)) + min;
	}
	
	public static float dipToPixels(float dipValue) {
	    DisplayMetrics metrics = Application.getInstance().getApplicationContext().getResources().getDisplayMetrics();
	    // Multiplies by the screen density, so 10 dip on a density-2.0 screen gives 20.0 pixels.
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
	
	/**
	 * Get date by string pattern
	 */
    public static Date getDate(String date, String pattern)
    {
    	// The pattern is interpreted in the default locale, and a new formatter is built on each
    	// call.
    	SimpleDateFormat sdfSource = new SimpleDateFormat(pattern);
    	
    	try {
			return sdfSource.parse(date);
		} catch (ParseException e) {
			// Text that does not match the pattern yields null, so callers must check for it.
			return null;
		}
    }

	public static String getFacebookPictureUrl(String facebookId, String pixel) {
		// The pixel string is appended as given, so it must already hold the path and query that
		// follow the id.
		return ApiConstant.FACEBOOK_GRAPH + facebookId + pixel;
	}

	public static String getFacebookPictureUrl(String facebookId, String width, String height) {
		return ApiConstant.FACEBOOK_GRAPH + facebookId + "/picture?width=" + width + "&height=" + height;
	}

	public static String getFacebookPictureUrlLarge(String facebookId) {
		return ApiConstant.FACEBOOK_GRAPH + facebookId + "/picture?width="
				+ ApiConstant.PICTURE_LARGE_SIZE + "&height="
				+ ApiConstant.PICTURE_LARGE_SIZE;
	}

	public static String getFacebookPictureUrlNormal(String facebookId) {
		return ApiConstant.FACEBOOK_GRAPH + facebookId + "/picture?width="
				+ ApiConstant.PICTURE_NORMAL_SIZE + "&height="
				+ ApiConstant.PICTURE_NORMAL_SIZE;
	}

	public static String getFacebookPictureUrlSmall(String facebookId) {
		return ApiConstant.FACEBOOK_GRAPH + facebookId + "/picture?width="
				+ ApiConstant.PICTURE_SMALL_SIZE + "&height="
				+ ApiConstant.PICTURE_SMALL_SIZE;
	}
	
	public static boolean hasAvatar(Account account)
	{
		// A null account counts as having no avatar.
		return account != null? hasAvatar(account.getAvatar()) : false;
	}

	public static boolean hasAvatar(String avatar)
	{
		return avatar != null && !avatar.equals("");
	}
	
	public static String getAvatarAccount(Account account, String size)
	{
		// If the account is null, hasAvatar is false and the fallback branch calls getFacebook_id
		// on it.
		if (Utils.hasAvatar(account)) {
			return account.getAvatar();
		} else {
			return Utils.getFacebookPictureUrl(
					account.getFacebook_id(), size);
		}
	}
	
	public static String getAvatarAccountNormal(Account account)
	{
		if (Utils.hasAvatar(account)) {
			return account.getAvatar();
		} else {
			return Utils.getFacebookPictureUrlNormal(account.getFacebook_id());
		}
	}
	
	public static String getAvatarAccountSmall(Account account)
	{
		if (Utils.hasAvatar(account)) {
			return account.getAvatar();
		} else {
			return Utils.getFacebookPictureUrlSmall(account.getFacebook_id());
		}
	}
	
	public static String getAvatarAccountLarge(Account account)
	{
		if (Utils.hasAvatar(account)) {
			return account.getAvatar();
		} else {
			return Utils.getFacebookPictureUrlLarge(account.getFacebook_id());
		}
	}
	
	public static JSONObject responseCaller(String sender, String receiver, int responseCode,  Account account)
	{
		JSONObject data = new JSONObject();
		
		try {
			// If any put throws, the exception is swallowed and the object is returned with only
			// the keys added before the failure.
			data.put("sender", sender)
			.put("receiver", receiver)
			.put("data", createUserJSON(account))
			.put("status", responseCode);
		} catch (JSONException e) {
		}
		
		return data;
	}

	public static JSONObject createUserJSON(Account account)
	{
		JSONObject userJSON = new JSONObject();

		// create object which store user_id, facebook_id, name, avatar, region
		try {
			
			// A null account throws here and is caught below, so the result is an empty object. A
			// failure partway through leaves only the earlier fields.
			userJSON.put("user_id", account.getUser_id());
			userJSON.put("facebook_id", account.getFacebook_id());
			userJSON.put("name", account.getName());
			userJSON.put("avatar", account.getAvatar());
			userJSON.put("region", account.getRegion());
		} catch (Exception e) {
		}
		
		return userJSON;
		
	}
	
	public static JSONObject responseCaller(String sender, String receiver, int responseCode,  Account account, String messageShare)
	{
		JSONObject data = responseCaller(sender, receiver, responseCode, account);
		try {
			// Adds "message" to the same object that the four-argument overload built.
			data.put("message", messageShare);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static int getDrawableFromString(String image)
	{
		 // getIdentifier returns 0 when no drawable has that name.
		 return Application.getInstance().getApplicationContext().getResources().getIdentifier(image, 
				 "drawable", Application.getInstance().getApplicationContext().getPackageName());
	}
	
	public static Bitmap takeScreenshot(BaseActivity activity) {
	    try {
	        View v = activity.getWindow().getDecorView().getRootView();
	        v.setDrawingCacheEnabled(true);
	        // The cache is copied into a new bitmap before it is disabled, so the result does not
	        // depend on the view's cache afterwards.
	        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
	        v.setDrawingCacheEnabled(false); 
	        return ImageProcess.ResizeBitmap(bmp, 200);
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	    // Any Throwable while capturing or resizing leads to null.
	    return null;
	}
	
	public static String getMD5MewMewCode(String code)
	{
		// The conditional covers the whole concatenation, so a null code hashes the empty string
		// without the suffix. Otherwise the trimmed code plus "mewmew" is hashed.
		return Utils.getMD5EncryptedString(code==null?"":code.trim() + "mewmew");
	}
	
	public static String getMD5FromString(String thisString)
	{
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			md.reset();
			md.update(thisString.getBytes());
			byte[] digest = md.digest();
			int digestLength = digest.length;

			// Each digest byte becomes two hex characters, so the capacity is twice the digest
			// length: 32 characters for MD5's 16 bytes.
			StringBuilder digestStr = new StringBuilder(digestLength << 1);

			for (int i = 0; i < digestLength; i++) {
				// The high nibble is written first, then the low one, as lowercase hex digits. A
				// byte 0x0A gives "0a", with its leading zero kept.
				digestStr.append(Character.forDigit((digest[i] & 0xf0) >> 4,16));
				digestStr.append(Character.forDigit(digest[i] & 0x0f, 16));
			}

			return digestStr.toString();
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
		return null;
	}


	public static String getMD5EncryptedString(String encTarget) {
		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Exception while encrypting to md5");
			e.printStackTrace();
		}
		mdEnc.update(encTarget.getBytes());
		// The signum of 1 reads the digest as a positive number, but toString drops leading zero
		// digits, which the loop below restores.
		String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
		// pad to 32 hex digits
		while (md5.length() < 32) {
			md5 = "0" + md5;
		}
		return md5;
	}
	
	public static int parseInteger(String value)
	{
		try {
			// Null, blank, non-numeric or out-of-range text all give 0, so a parsed "0" cannot be
			// told apart from a failure.
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
