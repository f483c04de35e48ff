package lib.json.parser;

import com.alibaba.fastjson.JSON;

/**
 * JSON to objects, over fastjson.
 */
public class JsonUtil {

	public static <T> T fromJson(String json, Class<T> type) {
		// fastjson throws its JSONException on malformed input.
		return JSON.parseObject(json, type);
	}
}
