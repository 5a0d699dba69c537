/*
 * Stand-in for ics-openvpn (de.blinkt.openvpn), which no registry serves: the device's VPN, kept
 * plain. A profile is the parsed .ovpn with the fields the app reads and writes.
 */
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {
    public static final int TYPE_CERTIFICATES = 0;
    public static final int TYPE_PKCS12 = 1;
    public static final int TYPE_USERPASS = 3;
    public static final int TYPE_USERPASS_CERTIFICATES = 5;
    public static final int TYPE_USERPASS_PKCS12 = 6;

    public String mName;
    public String mUsername = "";
    public String mPassword = "";
    public int mAuthenticationType = TYPE_CERTIFICATES;
    public int mVersion = 0;
    /** First "remote" of the config: host, port, and whether it is UDP. */
    public String mServerName = "";
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    /** The .ovpn text the profile came from. */
    public String mConfig = "";
    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}
