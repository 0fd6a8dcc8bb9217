/*
 * Pairs a UnionAppView with a selected flag; the view starts null and the flag false until their
 * setters are called.
 */
package com.eldevan.appunionlib.bean;

import com.eldevan.appunionlib.views.app.UnionAppView;

/**
 * 一个可被选中的App View
 */
public class SelectableAppView {
    private UnionAppView appView;
    private boolean selected;

    public UnionAppView getAppView() {
        return appView;
    }

    public void setAppView(UnionAppView appView) {
        this.appView = appView;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
