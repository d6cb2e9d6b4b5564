// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the type is used.
package com.google.android.gms.ads;

public class AdView {
}
