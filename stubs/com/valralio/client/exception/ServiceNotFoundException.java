/*
 * Stand-in for the store IPC client's error when the store's service is absent (com.valralio).
 */
package com.valralio.client.exception;

public class ServiceNotFoundException extends Exception {

	public ServiceNotFoundException(String message) {
		super(message);
	}
}
