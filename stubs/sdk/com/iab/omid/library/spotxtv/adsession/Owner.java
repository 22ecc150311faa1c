// Stand-in for the OM SDK's event owner (not served here).
package com.iab.omid.library.spotxtv.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
