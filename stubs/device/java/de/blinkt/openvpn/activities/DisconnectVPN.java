/* Stand-in for ics-openvpn's disconnect activity: stops the tunnel and closes. */
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;

public class DisconnectVPN extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Stops at once; ics-openvpn first asks in a dialog.
            IOpenVPNServiceInternal.Stub.asInterface(null).stopVPN(false);
        } catch (android.os.RemoteException ignored) {
        }
        finish();
    }
}
