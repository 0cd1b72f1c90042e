// Stand-in for the Facebook SDK's pending dialog call (com.facebook.internal.AppCall in
// facebook-common), under the obfuscated name the app's FacebookShare uses for a field type. The
// field is never set or read, so the type has no members.
package com.facebook.internal;

public final class af {

	private af() {
	}
}
