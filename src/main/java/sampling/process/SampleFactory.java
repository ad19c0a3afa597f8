/*
 * Chooses a data processor by numeric type through a builder and returns its report. Type 101
 * selects the PssDataProcessor instance. Type 102 selects the SecurePayProcessor instance and also
 * gives it the builder's interval as its last timestamp. getSample asks the processor for its JSON
 * report; for the Pss kind only, it also hands the sampleResult array to SampleResultHandler. The
 * report is then returned unchanged.
 */
package sampling.process;

import android.content.Context;

import app.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import pss.data.PssDataProcessor;
import securepay.SecurePayProcessor;

import collect.SampleResultHandler;

public class SampleFactory {
    private final int type;
    private final Context context;
    private final long interval;
    /**
     * Null unless type is 101 or 102, so getSample relies on one of those types.
     */
    private BaseDataProcessor processor;

    private SampleFactory(Builder builder) {
        this.type = builder.type;
        this.interval = builder.interval;
        this.context = builder.context;
        initProcessor();
    }

    private void initProcessor() {
        switch (type) {
            case 101:
                processor = PssDataProcessor.getInstance(context);
                break;
            case 102:
                processor = SecurePayProcessor.getInstance(context);
                ((SecurePayProcessor) processor).setLastTimestamp(interval);
                break;
            default:
                break;
        }
    }

    public String getSample() {
        String report = processor.getReport();
        // Parse or handler errors are only logged; the caller still receives the report string.
        try {
            if (processor instanceof PssDataProcessor) {
                JSONObject json = new JSONObject(report);
                JSONArray sample = json.getJSONArray("sampleResult");
                SampleResultHandler res = new SampleResultHandler(sample);
                res.handle();
            }
        } catch (Exception e) {
            LogUtil.errorWithTrack("SampleFactory", "getSample error: " + e.getMessage());
        }
        return report;
    }

    public static class Builder {
        private final int type;
        private final Context context;
        /**
         * Stays 0 when setInterval is not called; only the type 102 processor reads it.
         */
        private long interval;

        public Builder(Context context, int type) {
            this.type = type;
            this.context = context;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public SampleFactory build() {
            return new SampleFactory(this);
        }
    }
}
