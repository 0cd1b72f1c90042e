package com.vellario.android.famy.international;

/**
 * Defaults mean the server is treated as enabled until status says otherwise; startTime and
 * endTime of 0 mark no window.
 */
class ServerStatus 
{
	boolean enabled = true;
	String message = "";
	long startTime = 0;
	long endTime = 0;
	String link = "";
}
