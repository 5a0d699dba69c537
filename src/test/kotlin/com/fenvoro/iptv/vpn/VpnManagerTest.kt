package com.fenvoro.iptv.vpn

import android.app.Application
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        IOpenVPNServiceInternal.Stub.asInterface(null).stopVPN(false)
    }

    /** connect waits for the tunnel's broadcast, which the main looper delivers. */
    private fun connect(): Result<Unit> {
        var result: Result<Unit>? = null
        Thread { result = runBlocking { VpnManager.connect(appContext) } }.start()
        awaitMain(25_000) { result != null }
        return result!!
    }

    @Test fun itConnectsWithTheBundledConfigOfTheChosenProtocol() {
        VpnManager.selectedProtocol = "tcp"
        assertTrue(connect().isSuccess)
        assertTrue(VpnManager.isConnected())
        assertEquals("SampleVpn-TCP", ProfileManager.getInstance(appContext).profiles.last().mName)
        assertTrue(ProfileManager.getInstance(appContext).profiles.last().mConfig.contains("proto tcp"))
        assertEquals("tcp", appContext.getSharedPreferences("fenvoro", 0).getString("vpn_protocol", null))
    }

    @Test fun aDroppedTunnelIsReconnected() {
        VpnManager.selectedProtocol = "udp"
        assertTrue(connect().isSuccess)
        // the device's tunnel drops
        IOpenVPNServiceInternal.Stub.asInterface(null).stopVPN(false)
        awaitMain { !VpnManager.isConnected() }
        awaitMain(20_000) { VpnManager.isConnected() }
        assertTrue(ProfileManager.getInstance(appContext).profiles.last().mConfig.contains("proto udp"))
    }

    @Test fun disconnectStopsTheTunnelForGood() {
        assertTrue(connect().isSuccess)
        VpnManager.disconnect(appContext)
        assertFalse(VpnManager.isConnected())
        val stop = shadowOf(appContext as Application).nextStartedService
        assertEquals(OpenVPNService.DISCONNECT_VPN, stop.action)
        Robolectric.buildService(OpenVPNService::class.java, stop).create().startCommand(0, 1)
        Thread.sleep(4_000)
        awaitMain(500) { true }
        assertFalse(VpnManager.isConnected())
    }
}
