/*
 * Builds dotted and indexed property paths such as a[2].b[0].c, splits the last segment back into
 * its field name and index, and hands out sequential string ids from one shared counter.
 */
package nga.servlet;

public class NameUtil {
	private NameUtil() {
		
	}
	
	public static String name(String name) {
		return name;
	}
	
	public static String name(String name, int index) {
		return name + "[" + index + "]";
	}
	
	public static String name(String name, String child) {
		return name + "." + child;
	}
	
	public static String name(String name, int index, String child) {
		return name + "[" + index + "]." + child;
	}
	
	public static String name(String name, String child, int index) {
		return name + "." + child + "[" + index + "]";
	}
	
	public static String name(String name, int index, String child, int cindex) {
		return name + "[" + index + "]." + child + "[" + cindex + "]";
	}
	
	public static String name(String name, int index, String child, int cindex, String gchild) {
		return name + "[" + index + "]." + child + "[" + cindex + "]." + gchild;
	}
	
	/**
	 * Everything before the last dot, so "a[1].b" gives "a[1]". A name with no dot gives null.
	 */
	public static String getContainerName(String name) {
		int p = name.lastIndexOf('.');
		if (p > -1) {
			return name.substring(0, p);
		} else {
			return null;
		}
	}
	
	/**
	 * Takes the text after the last dot up to the next bracket, so "a[1].b[3]" gives "b". Without
	 * a dot it cuts at the last bracket, so "a[1]" gives "a".
	 */
	public static String getFieldName(String name) {
		String fname = null;
		int lp = name.lastIndexOf('.');
		if (lp > -1) {
			int rp = name.indexOf('[', lp);
			if (rp > -1) {
				fname = name.substring(lp + 1, rp);
			} else {
				fname = name.substring(lp + 1);
			}
		} else {
			int rp = name.lastIndexOf('[');
			if (rp > -1) {
				fname = name.substring(0, rp);
			} else {
				fname = name;
			}
		}
		return fname;
	}
	
	/**
	 * Parses the number in the first bracket after the last dot: "a[1].b[3]" gives 3, "a[1]" gives
	 * 1, and "a[1].b" gives -1. Non-numeric content or a missing closing bracket throws a runtime
	 * exception.
	 */
	public static int getIndex(String name) {
		int lp = name.lastIndexOf('.');
		if (lp > -1) {
			int rp = name.indexOf('[', lp + 1);
			if (rp == -1) {
				return -1;
			} else {
				return Integer.parseInt(name.substring(rp + 1, name.indexOf(']', rp + 1)));
			}
		} else {
			int rp = name.indexOf('[');
			if (rp == -1) {
				return -1;
			} else {
				return Integer.parseInt(name.substring(rp + 1, name.indexOf(']', rp + 1)));
			}
		}
	}
	
	private static long idCounter = 0;
	
	/**
	 * Synchronized so concurrent callers get different values. The counter wraps to 0 on reaching
	 * Long.MAX_VALUE, so that value itself is never returned.
	 */
	public static synchronized String getId() {
		if (idCounter == Long.MAX_VALUE) {
			idCounter = 0;
		}
		return String.valueOf(idCounter ++);
	}
}
