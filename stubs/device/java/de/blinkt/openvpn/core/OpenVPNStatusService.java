/* Stand-in for ics-openvpn's status service: its binder registers callbacks with VpnStatus. */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenVPNStatusService extends Service {
    private final IBinder binder = new IServiceStatus.Stub() {
        @Override
        public void registerStatusCallback(IStatusCallbacks callback) {
            VpnStatus.addStatusCallback(callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
