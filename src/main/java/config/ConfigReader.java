/*
 * A lazily built process-wide singleton holding one context; getSampleResult builds a report per
 * call through SampleFactory.Builder, and updateCaller only logs the caller.
 */
package config;

import android.content.Context;

import app.util.LogUtil;

import sampling.process.SampleFactory;

/**
 * Entry point of the sample SDK: builds the report of one sample type (101 or 102) through
 * SampleFactory.
 */
public class ConfigReader {
    private static final String TAG = "ConfigReader";
    private static volatile ConfigReader instance;
    private final Context context;

    private ConfigReader(Context context) {
        this.context = context;
    }

    public static ConfigReader getInstance(Context context) {
        // Double-checked locking on a volatile field: only the first caller's context is kept, and
        // contexts passed later are ignored.
        if (instance == null) {
            synchronized (ConfigReader.class) {
                if (instance == null) {
                    instance = new ConfigReader(context);
                }
            }
        }
        return instance;
    }

    /**
     * The report JSON of the given type, with events newer than since (ms).
     */
    public String getSampleResult(int type, long since) {
        // A new builder for each call, with since passed on as the interval.
        return new SampleFactory.Builder(context, type).setInterval(since).build().getSample();
    }

    public void updateCaller(String caller) {
        LogUtil.debug(TAG, "sample caller: " + caller);
    }
}
