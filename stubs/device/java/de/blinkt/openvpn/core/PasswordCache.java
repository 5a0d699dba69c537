/* Stand-in for ics-openvpn's in-memory password cache. */
package de.blinkt.openvpn.core;

import java.util.HashMap;
import java.util.Map;

public class PasswordCache {
    public static final int AUTHPASSWORD = 3;

    private static final Map<String, String> passwords = new HashMap<>();

    /**
     * Stores only; ics-openvpn's cache also returns passwords.
     */
    public static synchronized void setCachedPassword(String uuid, int type, String password) {
        passwords.put(uuid + ":" + type, password);
    }
}
