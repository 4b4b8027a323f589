/*
 * Wraps one adapter row as a type code plus a payload: a TemporaryHeaderItem for headers or a
 * TemporaryFormModel for forms. Callers must check getType before calling getItem or
 * getHeaderValue, because the wrong getter throws a ClassCastException.
 */
package com.solbedor.Scenes.home.tabitem.temporary.adapter;

import com.solbedor.Scenes.home.tabitem.temporary.models.TemporaryFormModel;

public class TemporaryListItem {
    private int type;
    private Object payload;

    private TemporaryListItem(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public static TemporaryListItem createHeader(String title) {
        return new TemporaryListItem(TYPE_HEADER, new TemporaryHeaderItem(title));
    }

    public static TemporaryListItem createItem(TemporaryFormModel model) {
        return new TemporaryListItem(TYPE_ITEM, model);
    }

    public TemporaryFormModel getItem() {
        return (TemporaryFormModel)payload;
    }

    public TemporaryHeaderItem getHeaderValue() {
        return (TemporaryHeaderItem)payload;
    }

    public int getType() {
        return type;
    }

    /**
     * These values must stay in step with the adapter's own type constants.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;
}
