/* Stand-in for ics-openvpn's launcher: starts the stand-in tunnel for a saved profile. */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile profile, Context context, String startReason, boolean replaceRunningVpn) {
        ProfileManager.getInstance(context).addProfile(profile);
        OpenVPNService.startTunnel(context, profile);
    }
}
