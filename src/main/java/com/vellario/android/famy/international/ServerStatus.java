package com.vellario.android.famy.international;

/**
 * Defaults mean the server is treated as available until status says otherwise; type names the
 * state ("OFFLINE", "EMERGENCY", "REGULAR", ...), and fromTime and toTime of 0 mark no window.
 */
class ServerStatus 
{
	boolean available = true;
	String type = "";
	String message = "";
	long fromTime = 0;
	long toTime = 0;
	String link = "";
}
