/*
 * Plain data holder for one more-game entry, filled through setters after the no-argument
 * constructor and read by MoreGameAdapter for its text, icon, target link and tap behaviour.
 */
package com.cylaza.volumeup.activity.moregame;

public class MoreGameItem {
    /**
     * Can be set but is never read by any getter in this class.
     */
    private int id;
    private String title;
    private String iconUrl;
    private String targetUrl;
    private String installText;
    /**
     * In MoreGameAdapter, true makes a tap open targetUrl in the Play Store, while false only
     * shows installText as a toast.
     */
    private boolean available;

    public MoreGameItem(){

    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getInstallText() {
        return installText;
    }

    public void setInstallText(String installText) {
        this.installText = installText;
    }
}
