/*
 * Runs the join screen. On a first start where the usn is 0 or the status is "N", a JoinTask calls
 * the join service in the background, and OnCompleteJoin stores whether joining is allowed,
 * rebuilds the local family database and starts location updates. The user can pick a profile
 * picture from the gallery (request 1001) or the camera (request 1002); onActivityResult passes
 * the chosen path to the ImageProcessor. The confirm button sends that processor's saved files and
 * the cleaned nickname through a ProfileUploadThread, which reports to OnCompleteUpload. That
 * method opens MyFamyActivity only for an "OK" result. joinOk, joinMessage and captureName survive
 * recreation through the saved state.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({"SimpleDateFormat", "ClickableViewAccessibility", "NewApi"})
public class JoinActivity extends Activity {
    // Loaded from "mypref" in onCreate and read later for NICKNAME, THUMBNAIL, E_MAIL and PHONE.
    // Being static, it is shared by every instance of this activity.
    private static SharedPreferences prefs;
    // Assigned in OnCompleteJoin, where its tables are dropped and created again.
    static SQLiteDatabase database;
    ProgressDialog progressDialog;
    // Server message from the join call. The confirm button shows it when joining is not allowed.
    String joinMessage;
    // Stays false until OnCompleteJoin copies the server's IsOk. While false, the confirm button
    // offers to end the process instead of uploading.
    boolean joinOk = false;
    EditText nameField;
    // Set by the confirm button to the field text with every space removed and apostrophes
    // replaced.
    static String nickName;
    ImageView profileImage;
    // After setImageResource it holds savedImageFile, savedOriginFile and smallBitmap. The upload
    // reads the two files, and OnCompleteUpload clears them.
    ImageProcessor imageUploader;
    // Set to true when an upload starts, so later taps on the confirm button start no second
    // thread.
    boolean joining;
    // File name made when the camera is launched. Result 1002 uses it to rebuild the photo's path.
    String captureName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FamyCommonUtil.setStrictMode();

        // requestFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.join);

        prefs = getSharedPreferences("mypref", 0);

        imageUploader = new ImageProcessor(this);

        joining = false;
        nameField = (EditText) findViewById(R.id.name);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        nameField.setHint(getString(R.string.JoinActivity_0));
        nameField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The join call runs only on first creation. After recreation, the join result comes from
        // the bundle instead.
        if(savedInstanceState == null) {
            if((UserSession.getUsn(this) == 0) || (UserSession.getMyInfo(this).Status.equals("N"))){
                initMemberInfo();
            }
    	} else {
            // Restores typed text, the pending camera file name, so a result for request 1002
            // can still find its file after recreation, and the join result.
            nameField.setText(savedInstanceState.getString("nick_name"));
            captureName = savedInstanceState.getString("capture_name");
            joinOk = savedInstanceState.getBoolean("join_ok");
            joinMessage = savedInstanceState.getString("join_message");
    	}

        // A stored NICKNAME is applied after the restore above, so it replaces any text that was
        // typed and restored.
        if(!prefs.getString("NICKNAME", "").equals(""))
            nameField.setText(prefs.getString("NICKNAME", ""));

        if(!prefs.getString("THUMBNAIL", "").equals("")){
            String imageUrl = prefs.getString("THUMBNAIL", "");
            // The thumbnail is fetched off the UI thread. A bad URL or I/O error is ignored and
            // the layout's default image stays.
            FamyCommonUtil.setImageFromUrl(this, profileImage, imageUrl);
        }

        TextView joinConfirmBtn = (TextView) findViewById(R.id.join_confirm);
        joinConfirmBtn.setClickable(true);
        joinConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(joinOk) {
                    if(!joining) {
                        nickName = nameField.getText().toString();
                        // Spaces are removed everywhere, not only at the ends, and ASCII
                        // apostrophes become the prime sign. For example, "Kim 'J'" becomes
                        // "Kim'J'" and then "Kim′J′".
                        nickName = nickName.replace(" ","").replace("'", "′");

                        // A name made only of spaces is empty at this point and is rejected with
                        // an alert.
                        if(nickName.equals("")) {
                            new AlertDialog.Builder(JoinActivity.this)
                                    .setTitle(getString(R.string.Common_Alert))
                                    .setMessage(getString(R.string.ProfileUpdate_2))
                                    .setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        } else {
                            joining = true;
                            progressDialog = ProgressDialog.show(JoinActivity.this, JoinActivity.this.getString(R.string.Common_Alert), JoinActivity.this.getString(R.string.famy_string_0004));
                            // The arguments follow the constructor's order: thumbnail, original,
                            // usn, name, email, an empty profile, birth "0", sex "N", phone and an
                            // empty global phone. Both files are null when no picture was chosen,
                            // and the thread then attaches nothing.
                            ProfileUploadThread pfT = new ProfileUploadThread(imageUploader.savedImageFile, imageUploader.savedOriginFile, UserSession.getUsn(JoinActivity.this), nickName, prefs.getString("E_MAIL", ""), "", "0", "N", prefs.getString("PHONE",""), "");
                            // runs on its own thread; the result is shown on the UI thread
                            pfT.start();
                        }
                    }
                } else {
                    // Joining is not allowed here. The positive button kills this app's process,
                    // and the negative button only closes the alert.
                    new AlertDialog.Builder(JoinActivity.this)
                            .setTitle(getString(R.string.Common_Alert))
                            .setMessage(joinMessage)
                            .setPositiveButton(getString(R.string.JoinActivity_3), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Process.killProcess(Process.myPid());
                                }
                            })
                            .setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        });

        // Pressing darkens the image with a translucent black filter. Releasing clears the filter
        // and opens the picture chooser. Returning true consumes the down event, which is needed
        // for the matching up event to reach this listener.
        profileImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    ((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
                    setImageSelect();
                }

                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is called first so the views' own state is saved as well. The four keys below are
        // read back in onCreate.
        super.onSaveInstanceState(outState);

        outState.putString("nick_name", nameField.getText().toString());
        outState.putString("capture_name", captureName);
        outState.putBoolean("join_ok", joinOk);
        outState.putString("join_message", joinMessage);
    }

    // Runs on the UI thread from JoinTask.onPostExecute. If the network location provider is off,
    // it shows a prompt to open location settings but does not wait for an answer, so everything
    // below runs at once. It then stores the result, resets the database, dismisses the progress
    // dialog, starts location updates and toasts the server message.
    public void OnCompleteJoin(ServerResponse result) {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            String GPSPreference = getString(R.string.JoinActivity_5);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.Common_Alert))
                    .setMessage(GPSPreference)
                    .setPositiveButton(getString(R.string.JoinActivity_6), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(settingIntent);
                        }
                    })
                    .setNegativeButton(getString(R.string.JoinActivity_7), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }

        joinOk = result.IsOk;
        joinMessage = result.Message;
        database = FamilyDatabaseHelper.getInstance(this).getWritableDatabase();
        // Dropping and then creating leaves the local family database empty with a fresh schema,
        // so no rows from an earlier session remain.
        FamilyDatabaseHelper.dropDB(database);
        FamilyDatabaseHelper.createDB(database);

        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        String LOCATION_SOURCE = AppConfig2.SERVER_SETTINGS.LOCATION_ENGINE_1ST;
        // readyLocationUpdate is called before startLocationUpdate with the same source, which is
        // the first location engine from the server settings.
        MyLocationService.readyLocationUpdate(this, LOCATION_SOURCE, false, true, 3000);
        MyLocationService.startLocationUpdate(this, LOCATION_SOURCE, -1, AppConfig2.SERVER_SETTINGS.LOCATION_UPDATE_TIME);

        FamyCommonUtil.setToastMessage(this, joinMessage);
    }

    // The background step waits one second and then makes the join call; its result is applied
    // in onPostExecute, on the UI thread.
    public class JoinTask extends AsyncTask<Void, Void, ServerResponse> {
        @Override
        protected ServerResponse doInBackground(Void... params) {
            try {
                // A one-second pause comes before the request. An interrupt only cuts the pause
                // short.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            // If the package lookup fails, version 0 is sent to the join service.
            int currentVersion = 0;
            try {
                currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return ServerApi.joinService(JoinActivity.this, UserSession.getToken(JoinActivity.this), UserSession.getCountryCode(JoinActivity.this), currentVersion);
        }

        @Override
        protected void onPostExecute(ServerResponse result) {
            OnCompleteJoin(result);

            super.onPostExecute(result);
        }
    }

    public void initMemberInfo()
    {
        // OnCompleteJoin dismisses this dialog when the task finishes.
        progressDialog = ProgressDialog.show(this, getString(R.string.Common_Alert), getString(R.string.JoinActivity_4));
        JoinTask jT = new JoinTask();
        jT.execute();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean ret = false;
        // Back is handled only on key down, where it asks before quitting, and that event is
        // consumed. Key up and every other key go to the default dispatch.
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.MainActivity_53))
                            .setMessage(getString(R.string.MainActivity_54))
                            .setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Yes ends this app's whole process.
                                    Process.killProcess(Process.myPid());
                                    JoinActivity.this.finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.Common_No), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    ret = true;
                } else {
                    ret = super.dispatchKeyEvent(event);
                }
                break;
            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }

        return ret;
    }

    // Holds one profile update request and sends it once, as a multipart POST, when run.
    public class ProfileUploadThread extends Thread {
        String url;
        int usn;
        File originFile;
        File thumbFile;
        String name;
        String profile;
        String email;
        String birth;
        String sex;
        String phone;
        String phoneGlobal;
        String regDate;

        public ProfileUploadThread(File f, File o, int usn, String name, String email, String profile, String birth, String sex, String phone, String phoneGlobal){
            // The server operation is chosen by the "api" parameter, not by the path.
            this.url = AppConfig2.apiUrl + "/main.php";
            this.thumbFile = f;
            this.originFile = o;
            this.usn = usn;
            this.name = name;
            this.email = email;
            this.profile = profile;
            this.birth = birth;
            this.sex = sex;
            this.phone = phone;
            this.phoneGlobal = phoneGlobal;

            // regDate is taken when the thread is built, at the moment of the tap, as a 14-digit
            // local timestamp.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Date now = new Date();
            regDate = df.format(now);
        }

        @Override
        public void run() {
            // res stays "" unless a JSON reply is parsed, and OnCompleteUpload navigates only when
            // it is "OK".
            String res = "";
            String msg = "";

            try {
                String serverUrl = url;
                HashMap<String, String> paramMap = new HashMap<String, String>();
                HashMap<String, String> fileMap = new HashMap<String, String>();
                // Each attachment is added only when its file object exists, under the keys
                // attach_thumb and attach_origin.
                if (thumbFile != null)
                    fileMap.put("attach_thumb", thumbFile.getAbsolutePath());
                if (originFile != null)
                    fileMap.put("attach_origin", originFile.getAbsolutePath());

                paramMap.put("api", "profile_update5");
                paramMap.put("usn", usn + "");
                // The phone, the global phone and the token are encrypted with the same fixed key.
                // name and profile are URL-encoded as UTF-8. email, birth and sex are sent as they
                // are.
                paramMap.put("phone", Crypto.encrypt("tmvkzhtkeoqkr", phone));
                paramMap.put("phone_global", Crypto.encrypt("tmvkzhtkeoqkr", phoneGlobal));
                paramMap.put("name", URLEncoder.encode(name, "UTF-8"));
                paramMap.put("profile", URLEncoder.encode(profile, "UTF-8"));
                paramMap.put("email", email);
                paramMap.put("birth", birth);
                paramMap.put("sex", sex);
                paramMap.put("group_sn", "");
                paramMap.put("type", "JOIN");
                paramMap.put("reg_date", regDate);
                paramMap.put("token", Crypto.encrypt("tmvkzhtkeoqkr", UserSession.getToken(JoinActivity.this)));

                String ret = ServerApi.postMultipart(JoinActivity.this, serverUrl, 20000, paramMap, fileMap);
                FamyCommonUtil.setLog("JoinActivity AsyncFileThread : " + ret);
                // A null, empty or "ERROR" reply leaves res and msg empty. OnCompleteUpload then
                // shows an alert with no text and stays on this screen.
                if (ret != null && !ret.equals("") && !ret.equals("ERROR")) {
                    JSONObject json = new JSONObject(ret);
                    res = json.getString("result");
                    if (res.equals("OK")) {
                        // Before the success message is set, the session is refreshed and the
                        // family group is reloaded, so the next screen sees the new profile.
                        UserSession.RefreshSession(JoinActivity.this, "UPDATE");
                        ServerApi.setMyFamilyGroup(JoinActivity.this, null, null);
                        msg = getString(R.string.JoinActivity_8);
                    } else {
                        msg = json.getString("message");
                    }
                }
            } catch (Exception e) {
                FamyCommonUtil.setToastMessage(JoinActivity.this, getString(R.string.Common_Error_1));
                msg = getString(R.string.JoinActivity_10);
            } finally {
                // The finally block ensures OnCompleteUpload always runs, on the UI thread, so the
                // progress dialog is always dismissed.
                final String result = res, message = msg;
                runOnUiThread(new Runnable() { public void run() { OnCompleteUpload(result, message); } });
            }
        }
    }

    // Clearing the saved files means a later upload will not send these pictures again unless a
    // new one is picked.
    public void OnCompleteUpload(final String result, String message) {
        imageUploader.savedOriginFile = null;
        imageUploader.savedImageFile = null;

        if(progressDialog != null)
            progressDialog.dismiss();

        new AlertDialog.Builder(JoinActivity.this)
                .setTitle(getString(R.string.Common_Alert))
                .setMessage(message)
                .setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(result.equals("OK")) {
                            Intent intent = new Intent(JoinActivity.this, MyFamyActivity.class);
                            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing
                            // MyFamyActivity and hands it this intent instead of creating a new
                            // instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            // overridePendingTransition has to follow startActivity to set this
                            // transition's animation.
                            overridePendingTransition(R.anim.fade, R.anim.hold);
                            JoinActivity.this.finish();
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 is the gallery pick. On API 19 and later, a URI containing "%3A" (an
        // encoded colon) is treated as a document URI whose ID has the form "type:id". The part
        // after the colon is looked up in MediaStore for the file path, so "image:42" becomes id
        // "42", a query for _ID=42 and the DATA column's path.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                Uri fileUri = data.getData();
                String imgPath;
                if (Build.VERSION.SDK_INT >= 19) {
                    try {
                        String u = fileUri.toString();
                        String[] arr = u.split("%3A");
                        if(arr.length > 1) {
                            String wholeID = DocumentsContract.getDocumentId(fileUri);

                            String id = wholeID.split(":")[1];

                            String[] column = {MediaStore.Images.Media.DATA};
                            String sel = MediaStore.Images.Media._ID + "=?";

                            Cursor cursor = getContentResolver().
                                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            column, sel, new String[]{id}, null);

                            int columnIndex = cursor.getColumnIndex(column[0]);

                            if (cursor.moveToFirst()) {
                                imgPath = cursor.getString(columnIndex);
                                imageUploader.setImageResource(imgPath, UserSession.getUsn(this), "PROFILE");
                                profileImage.setImageBitmap(imageUploader.smallBitmap);
                            }
                            cursor.close();
                        } else {
                            // Without an encoded colon, the URI itself is queried for its DATA
                            // column.
                            Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
                            cursor.moveToNext();
                            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            imgPath = cursor.getString(index);

                            imageUploader.setImageResource(imgPath, UserSession.getUsn(JoinActivity.this), "PROFILE");
                            profileImage.setImageBitmap(imageUploader.smallBitmap);
                            cursor.close();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        FamyCommonUtil.setToastMessage(JoinActivity.this, getString(R.string.ProfileUpdate_6));
                    }
                } else {
                    // Before API 19, the content URI is queried directly for DATA.
                    try {
                        Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
                        cursor.moveToNext();
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        imgPath = cursor.getString(index);

                        imageUploader.setImageResource(imgPath, UserSession.getUsn(JoinActivity.this), "PROFILE");
                        profileImage.setImageBitmap(imageUploader.smallBitmap);
                        cursor.close();
                    } catch (Exception e){
                        e.printStackTrace();
                        FamyCommonUtil.setToastMessage(JoinActivity.this, getString(R.string.ProfileUpdate_6));
                    }
                }
            }
        } else if (requestCode == 1002){
            if(resultCode == Activity.RESULT_OK) {
                // Rebuilds the same path that the camera was told to write to, using captureName.
                File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", captureName);
                Uri intentPhotoUri = Uri.fromFile(photo);

                if(intentPhotoUri == null) {
                    FamyCommonUtil.setToastMessage(this, getString(R.string.JoinActivity_11));

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    this.startActivityForResult(intent, 1001);
                }
                else {
                    String path = intentPhotoUri.getPath();
                    imageUploader.setImageResource(path, UserSession.getUsn(this), "PROFILE");
                    profileImage.setImageBitmap(imageUploader.smallBitmap);
                }
            }
        }
    }

    // Shows a full-screen chooser with an album button and a camera button. Each button dismisses
    // the dialog on release and starts an activity for result.
    public void setImageSelect() {
        final Dialog dialog = new Dialog(this, R.style.FullDialog);
        dialog.setContentView(R.layout.select_image_upload);
        // Touches outside the dialog do not close it, so it closes only through one of its
        // buttons.
        dialog.setCanceledOnTouchOutside(false);

        ImageView get_album = (ImageView)dialog.findViewById(R.id.pop_btn_write_album);
        ImageView get_camera = (ImageView)dialog.findViewById(R.id.pop_btn_write_camera);

        get_album.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    ((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
                    dialog.dismiss();

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");

                    JoinActivity.this.startActivityForResult(intent,1001);
                }

                return true;
            }
        });

        get_camera.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    ((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
                    dialog.dismiss();

                    // EXTRA_OUTPUT tells the camera app where to write the full-size photo. That
                    // is famy_ plus a 14-digit timestamp plus .jpg in the app's Pictures/famy
                    // folder, which is created first.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

                    intent.putExtra("return-data", true);
                    // captureName is set before launching, so onSaveInstanceState and result 1002
                    // both see it.
                    captureName = "famy_" + df.format(new Date()) + ".jpg";

                    FamyCommonUtil.makeDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy");

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", captureName)));
                    JoinActivity.this.startActivityForResult(intent,1002);
                }

                return true;
            }
        });

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();
    }
}
