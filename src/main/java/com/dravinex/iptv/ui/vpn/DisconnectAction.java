/*
 * Adapts a disconnect callback into a no-argument action. invoke delegates to invoke_2, which
 * calls onDisconnect, and then returns Unit.
 */
package com.dravinex.iptv.ui.vpn;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class DisconnectAction implements Function0<Unit> {
    final Function0<Unit> $onDisconnect;

    DisconnectAction(Function0<Unit> onDisconnect) {
        this.$onDisconnect = onDisconnect;
    }

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        this.$onDisconnect.invoke();
    }
}
