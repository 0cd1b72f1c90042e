/*
 * Looks up Android package data for signature checks. It maps a uid to its package names, and a
 * package to the lowercase hex SHA1 hashes of its signing certificates. UidSignatureValidator
 * chains the two to compare a caller's certificates against allowed hashes.
 */
package com.valralio.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  A utility to get uid-package-signature.
 */
public abstract class SignatureUtils {

    /**
     * Gives one 40-character hash per signing certificate. When the package is not found or SHA1
     * is unavailable, it logs the error and returns the hashes gathered so far, usually an empty
     * list, so callers see no exception.
     */
    public static List<String> getKeyHash(Context context, String packageName) {
        List<String> hashes = new ArrayList<String>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] sigArray = packageInfo.signatures;
            for (Signature sig : sigArray) {
                // A new digest per signature keeps each hash independent of the others.
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(sig.toByteArray());
                String signature = HexUtils.toHexString(md.digest());
                hashes.add(signature);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashes;
    }

    public static List<String> getPackagename(Context context, int uid) {
        // The list is a fixed-size view over the array from PackageManager; several packages can
        // share one uid.
        return Arrays.asList(context.getPackageManager().getPackagesForUid(uid));
    }
}
