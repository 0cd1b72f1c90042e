/*
 * Stand-in for the store IPC client's caller check (com.valralio), which UidSignatureValidator
 * implements.
 */
package com.valralio.signature;

public interface CallerValidator {

	boolean isValid(int uid);
}
