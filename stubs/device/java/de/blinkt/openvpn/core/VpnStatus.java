/*
 * Stand-in for ics-openvpn: the tunnel's state and byte counts, handed to the in-process listeners
 * and to the callbacks registered through the status service.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static final List<IStatusCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private static long lastIn;
    private static long lastOut;

    public static void addStateListener(StateListener listener) {
        // A new listener hears nothing until the next change; ics-openvpn's VpnStatus replays the
        // last state to it at once.
        if (!stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        // No last byte count is replayed either, unlike ics-openvpn.
        if (!byteCountListeners.contains(listener)) byteCountListeners.add(listener);
    }

    static void addStatusCallback(IStatusCallbacks callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    static void updateStateString(String state, String msg, ConnectionStatus level) {
        for (StateListener l : stateListeners) l.updateState(state, msg, 0, level, null);
        for (IStatusCallbacks c : callbacks) {
            try {
                c.updateStateString(state, msg, 0, level, null);
            } catch (RemoteException ignored) {
            }
        }
    }

    static void setConnectedVPN(String uuid) {
        for (StateListener l : stateListeners) l.setConnectedVPN(uuid);
        for (IStatusCallbacks c : callbacks) {
            try {
                c.connectedVPN(uuid);
            } catch (RemoteException ignored) {
            }
        }
    }

    static void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener l : byteCountListeners) l.updateByteCount(in, out, diffIn, diffOut);
        for (IStatusCallbacks c : callbacks) {
            try {
                c.updateByteCount(in, out);
            } catch (RemoteException ignored) {
            }
        }
    }
}
