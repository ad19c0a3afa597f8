// Stand-in for the card SDK's (com.oplus.pantanal.seedling) callback with the answer to a card intent.
package com.oplus.pantanal.seedling.intent;

public interface IIntentResultCallBack {
    void onIntentResult(String action, int code, boolean result);

    default void onIntentResultCodeCallBack(String action, int code, int result) {
    }
}
