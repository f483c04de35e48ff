package common.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON to objects, over fastjson (which also matches capitalised names such as "TextDetections"
 * to bean properties).
 */
public class JsonUtil {

	public static <T> T fromJson(String json, Class<T> type) {
		return JSON.parseObject(json, type);
	}
}
