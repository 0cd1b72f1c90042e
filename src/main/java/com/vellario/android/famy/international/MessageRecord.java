/*
 * Holds one record's fields as a plain mutable object with package access; it has no methods, so
 * callers set and read fields directly.
 */
package com.vellario.android.famy.international;

class MessageRecord {
    int groupSn;
    int usn;
    int tusn;
    int type;
    int action;
    String status;
    int priority;
    int count;
    int alertVolume;
    String message;
    String attachName;
    String address;
    String provider;
    long regDate;
    long logDate;

    boolean isRead;
    boolean isDeleted;

    boolean flagA = false;
    boolean flagB = false;

    /**
     * Text fields start empty, not null.
     */
    String textA = "";
    String textB = "";
    String textC = "";
    String textD = "";
    String textE = "";
    String textF = "";
}
