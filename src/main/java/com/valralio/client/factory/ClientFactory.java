/*
 * Picks which store service a ServiceClient will bind to: the FreePass client or the regular IAP
 * client, both given the same context, package name and options.
 */
package com.valralio.client.factory;

import android.content.Context;

import com.valralio.iap.options.ClientOptions;
import com.valralio.client.ServiceClient;

public final class ClientFactory {

    public static ServiceClient newInstance(boolean usefpServiceClient, Context context,
                                            String packageName, ClientOptions options) {
        // True selects FreePassService; any other case falls back to IapService.
        if (usefpServiceClient) {
            return new FreePassServiceClient(context, packageName, options);
        }
        return new IapServiceClient(context, packageName, options);
    }
}
