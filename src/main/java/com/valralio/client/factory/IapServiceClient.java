/*
 * ServiceClient for the store's IapService, the non-FreePass path chosen by ClientFactory. It
 * resolves the explicit component first and throws ServiceNotFoundException if it is absent.
 * Otherwise it binds with auto-create. Binder callers are accepted only if one of their packages
 * carries a signing key whose SHA1 hex hash matches the single allowed hash. That check goes
 * through a UidSignatureValidator owned by this client.
 */
package com.valralio.client.factory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;

import com.valralio.client.ServiceClient;
import com.valralio.client.exception.ServiceNotFoundException;
import com.valralio.iap.options.ClientOptions;
import com.valralio.signature.CallerValidator;
import com.valralio.signature.UidSignatureValidator;

import java.util.ArrayList;
import java.util.List;

class IapServiceClient extends ServiceClient {

    private CallerValidator validator = null;
    /**
     * Compared as lowercase hex text against the SHA1 hashes that SignatureUtils computes for the
     * caller's signing certificates.
     */
    private final String expectedHash = "be4082453e06da85fcd8ca54610d9afc4a67fafd";

    public IapServiceClient(Context context, String packageName, ClientOptions options){
        super(context, packageName, options);

        List<String> hashes = new ArrayList<String>();
        hashes.add(expectedHash);
        this.validator = new UidSignatureValidator(context, hashes);
    }

    @Override
    protected void bindService(Context context, ServiceConnection conn) throws ServiceNotFoundException {

        // Component and action must both match, so the bind cannot land on another app's service
        // that declares the same action.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.valralio.ipc.iap.IapService"));
        intent.setAction("com.valralio.ipc.iap.IapService.ACTION");
        // Without this check a missing service would go unreported; here it becomes a
        // ServiceNotFoundException.
        if (context.getPackageManager().resolveService(intent, 0) == null)
            throw new ServiceNotFoundException("IapService is not existed in OneStore Service!!");

        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected boolean isCallerValid() {
        // Only meaningful inside an incoming binder call, where getCallingUid reports the caller
        // rather than this process.
        return validator.isValid(Binder.getCallingUid());
    }

    @Override
    public boolean hasComponent(Context context) {

        // The same lookup as bindService, but it reports absence as false instead of throwing.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.valralio.ipc.iap.IapService"));
        intent.setAction("com.valralio.ipc.iap.IapService.ACTION");
        if (context.getPackageManager().resolveService(intent, 0) == null)
            return false;
        else return true;
    }

}
