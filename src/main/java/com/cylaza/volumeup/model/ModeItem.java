/*
 * Pairs a name with an icon value for a mode entry.
 */
package com.cylaza.volumeup.model;

public class ModeItem {
    private int icon;
    private String name;

    /**
     * Leaves icon at 0, so getIcon returns 0.
     */
    public ModeItem(String name) {
        this.name = name;
    }

    public ModeItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
