/*
 * Stand-in for the store IPC client's connection details (com.valralio): a type only.
 */
package com.valralio.connection;

public class ConnectionInfo {
}
