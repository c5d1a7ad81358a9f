package unnamed;

/**
 * Stand-in for the second name of the hidden-string table: hands on to _u6e8u6e6u6e4, so both
 * names give the same placeholder for an index.
 */
public final class StringTable {
	private StringTable() {}

	public static String get(int n) {
		return _u6e8u6e6u6e4._۟ۦۥ(n);
	}
}
