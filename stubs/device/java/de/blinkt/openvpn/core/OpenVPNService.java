/*
 * Stand-in for ics-openvpn's VPN service: no tunnel is built. Starting a profile reports
 * LEVEL_START, then (on the main looper) the connected profile and LEVEL_CONNECTED; while up, the
 * device's traffic since the start is reported as the tunnel's bytes, since all of it would cross
 * the tunnel. Stopping reports LEVEL_NOTCONNECTED. Each state also goes out as the forks' local
 * broadcast "connectionState" with its name in "state".
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {
    public static final String DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN";

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static VpnProfile current;
    private static Context appContext;
    private static long rxStart;
    private static long txStart;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (current == null) return;
            VpnStatus.updateByteCount(traffic(true) - rxStart, traffic(false) - txStart);
            main.postDelayed(this, 1000);
        }
    };

    private static long traffic(boolean rx) {
        long v = rx ? TrafficStats.getTotalRxBytes() : TrafficStats.getTotalTxBytes();
        return Math.max(v, 0);
    }

    private static void announce(String state, String message, ConnectionStatus level) {
        VpnStatus.updateStateString(state, message, level);
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("connectionState").putExtra("state", state));
        }
    }

    static void startTunnel(Context context, VpnProfile profile) {
        if (current != null) stopTunnel();
        appContext = context.getApplicationContext();
        current = profile;
        announce("WAIT", "Avvio di " + profile.mName, ConnectionStatus.LEVEL_START);
        main.post(() -> {
            if (current != profile) return;
            rxStart = traffic(true);
            txStart = traffic(false);
            VpnStatus.setConnectedVPN(profile.getUUIDString());
            announce("CONNECTED", "Connesso a " + profile.mName, ConnectionStatus.LEVEL_CONNECTED);
            VpnStatus.updateByteCount(0, 0);
            main.postDelayed(tick, 1000);
        });
    }

    /** Returns whether a tunnel was up. */
    static boolean stopTunnel() {
        boolean wasUp = current != null;
        current = null;
        main.removeCallbacks(tick);
        announce("NOPROCESS", "Disconnesso", ConnectionStatus.LEVEL_NOTCONNECTED);
        return wasUp;
    }

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return stopTunnel();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DISCONNECT_VPN.equals(intent.getAction())) {
            stopTunnel();
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
