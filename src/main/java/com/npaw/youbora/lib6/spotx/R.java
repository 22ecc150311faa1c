package com.npaw.youbora.lib6.spotx;

public final class R {
  private R() {}
}
