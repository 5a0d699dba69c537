package com.dravinex.iptv.ui.vpn;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps a list index to the key of the item at that index. The index must lie within items.
 */
public final class ItemsKeyLambda extends Lambda<Object> implements Function1<Integer, Object> {
    final Function1 $key;
    final List $items;

    public ItemsKeyLambda(Function1 function1, List list) {
        super(1);
        this.$key = function1;
        this.$items = list;
    }

    public final Object invoke(int i) {
        return this.$key.invoke(this.$items.get(i));
    }

    @Override
    public Object invoke(Integer num) {
        return invoke(num.intValue());
    }
}
