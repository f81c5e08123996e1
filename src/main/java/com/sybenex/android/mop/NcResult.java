package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;

/**
 * MOP API Callback 결과 객체 입니다.
 *
 */
public class NcResult {
	private static final String TAG = NcResult.class.getSimpleName();
	
	private NcJSONObject mData;
	private NcJSONObject mError;

	public NcResult(NcJSONObject data, NcJSONObject error) {
		mData = data;
		mError = error;
	}

	/**
	 * Builds the output object: data goes under "data" when present, the error under "error", and
	 * "result" is true exactly when there is no error.
	 */
	private NcJSONObject getJson() {
		NcJSONObject res = new NcJSONObject();

		// NcJSONObject 도 JSONObject 를 상속 받으므로 배열의 has 가 성공함.
		if(mData != null) {
			// An array result arrives wrapped under KEY_ARRAY. It is unwrapped so that "data"
			// holds the JSONArray itself.
			if(mData.has(NcJSONObject.KEY_ARRAY)) {
				res.put("data", mData.optJSONArray(NcJSONObject.KEY_ARRAY));
			}
			else {
				// 일반 Object
				res.put("data", mData);
			}
		}


		if(mError != null){
			res.put("error", mError);
			res.put("result", false);
		}
		else{
			res.put("result", true);
		}

		return res;
	}
	
	/**
	 * 해당 결과의 JSON 값을 String으로 반환합니다.
	 * 
	 * @param name 함께 내보낼 이름
	 * @param value 함께 내보낼 값
	 * @return JSON String
	 */
	public String toJsonStringAdditional(String name, Object value) {
		NcJSONObject result = getJson();

		// name is put last, so a name of "data", "error" or "result" replaces the value built
		// above.
		result.put(name, value);

		return result.toString();
	}
	
	/**
	 * API 성공 시 반환된 데이터를 NcJSONObject 형태로 반환합니다.
	 * 
	 * @return NcJSONObject
	 */
	public NcJSONObject getData() {
		return mData;
	}
	
	/**
	 * error 객체의 error 코드와 http status 값을 이용해 표시 가능한 에러 메시지로 변경합니다
	 *
	 * @return 에러 문구
	 */
	public String getDisplayError() {
		// Call this only when hasError() is true, because mError is dereferenced without a null
		// check. Missing keys read as 0 through optInt.
		return NcError.getDisplayError(mError.optInt("error"), mError.optInt("http_status"));
	}
	
	/**
	 * API 성공, 실패 여부에 따라 error 내용을 NcJSONObject 형태로 반환합니다.
	 * 성공 시 null을 반환합니다.
	 *
	 * @return 에러 객체
	 */
	public NcJSONObject getError() {
	    return mError;
    }
	
	/**
	 * 에러가 났는지 알려줍니다.
	 * 
	 * @return 에러가 있으면 true, 에러가 없으면 false
	 */
	public boolean hasError() {
		return mError != null;
	}

	/**
	 * API 호출이 성공했는지 실패했는지 알려줍니다.
	 *
	 * @return 성공 여부. 즉 에러가 없으면 true
     */
	public boolean isSucceed() {
		return mError == null;
	}

	/**
	 * 데이터를 설정합니다.
	 * 
	 * @param data 값
	 */
	public void setData(NcJSONObject data) {
		mData = data;
	}
	
	/**
	 * 에러 값을 설정합니다.
	 * 
	 * @param error 값
	 */
	public void setError(NcJSONObject error) {
		mError = error;
	}

	/**
	 * 해당 결과의 JSON 값을 String으로 반환합니다.
	 * 
	 * @return JSON String
	 */
	public  String toJsonString() {
		return getJson().toString();
	}
}
