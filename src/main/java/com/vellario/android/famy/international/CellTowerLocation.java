package com.vellario.android.famy.international;

/**
 * The position the server keeps for one cell tower (cell id, area code, country and network
 * code), with its type, weight and the times it was registered and last seen.
 */
class CellTowerLocation {
	/**
	 * A tower is known by the four codes together; the same cell id can come back under another
	 * area or network.
	 */
	int cellId;
	int cellLac;
	int cellMcc;
	int cellMnc;
	int cellType;
	int weight;
	double latitude;
	double longitude;
	long regDate;
	long lastDate;
}
