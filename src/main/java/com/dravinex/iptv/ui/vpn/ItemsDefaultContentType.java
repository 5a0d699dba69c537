package com.dravinex.iptv.ui.vpn;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Default content type of the server list items: always null
public final class ItemsDefaultContentType extends Lambda<Void> implements Function1<Object, Void> {
    public static final ItemsDefaultContentType INSTANCE = new ItemsDefaultContentType();

    public ItemsDefaultContentType() {
        super(1);
    }

    @Override
    public final Void invoke(Object item) {
        // The item is ignored, so every item gets the same null content type.
        return null;
    }
}
