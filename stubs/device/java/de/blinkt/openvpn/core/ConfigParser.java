/*
 * Stand-in for ics-openvpn's .ovpn parser: reads the options the stand-in needs (remote, proto,
 * auth-user-pass, inline <cert>/<pkcs12>) and refuses a config without a remote.
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final StringBuilder text = new StringBuilder();
    private String remoteHost;
    private String remotePort = "1194";
    private String proto = "udp";
    private boolean userPass;
    private boolean certificate;

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            text.append(line).append('\n');
            String l = line.trim();
            if (l.isEmpty() || l.startsWith("#") || l.startsWith(";")) continue;
            String[] t = l.split("\\s+");
            switch (t[0]) {
                case "remote":
                    if (remoteHost == null && t.length > 1) {
                        remoteHost = t[1];
                        if (t.length > 2) remotePort = t[2];
                        if (t.length > 3) proto = t[3];
                    }
                    break;
                case "proto":
                    if (t.length > 1) proto = t[1];
                    break;
                case "auth-user-pass":
                    userPass = true;
                    break;
                case "<cert>":
                case "<pkcs12>":
                case "cert":
                    certificate = true;
                    break;
                default:
                    break;
            }
        }
        if (remoteHost == null) throw new ConfigParseError("No remote in the configuration");
    }

    public VpnProfile convertProfile() {
        // Named after the first remote host; ics-openvpn's parser names it "converted Profile".
        VpnProfile p = new VpnProfile(remoteHost);
        p.mServerName = remoteHost;
        p.mServerPort = remotePort;
        p.mUseUdp = proto.startsWith("udp");
        p.mConfig = text.toString();
        // A <pkcs12> counts as a certificate here, so the PKCS12 types are never set, unlike
        // ics-openvpn.
        p.mAuthenticationType = userPass
            ? (certificate ? VpnProfile.TYPE_USERPASS_CERTIFICATES : VpnProfile.TYPE_USERPASS)
            : VpnProfile.TYPE_CERTIFICATES;
        return p;
    }
}
