// Stand-in for the Brightcove player's component marker (not served here).
package com.brightcove.player.event;

public interface Component {
}
