package com.dravinex.iptv.ui.vpn;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.dravinex.iptv.domain.model.VpnServer;
import com.dravinex.iptv.openvpn.OpenVpnConnectionState;

import de.blinkt.openvpn.core.ConnectionStatus;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Content of one item in the VPN server list
public final class VpnServerItemContent extends Lambda<Unit>
        implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    final List<? extends VpnServer> $items;
    final OpenVpnConnectionState $connection;
    final Function1<? super VpnServer, Unit> $onConnect;
    final Function0<Unit> $onDisconnect;
    final Function1<? super VpnServer, Unit> $onExternalConnect;

    public VpnServerItemContent(List<? extends VpnServer> list, OpenVpnConnectionState openVpnConnectionState, Function0<Unit> function0, Function1<? super VpnServer, Unit> function1, Function1<? super VpnServer, Unit> function12) {
        super(4);
        this.$items = list;
        this.$connection = openVpnConnectionState;
        this.$onDisconnect = function0;
        this.$onConnect = function1;
        this.$onExternalConnect = function12;
    }

    @Override
    public Unit invoke(LazyItemScope lazyItemScope, Integer num, Composer composer, Integer num2) {
        invoke(lazyItemScope, num.intValue(), composer, num2.intValue());
        return Unit.INSTANCE;
    }

    /**
     * Draws the server card for index i. The index i must be valid for items.
     */
    public final void invoke(LazyItemScope lazyItemScope, int i, Composer composer, int i2) {
        int i3;
        ComposerKt.sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma");
        // If the caller has not already reported whether the scope changed, the composer is asked
        // and the answer is added to the flags.
        if ((i2 & 14) == 0) {
            i3 = (composer.changed(lazyItemScope) ? 4 : 2) | i2;
        } else {
            i3 = i2;
        }
        // The same check is made for the index.
        if ((i2 & 112) == 0) {
            i3 |= composer.changed(i) ? 32 : 16;
        }
        // When neither input changed and the composer allows skipping, the previous card is kept
        // and nothing is redrawn.
        if ((i3 & 731) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-632812321, i3, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)");
        }
        Object obj = this.$items.get(i);
        VpnServer vpnServer = (VpnServer) obj;
        composer.startReplaceableGroup(-1928571781);
        ComposerKt.sourceInformation(composer, "C*147@5391L18,143@5202L296:VpnScreen.kt#vzgo9g");
        // A card counts as connected only when the level is LEVEL_CONNECTED and the connected
        // profile name equals this server's name. Any other level or profile counts as not
        // connected.
        boolean z = this.$connection.getLevel() == ConnectionStatus.LEVEL_CONNECTED && Intrinsics.areEqual(this.$connection.getConnectedProfileName(), vpnServer.getServerName());
        composer.startReplaceableGroup(1046177611);
        ComposerKt.sourceInformation(composer, "CC(remember):VpnScreen.kt#9igjgp");
        // The disconnect handler is remembered and rebuilt only when onDisconnect changes. The
        // connect handlers are created fresh on every run.
        boolean changed = composer.changed(this.$onDisconnect);
        Function0<Unit> function0 = this.$onDisconnect;
        Object rememberedValue = composer.rememberedValue();
        if (changed || rememberedValue == Composer.Companion.getEmpty()) {
            rememberedValue = new DisconnectAction(function0);
            composer.updateRememberedValue(rememberedValue);
        }
        composer.endReplaceableGroup();
        VpnScreenKt.VpnServerCard(vpnServer, z, new ConnectServerAction(this.$onConnect, vpnServer), (Function0) rememberedValue, new ExternalConnectAction(this.$onExternalConnect, vpnServer), composer, 8);
        composer.endReplaceableGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
