// Stand-in for the host app's screen helper: its dipToPx is DensityUtil's.
package tcs;

public class ScreenUtil extends DensityUtil {
}
