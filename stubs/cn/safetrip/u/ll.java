// Stand-in for the cn.safetrip coordinate helper: BD-09 <-> GCJ-02 with the published formulas, E6 ints {lat, lon}.
package cn.safetrip.u;

public class ll {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** BD-09 -> GCJ-02 */
	public static int[] d(int latE6, int lonE6) {
		double x = lonE6 / 1E6 - 0.0065, y = latE6 / 1E6 - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new int[] { (int) Math.round(z * Math.sin(theta) * 1E6),
				(int) Math.round(z * Math.cos(theta) * 1E6) };
	}

	/** GCJ-02 -> BD-09 */
	public static int[] e(int latE6, int lonE6) {
		double x = lonE6 / 1E6, y = latE6 / 1E6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new int[] { (int) Math.round((z * Math.sin(theta) + 0.006) * 1E6),
				(int) Math.round((z * Math.cos(theta) + 0.0065) * 1E6) };
	}
}
