/*
 * Stand-in for the store IPC client's base class (com.valralio): a client bound to one service of
 * the store app.
 */
package com.valralio.client;

import android.content.Context;
import android.content.ServiceConnection;

import com.valralio.client.exception.ServiceNotFoundException;
import com.valralio.iap.options.ClientOptions;

public abstract class ServiceClient {

	protected final Context context;
	protected final String packageName;
	protected final ClientOptions options;

	public ServiceClient(Context context, String packageName, ClientOptions options) {
		this.context = context;
		this.packageName = packageName;
		this.options = options;
	}

	protected abstract void bindService(Context context, ServiceConnection conn) throws ServiceNotFoundException;

	protected abstract boolean isCallerValid();

	public abstract boolean hasComponent(Context context);
}
