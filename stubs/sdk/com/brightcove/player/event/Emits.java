// Stand-in for the Brightcove player's @Emits annotation (not served here).
package com.brightcove.player.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Emits {
    String[] events();
}
