/*
 * Carries descriptive text for one record in eight private strings that are read through getters.
 * Six of them have setters, while license and origin can only be read here. Values are stored as
 * given, with null and empty strings accepted, and an unset field reads as null.
 */
package c.c.a.model;

public class RecordDetails {
    private String group;
    private String keyword;
    private String label;
    private String license;
    private String locale;
    private String origin;
    private String owner;
    private String summary;

    public String getSummary() {
        return this.summary;
    }

    public String getOrigin() {
        return this.origin;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getGroup() {
        return this.group;
    }

    public String getLicense() {
        return this.license;
    }

    public String getLabel() {
        return this.label;
    }

    public String getLocale() {
        return this.locale;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
