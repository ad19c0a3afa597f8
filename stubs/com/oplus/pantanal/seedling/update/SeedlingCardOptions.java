// Stand-in for the card SDK's (com.oplus.pantanal.seedling) display options of a card.
package com.oplus.pantanal.seedling.update;

public class SeedlingCardOptions {
    private String pageId;
    private boolean requestHideStatusBar;
    private boolean milestone;
    private int grade;
    private int remindType;

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setRequestHideStatusBar(boolean requestHideStatusBar) {
        this.requestHideStatusBar = requestHideStatusBar;
    }

    public void setMilestone(boolean milestone) {
        this.milestone = milestone;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }
}
