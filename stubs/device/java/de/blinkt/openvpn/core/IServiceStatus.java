/* Stand-in for ics-openvpn's AIDL status service: registers callbacks with VpnStatus. */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IServiceStatus {
    void registerStatusCallback(IStatusCallbacks callback) throws RemoteException;

    abstract class Stub extends Binder implements IServiceStatus {
        /** The stand-in runs in the app's process: any binder reaches the same VpnStatus. */
        public static IServiceStatus asInterface(IBinder binder) {
            if (binder instanceof IServiceStatus) return (IServiceStatus) binder;
            return new Stub() {
                @Override
                public void registerStatusCallback(IStatusCallbacks callback) {
                    VpnStatus.addStatusCallback(callback);
                }
            };
        }
    }
}
