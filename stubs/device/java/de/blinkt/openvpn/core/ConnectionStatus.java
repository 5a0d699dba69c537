/* Stand-in for ics-openvpn: the tunnel levels the app tells apart. */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED,
    LEVEL_START
}
