package com.dravinex.iptv.data.repository

import android.content.ContextWrapper
import android.content.res.Resources
import android.util.Base64
import com.dravinex.iptv.appContext
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.data.remote.XtreamCodesApiFactory
import com.dravinex.iptv.domain.usecase.GetVpnServersUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DATA_DIR
import standin.PanelServer
import standin.StandIns
import java.io.File

/** Where the VPN server list comes from, in the order the app tries. */
@RunWith(RobolectricTestRunner::class)
class VpnRepositoryImplTest {
    @Before fun startStandIns() = StandIns.start()

    private fun servers(context: android.content.Context = appContext) = runBlocking {
        GetVpnServersUseCase(VpnRepositoryImpl(XtreamCodesApiFactory(), UserPreferences(context), context))()
    }

    /** A device whose app ships no .ovpn assets. */
    private val noAssets = object : ContextWrapper(appContext) {
        // The system's assets contain none of the app's files, so the bundled-config step finds
        // nothing.
        override fun getAssets() = Resources.getSystem().assets
    }

    @Test fun thePanelsCertificatesComeFirstAndAreSaved() {
        val list = servers().getOrThrow()
        assertEquals(listOf("Panel TCP", "Panel UDP"), list.map { it.serverName })
        val tcp = File(DATA_DIR, "vpn_black_tcp.ovpn").readText()
        // ovpnFile holds the Base64 of the panel file's text, the same text saved in filesDir.
        assertEquals(tcp, String(Base64.decode(list[0].ovpnFile, Base64.DEFAULT)))
        assertEquals(tcp, File(appContext.filesDir, "cert_dravinex_tcp.ovpn").readText())
    }

    @Test fun withoutCertificatesTheBundledConfigsServe() {
        PanelServer.data.remove("certs")
        val list = servers().getOrThrow()
        assertEquals(listOf("Embedded TCP", "Embedded UDP"), list.map { it.serverName })
        // The second entry is the UDP config, so its decoded text must contain "proto udp".
        assertEquals(true, String(Base64.decode(list[1].ovpnFile, Base64.DEFAULT)).contains("proto udp"))
    }

    @Test fun thenTheSignedListWithItsCredentials() {
        PanelServer.data.remove("certs")
        val list = servers(noAssets).getOrThrow()
        assertEquals(listOf("Italia TCP", "Italia UDP"), list.map { it.serverName })
        assertEquals("vpnuser", list[0].username)
        assertEquals("vpnpass", list[0].password)
    }

    @Test fun aListWhoseSignatureDoesNotMatchIsRejected() {
        PanelServer.data.remove("certs")
        // A different salt makes the signature check fail, and the result is a failure rather than
        // an exception.
        PanelServer.data.addProperty("response_salt", "another salt")
        assertEquals("Risposta pannello non valida", servers(noAssets).exceptionOrNull()?.message)
    }
}
