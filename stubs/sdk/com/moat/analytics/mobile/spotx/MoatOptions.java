// Stand-in for Moat's analytics options (not served here): the library sets none.
package com.moat.analytics.mobile.spotx;

public class MoatOptions {
}
