/*
 * Shows the installed version name and last update date and offers an upgrade. On the upgrade
 * button it compares the server's lastVersion with the installed versionCode: when they are equal
 * it only reports that, and otherwise it asks for confirmation and runs ApkDownloadTask. The task
 * downloads the package into the app's external Downloads folder, opens the installer on it
 * through an ACTION_VIEW intent, and dismisses the shared progress dialog whether or not that
 * succeeded.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

public class VersionActivity extends Activity {
    /**
     * Opened by the upgrade confirmation and dismissed at the end of downloadApk.
     */
    static ProgressDialog progressDialog;
    static SharedPreferences prefs ;
    /**
     * Filled in onCreate and read later by the upgrade click listener.
     */
    static int currentVersionCode = 0 ;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FamyCommonUtil.setStrictMode();

        Window window = VersionActivity.this.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.version);

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = this.getSharedPreferences("mypref", 0);

        String versionName = "";
        long lastUpdateTime = 0;

        // If the package lookup fails, the defaults stay: an empty name, code 0 and time 0.
        try {
            versionName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
            currentVersionCode = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionCode;
            lastUpdateTime = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView lversionName = (TextView) findViewById(R.id.versionName);
        TextView llastUpdate = (TextView) findViewById(R.id.lastUpdate);

        lversionName.setText("famy V " + versionName);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // format accepts the long as a Number of epoch milliseconds; a time of 0 shows the epoch
        // date, for example 1970.01.01 in a UTC time zone.
        llastUpdate.setText(sdf.format(lastUpdateTime));

        TextView btn_upgrade = (TextView) findViewById(R.id.btn_upgrade);
        btn_upgrade.setVisibility(View.GONE);
        btn_upgrade.setVisibility(View.VISIBLE);
        btn_upgrade.setVisibility(View.VISIBLE);
        btn_upgrade.setClickable(true);
        btn_upgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only exact equality counts as up to date, so any other server value, higher or
                // lower, leads to the download offer.
                if (ServerApi.getNewsInfo(VersionActivity.this).lastVersion == currentVersionCode) {
                    new AlertDialog.Builder(VersionActivity.this)
                            .setTitle(getString(R.string.Common_Alert))
                            .setMessage(getString(R.string.VersionActivity_0))
                            .setPositiveButton(getString(R.string.Common_OK),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).show();
                } else {
                    new AlertDialog.Builder(VersionActivity.this)
                            .setTitle(getString(R.string.Common_Alert))
                            .setMessage(getString(R.string.VersionActivity_1))
                            .setPositiveButton(getString(R.string.Common_OK),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            progressDialog = ProgressDialog
                                                    .show(VersionActivity.this,
                                                            null,
                                                            getString(R.string.Common_Wait));
                                            ApkDownloadTask apkDownloadTask = new ApkDownloadTask();
                                            // The application context is given to the task, which
                                            // is why its install intent has to add
                                            // FLAG_ACTIVITY_NEW_TASK.
                                            apkDownloadTask.setContext(VersionActivity.this.getApplicationContext());
                                            // Passed as a String[] so the raw task can cast its parameters back
                                            apkDownloadTask.execute(new String[]{AppConfig2.SERVER_SETTINGS.APK_DOWNLOAD_LINK});
                                        }
                                    })
                            .setNegativeButton(getString(R.string.Common_Cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).show();
                }
            }
        });

    }

    /**
     * Raw AsyncTask; setContext must be called before execute, because downloadApk uses the
     * context for the folder, the FileProvider and startActivity.
     */
    public class ApkDownloadTask extends AsyncTask  {
        private Context context;

        @Override
        protected Object doInBackground(Object... params) {
            return downloadApk((String[]) params);
        }

        /**
         * Reads the whole response body in 1024-byte chunks into a file named by APK_NAME, then
         * starts the installer on it; any exception is logged and the installer is not started.
         */
        protected Void downloadApk(String... sUrl) {
            try {
                URL url = new URL(sUrl[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();

                // The package is kept in the app's own files, not in the shared Download folder.
                File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // Creates the folder if it does not exist yet, before the output file is opened.
                file.mkdirs();
                File outputFile = new File(file, AppConfig2.SERVER_SETTINGS.APK_NAME);
                // An older download of the same name is removed so the new bytes replace it.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);
                InputStream is = c.getInputStream();
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                // A file URI is used below Android N; from N on, file URIs in intents are
                // rejected, so a FileProvider content URI is used, whose authority must match the
                // provider declared for the app.
                Uri apkUri = Uri.fromFile(outputFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    apkUri = FileProvider.getUriForFile(context, "com.vellario.android.famy.international.provider", outputFile);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // NEW_TASK is required to start an activity from a non-activity context, and
                // GRANT_READ_URI_PERMISSION lets the installer read the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } catch (Exception e) {
                // Failures are only logged; the user gets no message.
                FamyCommonUtil.setLog("Update error! " + e.getMessage());
            }
            // Reached after both the success and the failure path, so the dialog closes either
            // way.
            progressDialog.dismiss();
            return null;
        }

        public void setContext(Context contextf) {
            context = contextf;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
