/*
 * Stand-in for the store IPC service's binder interface (com.valralio): a type only.
 */
package com.valralio.iap.service;

public interface ServiceStub {
}
