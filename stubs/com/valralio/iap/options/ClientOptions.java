/*
 * Stand-in for the store IPC client's options (com.valralio): passed through, never read.
 */
package com.valralio.iap.options;

public class ClientOptions {
}
