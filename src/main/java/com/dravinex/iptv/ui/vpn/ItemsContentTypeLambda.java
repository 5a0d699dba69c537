package com.dravinex.iptv.ui.vpn;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps a list index to the content type of the item at that index. An index outside items throws
 * from List.get.
 */
public final class ItemsContentTypeLambda extends Lambda<Object> implements Function1<Integer, Object> {
    final Function1 $contentType;
    final List $items;

    public ItemsContentTypeLambda(Function1 function1, List list) {
        super(1);
        this.$contentType = function1;
        this.$items = list;
    }

    public final Object invoke(int i) {
        return this.$contentType.invoke(this.$items.get(i));
    }

    @Override
    public Object invoke(Integer num) {
        return invoke(num.intValue());
    }
}
