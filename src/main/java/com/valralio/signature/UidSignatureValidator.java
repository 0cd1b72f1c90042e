/*
 * Decides whether a binder caller's uid may use the service. It checks every package under the uid
 * and every signing-key hash of each package against the allowed hashes, stopping at the first
 * match. A match caches that uid. Only the last approved uid is remembered, and failures are never
 * cached, so they are rechecked on each call.
 */
package com.valralio.signature;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * IPC Caller package validation.
 */
public class UidSignatureValidator implements CallerValidator {

    private boolean validated = false;
    private int validatedUid = -1;
    private final Context context;
    private final List<String> allowedHashes;

    public UidSignatureValidator(Context context, List<String> allowedHashes) {
        this.context = context;
        // Copies the list, so later changes to the caller's list do not alter what is allowed.
        this.allowedHashes = new ArrayList<String>(allowedHashes);
    }

    private boolean isCachedUid(int uid) {
        return validated && validatedUid == uid;
    }

    private void cacheUid(int uid) {
        validated = true;
        validatedUid = uid;
    }

    @Override
    public boolean isValid(int uid) {
        boolean isValid = false;

        // A cached uid returns true without querying PackageManager again; approving a different
        // uid replaces the cache.
        if(isCachedUid(uid))
            return true;

        List<String> packageNames = SignatureUtils.getPackagename(context, uid);

        for (String packageName : packageNames) {
            List<String> knownPackageKeyHash = SignatureUtils.getKeyHash(context, packageName);
            for (String hash : knownPackageKeyHash) {
                for (String allowedHash : allowedHashes) {
                    if (allowedHash.equals(hash)) {
                        isValid = true;
                        cacheUid(uid);
                        // This break only leaves the allowed-hash loop; the isValid checks below
                        // end the two outer loops as well.
                        break;
                    }
                }

                if(isValid)
                    break;
            }

            if(isValid)
                break;
        }

        return isValid;
    }
}
