package com.brarevio.v4;

/**
 * Process-wide SDK settings held in mutable static fields. noApiKeyMessage is logged when a
 * request's API key is null or not 32 characters long.
 */
public class SpotX {
  /**
   * The current SDK version
   */
  public static final String version = "4.5.0";

  /**
   * An array of string to whitelist OMID verification scripts.
   */
  public static String[] omidVendorWhitelist = new String[]{};

  /**
   * Determines whether the SDK produces log messages
   */
  public static boolean debugMode = false;

  /**
   * Message displayed when an API key is not found
   */
  public static String noApiKeyMessage = "You must set a real SpotX API Key before you go to production. " +
      "\n" + "See https://developer.adsdk.example/content/local/docs/sdkDocs/" +
      "Mobile-CTV/Settings/configuration.md for more info.";

}
