/*
 * Binds one server to the external-connect callback, giving a no-argument action that passes that
 * server when invoked. It works like ConnectServerAction but calls $onExternalConnect. invoke_2
 * makes the call and invoke returns Unit.
 */
package com.dravinex.iptv.ui.vpn;

import com.dravinex.iptv.domain.model.VpnServer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class ExternalConnectAction implements Function0<Unit> {
    final VpnServer $server;
    final Function1<? super VpnServer, Unit> $onExternalConnect;

    ExternalConnectAction(Function1<? super VpnServer, Unit> onExternalConnect, VpnServer server) {
        this.$onExternalConnect = onExternalConnect;
        this.$server = server;
    }

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        this.$onExternalConnect.invoke(this.$server);
    }
}
