package unnamed;

/**
 * Stand-in for the hidden-string table, which the first commit does not hold. It returns a
 * placeholder per index, "hidden" + n, and never the hidden value itself.
 */
public final class _u6e8u6e6u6e4 {
	private _u6e8u6e6u6e4() {}

	public static String _۟ۦۥ(int n) {
		return "hidden" + n;
	}
}
