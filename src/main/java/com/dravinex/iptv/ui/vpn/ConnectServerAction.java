/*
 * Binds a server to the connect callback, giving a no-argument action that calls onConnect with
 * that server. invoke runs invoke_2 and then returns Unit.
 */
package com.dravinex.iptv.ui.vpn;

import com.dravinex.iptv.domain.model.VpnServer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class ConnectServerAction implements Function0<Unit> {
    final VpnServer $server;
    final Function1<? super VpnServer, Unit> $onConnect;

    ConnectServerAction(Function1<? super VpnServer, Unit> onConnect, VpnServer server) {
        this.$onConnect = onConnect;
        this.$server = server;
    }

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        this.$onConnect.invoke(this.$server);
    }
}
