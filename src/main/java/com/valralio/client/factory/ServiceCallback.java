/*
 * Callbacks a ServiceClient uses to report how binding ended, whether denied, timed out,
 * disconnected or connected with a service stub.
 */
package com.valralio.client.factory;

import com.valralio.connection.ConnectionInfo;
import com.valralio.iap.service.ServiceStub;

public interface ServiceCallback {

    void onPermissionRequired();

    void onNotAllowed();

    void onTryBindTimeout();

    void onDisconnected();

    void onConnected(ServiceStub service, ConnectionInfo connectionInfo);
}
