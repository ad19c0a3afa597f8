/*
 * Builds a JSON sample report by running one collection task per source id and waiting for them.
 * getReport clears the id list and lets the subclass refill it in prepareSources. It then runs
 * collectSample for each id on the shared executor, so parseSample runs off the caller's thread,
 * and waits up to two seconds. Finally it serialises whatever dataByTime holds and empties it.
 * Both collections are synchronized wrappers because the executor tasks and the caller can reach
 * them at the same time.
 */
package sampling.process;

import app.util.ExecutorUtil;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collect.SampleSource;

public abstract class BaseDataProcessor {
    /**
     * Filled by prepareSources; every element must be an Integer, since collectAll casts each one.
     */
    protected final List sampleIds = Collections.synchronizedList(new ArrayList());
    /**
     * Sorted by key, so report entries come out in ascending key order.
     */
    protected final SortedMap dataByTime = Collections.synchronizedSortedMap(new TreeMap());

    private JSONArray toJsonArray() {
        JSONArray sampleArray = new JSONArray();
        for (Object o : dataByTime.values()) {
            sampleArray.put(o);
        }
        return sampleArray;
    }

    private void submitCollect(int sampleId, CountDownLatch countDownLatch) {
        ExecutorUtil.getExecutor().execute(() -> collectSample(sampleId, countDownLatch));
    }

    private String buildJsonReport() {
        JSONObject sampleReport = new JSONObject();
        // Iterating a synchronized map requires holding its lock; holding it until the clear
        // also keeps every cleared sample in this report.
        synchronized (dataByTime) {
            JSONArray sampleArray = toJsonArray();
            try {
                sampleReport.put("sampleVersion", 1.0D);
                sampleReport.put("timeStamp", System.currentTimeMillis());
                sampleReport.put("sampleResult", sampleArray);
            } catch (JSONException e) {
                LogUtil.error("BaseDataProcessor", "JSONException" + e.getMessage());
            } finally {
                dataByTime.clear();
            }
        }
        return sampleReport.toString();
    }

    private void collectSample(final int sampleId, final CountDownLatch countDownLatch) {
        List apiEvents = SampleSource.getSamples(sampleId);
        parseSample(sampleId, apiEvents);
        countDownLatch.countDown();
    }

    private void collectAll() {
        sampleIds.clear();
        prepareSources();
        // The count is fixed at the number of ids present now and each collectSample counts down
        // once; with no ids the wait returns at once.
        CountDownLatch countDownLatch = new CountDownLatch(sampleIds.size());
        // Iterating a synchronized list requires holding its lock.
        synchronized (sampleIds) {
            for (Object sourceId : sampleIds) {
                submitCollect(((Integer) sourceId).intValue(), countDownLatch);
            }
        }
        awaitLatch(countDownLatch);
    }

    private void awaitLatch(CountDownLatch latch) {
        try {
            // The boolean result is ignored, so after two seconds the report is built from
            // whatever has arrived by then.
            latch.await(2L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.errorWithTrack("BaseDataProcessor", "countDownLatch error," + e.getMessage());
        }
    }

    public String getReport() {
        collectAll();
        return buildJsonReport();
    }

    protected abstract void parseSample(int sampleId, List samples);

    protected abstract void prepareSources();
}
