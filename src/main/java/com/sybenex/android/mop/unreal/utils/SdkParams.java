/*
 * Wraps a JSON request string and reads typed values out of its "Params" object, keeping the "_ti"
 * object separately as metadata. The constructor parses once, and every getter then reads the
 * shared _params object, so the getters can be called in any order. Most collection getters return
 * null when the key is missing or holds JSON null. getBundle, getLongMap and getStringMap also
 * return null for an empty object. Most scalar getters defer to org.json, so a missing or mistyped
 * key throws JSONException, while getString, getDouble and optDouble fall back to null or NaN for
 * a missing key.
 */
package com.sybenex.android.mop.unreal.utils;

import android.os.Bundle;

import com.sybenex.android.mop.MetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkParams {
	/**
	 * Never null after construction: a missing or non-object "Params" becomes an empty object.
	 */
	private JSONObject _params;
	/**
	 * May be null when "_ti" is absent or not an object; getMetaData passes it to
	 * MetaData.fromJson as is.
	 */
	private JSONObject _metadata;
	
	/**
	 * Throws JSONException if params is not valid JSON object text.
	 */
	public SdkParams(String params) throws JSONException {
		JSONObject jsonObject = new JSONObject(params);
		_params = jsonObject.optJSONObject("Params");
		if ( _params == null ) _params = new JSONObject();
		_metadata = jsonObject.optJSONObject("_ti");
	}
	
	public Bundle getBundle(String key) throws JSONException {
		// The isNull check comes before getJSONObject, so a missing or null key does not throw; a
		// present value that is not an object still throws JSONException.
		JSONObject subObject = _params.isNull(key) ? null : _params.getJSONObject(key);
		
		if (_params.isNull(key) || subObject.length() == 0) {
			return null;
		}
		
		JSONArray tempArray;
		Double tempDouble;
		String tempString;
		Bundle bundle = new Bundle();
		Iterator<String> it = subObject.keys();
		while(it.hasNext()) {
			String k = it.next();
			
			// Each value is probed three ways, and the order of the branches below decides its
			// type: optJSONArray is null for non-arrays, and optDouble gives NaN for values that
			// are not numbers.
			tempArray = subObject.optJSONArray(k);
			tempDouble = subObject.optDouble(k);
			tempString = subObject.optString(k);
			
			// An empty array becomes an empty string array, since it has no first element to take
			// a type from.
			if ( tempArray != null && tempArray.length() <= 0 ) {
				bundle.putStringArray(k, new String[]{});
			} else if ( tempArray != null && !Double.isNaN(tempArray.optDouble(0)) ) {
				double[] array = new double[tempArray.length()];
				for ( int i = 0; i < tempArray.length(); i++ ) array[i] = tempArray.optDouble(i);
				bundle.putDoubleArray(k, array);
			} else if ( tempArray != null && tempArray.optString(0) != null ) {
				String[] array = new String[tempArray.length()];
				for ( int i = 0; i < tempArray.length(); i++ ) array[i] = tempArray.optString(i);
				bundle.putStringArray(k, array);
			} else if ( !tempDouble.isNaN() ) {
				bundle.putDouble(k, tempDouble.doubleValue());
			} else if ( tempString != null ) {
				bundle.putString(k, tempString);
			} else {
				throw new JSONException("Unable to transform json to bundle " + key);
			}
		}
		
		return bundle;
	}
	
	public List<Integer> getIntegerList(String key) throws JSONException {
		if (_params.isNull(key)) {
			return null;
		}
		
		// Throws JSONException if the value exists but is not an array.
		JSONArray jsonArray = _params.getJSONArray(key);
		
		List<Integer> integerList = new ArrayList<Integer>();
		
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			// optInt yields 0 for elements that cannot be read as an int, so [1, "x"] gives [1,
			// 0].
			Integer value = jsonArray.optInt(i);
			if (value != null) {
				integerList.add(value);
			}
		}
		
		return integerList;
	}
	
	public Map<String, Long> getLongMap(String key) throws JSONException {
		JSONObject subObject = _params.isNull(key) ? null : _params.getJSONObject(key);
		
		if (_params.isNull(key) || subObject.length() == 0) {
			return null;
		}
		
		Map<String, Long> map = new HashMap<String, Long>();
		
		for (Iterator<String> keySetIterator = subObject.keys(); keySetIterator.hasNext();) {
			String k = keySetIterator.next();
			// Keys that hold JSON null map to a null Long; other values go through getLong, which
			// throws JSONException when they are not numeric.
			Long v = null;
			if (!subObject.isNull(k)) {
				v = subObject.getLong(k);
			}
			map.put(k, v);
		}
		return map;
	}
	
	public String[] getStringArray(String key) throws JSONException {
		if (_params.isNull(key)) {
			return null;
		}
		
		JSONArray jsonArray = _params.getJSONArray(key);
		
		// Each element is copied with optString, so non-string elements appear in their string
		// form.
		String[] stringArray = new String[jsonArray.length()];
		
		for (int i = 0; i < jsonArray.length(); i++) {
			stringArray[i] = jsonArray.optString(i);
			
			String value = jsonArray.optString(i);
			if (value != null) {
				stringArray[i] = value;
			}
		}
		
		return stringArray;
	}
	
	public Map<String, String> getStringMap(String key) throws JSONException {
		JSONObject subObject = _params.isNull(key) ? null : _params.getJSONObject(key);
		
		if (_params.isNull(key) || subObject.length() == 0) {
			return null;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		
		for (Iterator<String> keySetIterator = subObject.keys(); keySetIterator.hasNext();) {
			String k = keySetIterator.next();
			String v = subObject.getString(k);
			// A JSON null value is replaced with null after it is read, so the map keeps the key
			// with a null value.
			if (subObject.isNull(k)) {
				v = null;
			}
			map.put(k, v);
		}
		return map;
	}
	
	public List<String> toJsonStringList(String key) throws JSONException {
		if (_params.isNull(key)) {
			return null;
		}
		
		JSONArray jsonArray = _params.getJSONArray(key);
		
		List<String> stringList = new ArrayList<String>();
		
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			// Elements keep their JSON text form, so a nested object is added as its serialized
			// string.
			String value = jsonArray.optString(i);
			if (value != null) {
				stringList.add(value);
			}
		}
		
		return stringList;		
	}
	
	/**
	 * True even when the key is present with a JSON null value, unlike isNull.
	 */
	public boolean HasKey(String key) throws JSONException {
		return _params.has(key);
	}
	
	public boolean getBoolean(String key) throws JSONException {
		return _params.getBoolean(key);
	}
	
	public String getCallbackId() throws JSONException {
	    // The callback id travels inside Params under "_callbackId"; the result is null when it is
	    // missing.
	    return getString("_callbackId");
	}
	
	public double getDouble(String key) throws JSONException {
		// Returns NaN instead of throwing when the key is missing or not numeric.
		return _params.optDouble(key);
	}
	
	public int getInt(String key) throws JSONException {
		return _params.getInt(key);
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		return _params.getJSONArray(key);
	}
	
	public JSONObject getJSONObject(String key) throws JSONException {
		return _params.getJSONObject(key);
	}
	
	public JSONObject getJsonObject(String key) throws JSONException {
		return _params.getJSONObject(key);
	}
	
	public long getLong(String key) throws JSONException {
		return _params.getLong(key);
	}
	
	public MetaData getMetaData() {
		return MetaData.fromJson(_metadata);
	}
	
	/**
	 * Null for a missing or null key; a present value of the wrong type makes getJSONArray throw.
	 */
	public List<Object> getObjectList(String key) throws JSONException {
		return _params.isNull(key) ? null : com.sybenex.android.mop.Utils.transformJsonArrayToList(_params.getJSONArray(key));
	}
	
	public Map<String, Object> getObjectMap(String key) throws JSONException {
		// Null for a missing or null key; a present value that is not an object makes
		// getJSONObject throw.
		return _params.isNull(key) ? null : JsonUtils.toMap(_params.getJSONObject(key));
	}
	
	public String getString(String key) throws JSONException {
		return _params.isNull(key) ? null : _params.getString(key);
	}
	
	public List<String> getStringList(String key) throws JSONException {
		// Uses optJSONArray, so a missing or non-array value reaches JsonUtils as null instead of
		// throwing here.
		return JsonUtils.toJsonStringList(_params.optJSONArray(key));
	}
	
	public boolean isNull(String key) throws JSONException {
		return _params.isNull(key);
	}
	
	public Double optDouble(String key) throws JSONException {
		// Null for a missing or JSON null key; getDouble throws for values that cannot be read as
		// numbers.
		return _params.isNull(key) ? null : _params.getDouble(key);
	}
	
	public JSONArray optJSONArray(String key) throws JSONException {
		return _params.optJSONArray(key);
	}
}
