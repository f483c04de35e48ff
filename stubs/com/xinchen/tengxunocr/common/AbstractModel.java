// Stand-in for the Tencent Cloud SDK's AbstractModel (repackaged as com.xinchen.tengxunocr, not
// served): request and response models to and from JSON, with the API's capitalised names
// (fastjson, driven by each model's @JSONField names).
package com.xinchen.tengxunocr.common;

import com.alibaba.fastjson.JSON;

public abstract class AbstractModel {
	public static <T> T fromJsonString(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}

	public static String toJsonString(AbstractModel model) {
		return JSON.toJSONString(model);
	}
}
