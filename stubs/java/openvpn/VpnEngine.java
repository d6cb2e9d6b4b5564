// Stand-in for the VPN engine (the OpenVPN client and its tunnel, a device-level host that cannot
// run here): it keeps the profile it is started with and opens no tunnel.
package openvpn;

public class VpnEngine {
    private static String profile;

    public static void start(String ovpnProfile) {
        profile = ovpnProfile;
    }

    public static void stop() {
        profile = null;
    }

    public static boolean isConnected() {
        return profile != null;
    }

    /** The running profile, or null. */
    public static String profile() {
        return profile;
    }
}
