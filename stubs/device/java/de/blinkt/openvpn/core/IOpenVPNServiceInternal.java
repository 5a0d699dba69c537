/* Stand-in for ics-openvpn's AIDL control of the running tunnel. */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal {
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        /** The stand-in runs in the app's process: any binder controls the same tunnel. */
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            if (binder instanceof IOpenVPNServiceInternal) return (IOpenVPNServiceInternal) binder;
            return new Stub() {
                @Override
                public boolean stopVPN(boolean replaceConnection) {
                    return OpenVPNService.stopTunnel();
                }
            };
        }
    }
}
