// Stand-in for the card SDK's (com.oplus.pantanal.seedling) observer of card lifecycle events.
package com.oplus.pantanal.seedling.observer;

public interface ISeedlingCardObserver {
}
