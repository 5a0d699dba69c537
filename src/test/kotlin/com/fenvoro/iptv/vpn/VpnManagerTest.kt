/*
 * Robolectric tests for VpnManager: a connection with the chosen protocol, a reconnect after the
 * tunnel drops without being asked, and a disconnect that stays down. init sets up the backend
 * before each test. tunnelDown then takes the tunnel down both through VpnManager and directly
 * through the service binder, because OpenVPNService keeps the current tunnel in static fields,
 * and a tunnel left up would carry over into the next test. ProfileManager keeps profiles for the
 * whole process in insertion order, so last() is the newest saved profile.
 */
package com.fenvoro.iptv.vpn

import android.app.Application
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import com.dravinex.iptv.connectFenvoroVpn
import com.dravinex.iptv.deliverStartedServices
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The other version's VPN on the ics-openvpn stand-in: connect, reconnect after a drop, disconnect. */
@RunWith(RobolectricTestRunner::class)
class VpnManagerTest {
    @Before fun init() {
        VpnManager.initBackend(appContext)
    }

    @After fun tunnelDown() {
        VpnManager.disconnect(appContext)
        // asInterface(null) gives a Stub that calls OpenVPNService.stopTunnel, which clears the
        // static tunnel even after a disconnect.
        IOpenVPNServiceInternal.Stub.asInterface(null).stopVPN(false)
    }

    @Test fun itConnectsWithTheBundledConfigOfTheChosenProtocol() {
        VpnManager.selectedProtocol = "tcp"
        assertTrue(connectFenvoroVpn().isSuccess)
        assertTrue(VpnManager.isConnected())
        assertEquals("SampleVpn-TCP", ProfileManager.getInstance(appContext).profiles.last().mName)
        assertTrue(ProfileManager.getInstance(appContext).profiles.last().mConfig.contains("proto tcp"))
        // Mode 0 is Context.MODE_PRIVATE.
        assertEquals("tcp", appContext.getSharedPreferences("fenvoro", 0).getString("vpn_protocol", null))
    }

    @Test fun aDroppedTunnelIsReconnected() {
        VpnManager.selectedProtocol = "udp"
        assertTrue(connectFenvoroVpn().isSuccess)
        // the device's tunnel drops
        IOpenVPNServiceInternal.Stub.asInterface(null).stopVPN(false)
        awaitMain { !VpnManager.isConnected() }
        awaitMain(20_000) { VpnManager.isConnected() }
        // The reconnect must keep the protocol chosen before the drop.
        assertTrue(ProfileManager.getInstance(appContext).profiles.last().mConfig.contains("proto udp"))
    }

    @Test fun disconnectStopsTheTunnelForGood() {
        assertTrue(connectFenvoroVpn().isSuccess)
        VpnManager.disconnect(appContext)
        assertFalse(VpnManager.isConnected())
        // peekNextStartedService leaves the intent queued, so the next line can still deliver it.
        assertEquals(OpenVPNService.DISCONNECT_VPN, shadowOf(appContext as Application).peekNextStartedService().action)
        deliverStartedServices()
        Thread.sleep(4_000)
        // Four real seconds and a trivially true wait on the main looper give any delayed
        // reconnect the chance to run before the final check.
        awaitMain(500) { true }
        assertFalse(VpnManager.isConnected())
    }
}
