// Stand-in for the card SDK's (com.oplus.pantanal.seedling) flag of a card intent: open or close the card.
package com.oplus.pantanal.seedling.bean;

public enum SeedlingIntentFlagEnum {
    START, END
}
