// Stand-in: an outside library that no registry serves.
package com.aoad.common.tools;

public class XLog {
	public static void v(String msg) {
		android.util.Log.v("XLog", msg);
	}
}
