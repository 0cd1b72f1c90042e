/*
 * Holds one int list position and has no behaviour of its own.
 */
package com.vellario.android.famy.international;

class ItemTag {
	int position;
}
