// Stand-in for the card SDK's (com.oplus.pantanal.seedling) report of a card that could not be created.
package com.oplus.pantanal.seedling.bean;

public class CardCreateErrorBean {
    private final int errorCode;

    public CardCreateErrorBean(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
