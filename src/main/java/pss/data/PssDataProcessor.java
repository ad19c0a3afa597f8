/*
 * Lazily created singleton that connects BaseDataProcessor's sample pipeline to
 * PssDataProcessorInner. prepareSources lists the accepted sample ids, and parseSample forwards
 * each sample along with its id. The inner processor is given the base class's dataByTime store at
 * construction, so both work on the same data.
 */
package pss.data;

import android.content.Context;

import java.util.List;

import sampling.process.BaseDataProcessor;

/**
 * Singleton that registers the sample ids handled by PssDataProcessorInner (type 101) and hands
 * each sample to it.
 */
public class PssDataProcessor extends BaseDataProcessor {
    /**
     * volatile is needed for the double-checked locking in getInstance, so no other thread can see
     * a half-built instance.
     */
    private static volatile PssDataProcessor instance;
    private final PssDataProcessorInner processor;

    private PssDataProcessor(Context context) {
        processor = new PssDataProcessorInner(context, dataByTime);
    }

    /**
     * The context from the first call is kept for the instance's whole life; contexts passed in
     * later calls are ignored.
     */
    public static PssDataProcessor getInstance(Context context) {
        if (instance == null) {
            synchronized (PssDataProcessor.class) {
                if (instance == null) {
                    instance = new PssDataProcessor(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected void parseSample(int sampleId, List info) {
        processor.processData(sampleId, info);
    }

    @Override
    protected void prepareSources() {
        // These ids must match the cases in PssDataProcessorInner.processData.
        sampleIds.add(1001);
        sampleIds.add(1002);
        sampleIds.add(1003);
        sampleIds.add(1004);
        sampleIds.add(1005);
        sampleIds.add(2001);
        sampleIds.add(2002);
        sampleIds.add(3001);
        sampleIds.add(4001);
        sampleIds.add(4002);
        sampleIds.add(4003);
        sampleIds.add(4004);
    }
}
