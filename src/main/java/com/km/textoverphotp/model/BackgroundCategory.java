/*
 * Holds one background category: the base URL shared by its group, a title, and thumbnail and
 * content-JSON names that callers append to the base, plus a tag and a thumbnail resource id.
 */
package com.km.textoverphotp.model;

public class BackgroundCategory {
    private String base;
    private String title;
    private String thumbName;
    private String jsonName;
    private String tag;
    /**
     * Stays 0 until setThumbResId is called.
     */
    private int thumbResId;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbName() {
        return thumbName;
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    public String getJsonName() {
        return jsonName;
    }

    public void setJsonName(String jsonName) {
        this.jsonName = jsonName;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public void setThumbResId(int thumbResId) {
        this.thumbResId = thumbResId;
    }

    /**
     * Tag and thumbResId are not included in this string.
     */
    @Override
    public String toString() {
        return "BackgroundCategory{" +
                "base='" + base + '\'' +
                ", title='" + title + '\'' +
                ", thumbName='" + thumbName + '\'' +
                ", jsonName='" + jsonName + '\'' +
                '}';
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
