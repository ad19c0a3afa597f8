/*
 * Builds a JSON summary of a DataInfo holding its id, name and type, plus an optional result
 * string.
 */
package app.util;

import org.json.JSONObject;

import data.DataInfo;

/**
 * JsonUtil
 */
public abstract class JsonUtil {
    /**
     * buildSampleJson
     *
     * @param dataInfo sample info
     * @param result   sampleResult
     * @return json info
     */
    public static JSONObject buildSampleJson(DataInfo dataInfo, String result) {
        JSONObject json = new JSONObject();

        // A null dataInfo yields an empty object, not null.
        if (null != dataInfo) {
            try {
                json.put("dataId", dataInfo.getDataId());
                json.put("name", dataInfo.getName());
                json.put("dataType", dataInfo.getDataType());
                /* 有result字段的表示解析过，如果原json中有result字段会被替换 */
                if (result != null) {
                    json.put("result", result);
                }
            } catch (Exception e) {
                // If a put fails, the fields added before it stay in the returned object and the
                // error is only logged.
                LogUtil.error("JsonUtil", "getSampleInfoByJSONObject" + e.getMessage());
            }
        }

        return json;
    }
}
