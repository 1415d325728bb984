// Stand-in for the system UI "seedling" SDK's display options of a live card
// (com.oplus.pantanal.seedling.update.SeedlingCardOptions).
package com.oplus.pantanal.seedling.update;

import com.oplus.pantanal.seedling.bean.SeedlingHostEnum;

import java.util.Map;

public class SeedlingCardOptions {
    private boolean milestone;
    private boolean requestShowPanel;
    private Map<SeedlingHostEnum, Boolean> lockScreenShowHostMap;
    private int grade;

    public SeedlingCardOptions() {
    }

    /** A milestone update is one the user should notice. */
    public boolean isMilestone() {
        return milestone;
    }

    public void setMilestone(boolean milestone) {
        this.milestone = milestone;
    }

    /** Whether the card asks to open its panel. */
    public boolean isRequestShowPanel() {
        return requestShowPanel;
    }

    public void setRequestShowPanel(boolean requestShowPanel) {
        this.requestShowPanel = requestShowPanel;
    }

    /** For each host, whether the card shows there on the lock screen. */
    public Map<SeedlingHostEnum, Boolean> getLockScreenShowHostMap() {
        return lockScreenShowHostMap;
    }

    public void setLockScreenShowHostMap(Map<SeedlingHostEnum, Boolean> lockScreenShowHostMap) {
        this.lockScreenShowHostMap = lockScreenShowHostMap;
    }

    /** The card's priority grade. */
    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }
}
