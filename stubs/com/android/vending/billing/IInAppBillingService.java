/*
 * Stand-in for the Play Store's in-app billing service interface (AIDL,
 * com.android.vending.billing). The Play Store app is not on this machine: only a service in this
 * process can answer, and a remote binder gives no interface, so the callers' bind ends unpaid.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			// Generated AIDL code would wrap a remote binder in a proxy here, but this stub gives
			// null instead.
			return null;
		}
	}
}
