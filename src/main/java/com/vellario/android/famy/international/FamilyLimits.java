/*
 * Plain holder for family and member size limits taken from AppConfig2 server defaults, plus three
 * counters and a status code that all start at zero.
 */
package com.vellario.android.famy.international;

class FamilyLimits {
    int familySize = AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;
    int memberSize = AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;
    int pendingCount = 0;
    int acceptedCount= 0;
    int rejectedCount = 0;
    int statusCode = 0;
}
