/*
 * Renders one entry of a lazy VPN server list. It picks the server at the given index, works out
 * whether that server is the one currently connected, and hands it to VpnServerCard with three
 * click actions. The disconnect action is remembered across recompositions, while the connect and
 * external-connect actions are built anew on each pass. The Integer overload unboxes its arguments
 * and calls the int overload.
 */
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

    public VpnServerItemContent(List<? extends VpnServer> items, OpenVpnConnectionState connection, Function0<Unit> onDisconnect, Function1<? super VpnServer, Unit> onConnect, Function1<? super VpnServer, Unit> onExternalConnect) {
        super(4);
        this.$items = items;
        this.$connection = connection;
        this.$onDisconnect = onDisconnect;
        this.$onConnect = onConnect;
        this.$onExternalConnect = onExternalConnect;
    }

    @Override
    public Unit invoke(LazyItemScope lazyItemScope, Integer index, Composer composer, Integer changed) {
        invoke(lazyItemScope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    /**
     * Draws the server card at index. The index must be valid for items.
     */
    public final void invoke(LazyItemScope lazyItemScope, int index, Composer composer, int changed) {
        int dirty;
        ComposerKt.sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma");
        // When the caller's changed bits under mask 14 are clear, the composer is asked whether
        // the scope changed, adding 4 if it did or 2 if not.
        if ((changed & 14) == 0) {
            dirty = (composer.changed(lazyItemScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Does the same for the index under mask 112, adding 32 if it changed or 16 if not.
        if ((changed & 112) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // With changed 128 and neither the scope nor the index changed, dirty is 128|2|16 = 146,
        // so the body is skipped when the composer allows it. If the index changed, dirty is 162
        // and the card is drawn again.
        if ((dirty & 731) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)");
        }
        VpnServer vpnServer = this.$items.get(index);
        composer.startReplaceableGroup(-1928571781);
        ComposerKt.sourceInformation(composer, "C*147@5391L18,143@5202L296:VpnScreen.kt#vzgo9g");
        // A server counts as connected only when the level is LEVEL_CONNECTED and the connected
        // profile name equals this server's name, compared null-safely.
        boolean isConnected = this.$connection.getLevel() == ConnectionStatus.LEVEL_CONNECTED && Intrinsics.areEqual(this.$connection.getConnectedProfileName(), vpnServer.getServerName());
        composer.startReplaceableGroup(1046177611);
        ComposerKt.sourceInformation(composer, "CC(remember):VpnScreen.kt#9igjgp");
        boolean disconnectChanged = composer.changed(this.$onDisconnect);
        Object rememberedValue = composer.rememberedValue();
        // The stored DisconnectAction is reused unless onDisconnect changed or nothing has been
        // stored yet.
        if (disconnectChanged || rememberedValue == Composer.Companion.getEmpty()) {
            rememberedValue = new DisconnectAction(this.$onDisconnect);
            composer.updateRememberedValue(rememberedValue);
        }
        // Each started group must be closed in reverse order before the function returns.
        composer.endReplaceableGroup();
        VpnScreenKt.VpnServerCard(vpnServer, isConnected, new ConnectServerAction(this.$onConnect, vpnServer), (Function0) rememberedValue, new ExternalConnectAction(this.$onExternalConnect, vpnServer), composer, 8);
        composer.endReplaceableGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
