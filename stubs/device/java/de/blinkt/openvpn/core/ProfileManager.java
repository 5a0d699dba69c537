/* Stand-in for ics-openvpn's profile store: profiles are kept for the life of the process. */
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    public synchronized Collection<VpnProfile> getProfiles() {
        return new java.util.ArrayList<>(profiles.values());
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public static void saveProfile(Context context, VpnProfile profile) {
        profile.mVersion++;
        getInstance(context).addProfile(profile);
    }

    /**
     * Empty here; ics-openvpn's saveProfileList writes the profile list to SharedPreferences.
     */
    public void saveProfileList(Context context) {
    }
}
