// Stand-in for the host app's display helper: its dip2px is DensityUtil's.
package tcs;

public class DisplayUtil extends DensityUtil {
}
