/*
 * Holds one sampleResult array given at construction; handle only logs its element count through
 * LogUtil.debug and leaves the contents untouched.
 */
package collect;

import app.util.LogUtil;

import org.json.JSONArray;

/**
 * Receives the sampleResult array of a type 101 report once it is built.
 */
public class SampleResultHandler {
    private final JSONArray sampleResult;

    public SampleResultHandler(JSONArray sampleResult) {
        this.sampleResult = sampleResult;
    }

    public void handle() {
        LogUtil.debug("SampleResultHandler", "sample result count: " + sampleResult.length());
    }
}
