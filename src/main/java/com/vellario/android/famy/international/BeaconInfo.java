package com.vellario.android.famy.international;

/**
 * One beacon reading: identifiers plus signal strength.
 */
class BeaconInfo
{
    int     type            = 0;

    String  uuid            = "";

    int     majorValue      = 0;

    int     minorValue      = 0;

    int	    signalStrength  = 0;

    // A gate of three beacons: its id and name, and the beacons at the entry, centre and exit.
    int     id              = 0;

    String  name            = "";

    int     inBeaconId      = 0;

    int     centerBeaconId  = 0;

    int     outBeaconId     = 0;
}
