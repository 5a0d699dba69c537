package com.dravinex.iptv.vpn;

/**
 * Empty R class for the vpn module.
 */
public final class R {
    private R() {}
}
