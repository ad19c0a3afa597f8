/*
 * Registers seven risk sample ids with the base sampling processor and forwards each parsed sample
 * to an InnerDataProcessor that writes into the inherited dataByTime map.
 */
package securepay;

import android.content.Context;

import java.util.List;

import sampling.process.BaseDataProcessor;

public class SecurePayProcessor extends BaseDataProcessor {
    private static volatile SecurePayProcessor instance;
    private final Context context;
    private final InnerDataProcessor processor;

    // Only events newer than this timestamp are reported.
    private long lastTimestamp = 0;

    private SecurePayProcessor(Context context) {
        this.context = context;
        processor = new InnerDataProcessor(dataByTime);
    }

    /**
     * Double-checked locking on the volatile field creates one instance; the Context from the
     * first call is kept and later ones are ignored.
     */
    public static SecurePayProcessor getInstance(Context context) {
        if (instance == null) {
            synchronized (SecurePayProcessor.class) {
                if (instance == null) {
                    instance = new SecurePayProcessor(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected void parseSample(int sampleId, List info) {
        // Copied on every sample, so a new value from setLastTimestamp applies from the next
        // sample on.
        processor.setLastTimestamp(lastTimestamp);
        processor.processData(sampleId, info);
    }

    @Override
    protected void prepareSources() {
        // These ids match the cases in InnerDataProcessor.processData; an id without a case there
        // is only logged.
        sampleIds.add(1001);
        sampleIds.add(1002);
        sampleIds.add(1003);
        sampleIds.add(2001);
        sampleIds.add(2002);
        sampleIds.add(4001);
        sampleIds.add(4002);
    }

    public void setLastTimestamp(long timestamp) {
        this.lastTimestamp = timestamp;
    }
}
