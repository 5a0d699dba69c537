/*
 * Turns a per-item content-type function into a per-index one for a lazy list. The index picks the
 * element from items, and contentType is applied to it.
 */
package com.dravinex.iptv.ui.vpn;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ItemsContentTypeLambda extends Lambda<Object> implements Function1<Integer, Object> {
    final Function1 $contentType;
    final List $items;

    public ItemsContentTypeLambda(Function1 contentType, List items) {
        super(1);
        this.$contentType = contentType;
        this.$items = items;
    }

    public final Object invoke(int index) {
        return this.$contentType.invoke(this.$items.get(index));
    }

    @Override
    public Object invoke(Integer index) {
        // Unboxes the index, so a null Integer throws here.
        return invoke(index.intValue());
    }
}
