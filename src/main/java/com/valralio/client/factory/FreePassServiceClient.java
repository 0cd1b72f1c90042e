/*
 * ServiceClient that binds to the store's FreePassService through an explicit component and
 * action. Before binding, it checks that the service resolves, so a missing service raises
 * ServiceNotFoundException. Incoming binder calls are accepted only when the calling uid's
 * packages are signed with a key whose SHA1 hash is in the allowed list. The UidSignatureValidator
 * built in the constructor remembers the last approved uid.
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

class FreePassServiceClient extends ServiceClient {

    private CallerValidator validator = null;
    /**
     * Lowercase hex SHA1 of a signing certificate, compared as text with the output of
     * SignatureUtils.getKeyHash.
     */
    private final String expectedHash = "be4082453e06da85fcd8ca54610d9afc4a67fafd";

    public FreePassServiceClient(Context context, String packageName, ClientOptions options){
        super(context, packageName, options);

        List<String> hashes = new ArrayList<String>();
        hashes.add(expectedHash);
        // The validator copies this list, so it holds exactly this one allowed hash.
        this.validator = new UidSignatureValidator(context, hashes);
    }

    @Override
    protected void bindService(Context context, ServiceConnection conn) throws ServiceNotFoundException {
        // Both component and action are set, so only this exact service in the store package can
        // match.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.valralio.ipc.iap.FreePassService"));
        intent.setAction("com.valralio.ipc.iap.FreePassService.ACTION");
        // resolveService returns null when no installed service matches; checking first turns that
        // case into an exception.
        if (context.getPackageManager().resolveService(intent, 0) == null)
            throw new ServiceNotFoundException("FreePassService(IAP) is not existed in OneStore Service!!");
        // BIND_AUTO_CREATE starts the service if it is not running, for as long as the binding
        // lasts.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected boolean isCallerValid() {
        // Binder.getCallingUid gives the remote caller's uid only while a binder transaction is
        // being handled; elsewhere it returns this process's own uid.
        return validator.isValid(Binder.getCallingUid());
    }

    @Override
    public boolean hasComponent(Context context) {

        // Uses the same component and action as bindService, so true here means bindService will
        // not throw ServiceNotFoundException.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.valralio.ipc.iap.FreePassService"));
        intent.setAction("com.valralio.ipc.iap.FreePassService.ACTION");
        if (context.getPackageManager().resolveService(intent, 0) == null)
            return false;
        else{
            return true;
        }
    }

}
