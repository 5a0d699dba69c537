/*
 * Maps a list index to the key of the item at that index by applying key to items.get(index). An
 * index outside the list makes get throw.
 */
package com.dravinex.iptv.ui.vpn;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ItemsKeyLambda extends Lambda<Object> implements Function1<Integer, Object> {
    final Function1 $key;
    final List $items;

    public ItemsKeyLambda(Function1 key, List items) {
        super(1);
        this.$key = key;
        this.$items = items;
    }

    public final Object invoke(int index) {
        return this.$key.invoke(this.$items.get(index));
    }

    @Override
    public Object invoke(Integer index) {
        return invoke(index.intValue());
    }
}
