/* Stand-in for the OpenVpnApi of the ics-openvpn forks: starts a VPN from an inline .ovpn text. */
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import java.io.IOException;
import java.io.StringReader;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;

public class OpenVpnApi {
    public static void startVpn(Context context, String config, String name, String userName, String pw) throws RemoteException {
        ConfigParser parser = new ConfigParser();
        try {
            parser.parseConfig(new StringReader(config));
        } catch (IOException | ConfigParser.ConfigParseError e) {
            throw new RemoteException(e.getMessage());
        }
        VpnProfile profile = parser.convertProfile();
        profile.mName = name;
        if (userName != null && !userName.isEmpty()) profile.mUsername = userName;
        if (pw != null && !pw.isEmpty()) profile.mPassword = pw;
        ProfileManager.saveProfile(context, profile);
        VPNLaunchHelper.startOpenVpn(profile, context, "OpenVpnApi", true);
    }
}
