// Stand-in for the card SDK's (com.oplus.pantanal.seedling) request to open or close a card.
package com.oplus.pantanal.seedling.bean;

import com.oplus.pantanal.seedling.update.SeedlingCardOptions;

import org.json.JSONObject;

public class SeedlingIntent {
    private final long requestTime;
    private final String action;
    private final SeedlingIntentFlagEnum flag;
    private final JSONObject data;
    private final SeedlingCardOptions options;

    public SeedlingIntent(long requestTime, String action, SeedlingIntentFlagEnum flag) {
        this(requestTime, action, flag, null, null);
    }

    public SeedlingIntent(long requestTime, String action, SeedlingIntentFlagEnum flag, JSONObject data, SeedlingCardOptions options) {
        this.requestTime = requestTime;
        this.action = action;
        this.flag = flag;
        this.data = data;
        this.options = options;
    }

    public String getAction() {
        return action;
    }
}
