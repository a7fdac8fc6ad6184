// Stand-in for the host app's network types: what NetworkUtil.getNetworkType() answers.
package tcs;

public enum NetworkType {
    WIFI,
    MOBILE,
    NONE
}
