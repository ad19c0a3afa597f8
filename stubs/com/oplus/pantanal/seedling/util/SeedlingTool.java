// Stand-in for the card SDK's (com.oplus.pantanal.seedling) entry point to system UI's fluid cards.
package com.oplus.pantanal.seedling.util;

import android.content.Context;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.bean.SeedlingIntent;
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds what a test sets (support, shown cards) and records what the app sends.
 */
public final class SeedlingTool {
    private static boolean supportNordeVia = false;
    private static final Map<String, List<SeedlingCard>> SEEDLING_CARD_MAP = new HashMap<>();
    public static final List<SeedlingIntent> SENT_INTENTS = new ArrayList<>();
    public static final List<JSONObject> UPDATED_DATA = new ArrayList<>();

    private SeedlingTool() {
    }

    public static void setSupportNordeVia(boolean supported) {
        supportNordeVia = supported;
    }

    public static void isSupportNordeVia(Context context, Function1<? super Boolean, Unit> callback) {
        callback.invoke(supportNordeVia);
    }

    public static void sendSeedling(Context context, SeedlingIntent intent) {
        SENT_INTENTS.add(intent);
    }

    public static void sendSeedling(Context context, SeedlingIntent intent, IIntentResultCallBack callBack) {
        SENT_INTENTS.add(intent);
        callBack.onIntentResult(intent.getAction(), 0, true);
    }

    public static void updateData(SeedlingCard card, JSONObject data, SeedlingCardOptions options) {
        UPDATED_DATA.add(data);
    }

    public static Map<String, List<SeedlingCard>> getSeedlingCardMap() {
        return SEEDLING_CARD_MAP;
    }
}
