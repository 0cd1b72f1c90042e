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
}
