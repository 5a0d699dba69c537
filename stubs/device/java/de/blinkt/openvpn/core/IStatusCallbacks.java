/* Stand-in for ics-openvpn's AIDL status callbacks; in one process the binder is the object itself. */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;

public interface IStatusCallbacks {
    void newLogItem(LogItem item) throws RemoteException;

    void updateStateString(String state, String msg, int resid, ConnectionStatus level, Intent intent) throws RemoteException;

    void updateByteCount(long inBytes, long outBytes) throws RemoteException;

    void connectedVPN(String uuid) throws RemoteException;

    void notifyProfileVersionChanged(String uuid, int version) throws RemoteException;

    abstract class Stub extends Binder implements IStatusCallbacks {
        public Stub() {
        }
    }
}
