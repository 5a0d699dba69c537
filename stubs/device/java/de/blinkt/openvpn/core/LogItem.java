/* Stand-in for ics-openvpn: a log line of the tunnel; the stand-in writes none. */
package de.blinkt.openvpn.core;

public class LogItem {
}
