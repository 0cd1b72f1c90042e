// Stand-in for Google Play services' object wrapper (ObjectWrapper in play-services-basement),
// under the name maps/h.java uses: zzz wraps an object to hand it across to a delegate, zzx takes
// it out again.
package com.google.android.gms.dynamic;

public final class m {
	private final Object a;

	private m(Object object) {
		this.a = object;
	}

	public static m zzz(Object object) {
		return new m(object);
	}

	public static Object zzx(m wrapper) {
		return wrapper.a;
	}
}
