// Stand-in for the MoPub ad SDK (an ad service, not rebuilt here).
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { DEBUG }
}
