/*
 * Holds one card's display data in five public strings, each also reachable through a plain getter
 * and setter, so callers may read or write either way. Nothing is checked or defaulted, and any
 * field stays null until it is set.
 */
package c.c.a.model;

public class CardInfo {
    public String name;
    public String thumbUrl;
    public String caption;
    public String subtitle;
    public String url;

    public String getName() {
        return this.name;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getCaption() {
        return this.caption;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getUrl() {
        return this.url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
