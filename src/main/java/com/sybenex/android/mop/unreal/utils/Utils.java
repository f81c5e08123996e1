/*
 * Static helpers for the SDK bridge: parsing an ISO 8601 timestamp into a Calendar, turning map
 * values into strings, calling a private method on a freshly built instance by reflection, and
 * three builders that wrap event data in small JSON strings. The helpers share no state beyond the
 * log tag. Each JSON builder writes null inputs as empty strings and falls back to "{}" if
 * building fails.
 */
package com.sybenex.android.mop.unreal.utils;

import com.sybenex.android.mop.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
    public static Calendar convertISO8601ToCalender(String timeStamp) throws JSONException {
    	Calendar calendar = GregorianCalendar.getInstance();
		
    	// A trailing Z becomes an explicit +00:00, so both forms share the offset layout handled
    	// below.
    	String s = timeStamp.replace("Z", "+00:00");
    	
    	try
		{
			// This assumes no fractional seconds: the date and time fill indexes 0 to 18 and the
			// sign and offset hours fill 19 to 21, so index 22 is the offset colon. Removing it
			// gives the +hhmm form that the Z pattern letter parses. Inputs shorter than 23
			// characters surface as JSONException.
			s = s.substring(0, 22) + s.substring(23);  // to get rid of the ":"
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new JSONException("ISO8601 Index Out Of Bounds Exception");
		}
    	
    	try
		{
	    	// The parsed instant is set on a Calendar from getInstance, which uses the default
	    	// time zone.
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	    	
			Date date = sdf.parse(s);
			calendar.setTime(date);
			return calendar;
		}
		catch (ParseException e)
		{
			throw new JSONException("SimpleDateFormat Parse Exception");
		}
    }
	
	public static Map<String, String> convertObjectMapToStringMap(Map<String, Object> objectMap) {
		if (objectMap == null) {
			return null;
		}
		Map<String, String> stringMap = new HashMap<String, String>();
		
		Set<String> keySet = objectMap.keySet();
		for (String k : keySet) {
			// Each value is converted with toString, so the resulting map loses all type
			// information.
			stringMap.put(k, objectMap.get(k).toString());
		}
		
		return stringMap;
	}
	
	public static void invokePrivateMethod(Class c, String methodName, Class[] typeArg, Object... arg) {
	    try {
	    	// Needs a declared no-argument constructor; a new instance is built for every call and
	    	// then discarded.
	    	Constructor con = c.getDeclaredConstructor();
	    	con.setAccessible(true);
	    	Object object = con.newInstance();
	        Method privateMethod = object.getClass().getDeclaredMethod(methodName, typeArg);
	        privateMethod.setAccessible(true);
	        privateMethod.invoke(object, arg);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	public static String toCampaignEventJsonString(String name, String values) {
		String jsonString;
		try {
			JSONObject jsonObject = new JSONObject();
			// Null name or values are written as empty strings, so both keys are always present.
			jsonObject.put("event", name == null ? "" : name);
			jsonObject.put("values", values == null ? "" : values);
			
			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			// If a put fails, the message is logged and an empty JSON object string is returned.
			jsonString = "{}";
			LogUtils.d(TAG, e.getMessage());
		}
		
		return jsonString;
	}
	
	public static String toPurchaseRepeatedlyEventJsonString(int apiDomain, String jsonData) {
		String jsonString;
		try {
			JSONObject jsonObject = new JSONObject();
			// apiDomain is stored as a JSON number and jsonData as a plain string value, not as
			// nested JSON.
			jsonObject.put("apiDomain", apiDomain);
			jsonObject.put("jsonData", jsonData == null ? "" : jsonData);
			
			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			jsonString = "{}";
			LogUtils.d(TAG, e.getMessage());
		}
		
		return jsonString;
	}
	
	public static String toWebViewEventJsonString(String name, String values) {
		String jsonString;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("event", name == null ? "" : name);
			jsonObject.put("values", values == null ? "" : values);
			
			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			jsonString = "{}";
			LogUtils.d(TAG, e.getMessage());
		}
		
		return jsonString;
	}
	
}
