package com.dravinex.iptv.player;

public final class R {
  private R() {}
}
