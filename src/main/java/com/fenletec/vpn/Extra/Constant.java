/*
 * Holds the privacy policy page address as a shared static string.
 */
package com.fenletec.vpn.Extra;

public class Constant {
    public static String PRIVACY_POLICY = "https://www.your-privacy-policy.com/";
}
