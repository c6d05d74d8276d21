/*
 * Base for setting parts stored as strings; dirty marks unsaved changes, and serialize clears it.
 */
package com.dalvelix.express.common.settings;

public class BaseSetting {
    protected boolean dirty = false;

    public void load(String value) {}

    public String serialize() {
        dirty = false;
        return null;
    }

    public boolean isDirty() {
        return dirty;
    }
}
