// Stand-in for the card SDK's (com.oplus.pantanal.seedling) handle of one card shown by system UI.
package com.oplus.pantanal.seedling.bean;

public class SeedlingCard {
    private final String seedlingCardId;

    public SeedlingCard(String seedlingCardId) {
        this.seedlingCardId = seedlingCardId;
    }

    public String getSeedlingCardId() {
        return seedlingCardId;
    }
}
