/*
 * Holds a link's name, URL and enabled flag; only the URL has a setter, so the class's own methods
 * never change name or enabled.
 */
package com.eldevan.appunionlib.bean;

public class LinkEntry {
    // 链接显示的名字
    private String name;
    // 链接的URL地址
    private String url;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
