/*
 * Shows and edits a family member's profile screen: name, profile text and photo for everyone,
 * PIN, birth year and sex for the signed-in user, and the device-password owner for device-type
 * members. onCreate picks the target member from the intent extras, falling back to the signed-in
 * user. It fills the views from MemberInfo or the saved instance state and wires every button,
 * while the age field drives updateBirthSection, whose five year rows write the chosen year into
 * the birth label. Photo picks return through onActivityResult (1001 gallery, 1002 camera, 1
 * camera permission) into ImageProcessor, whose saved files the save button uploads through
 * ProfileUploadThread on an AsyncTask worker. Results travel as PlaceInfo broadcasts: 17001 after
 * an upload, 12001 after removing another member, and 50015 is received to reload the owner
 * section.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({"SimpleDateFormat", "NewApi", "ClickableViewAccessibility"})
public class ProfileUpdate extends Activity {

    // Member being shown or edited, read from the "USN" extra in onCreate; being static, it is
    // shared by every instance of this activity and holds whatever the latest onCreate stored.
    static int targetUsn;
    // True when targetUsn equals the signed-in user's usn; it decides which sections are shown,
    // how the upload's group list is built and whether leaving the service wipes local data.
    boolean isOwnProfile;
    // Receives every picked or captured image through setImageResource; its smallBitmap feeds the
    // preview and its savedImageFile and savedOriginFile become the upload attachments.
    ImageProcessor imageHelper;

    // Set only in the leave-service flow, where the helper's writable database is truncated.
    static SQLiteDatabase database;
    // The "mypref" store, assigned in onCreate and read by the logout and leave handlers for
    // JOIN_ID and E_MAIL.
    static SharedPreferences prefs;
    // The profile photo view, shared with onActivityResult so a picked image can be shown as soon
    // as it is processed.
    static ImageView profileImageView;
    // Group the member was opened from, taken from the "GROUP_SN" extra with 0 as default; used
    // for member lookups and as the single group id when uploading someone else's profile.
    static int groupSn;

    static File originImageFile = null;
    static File thumbImageFile = null;
    static Bitmap thumbBitmap = null;
    static Bitmap originBitmap = null;

    // Member data behind the form: the session copy for the own profile, otherwise fetched from
    // ServerApi; replaced again when a 50015 message arrives.
    MemberInfo memberInfo;
    // Name of the pending camera file under the app's pictures/famy folder; onSaveInstanceState
    // keeps it so the 1002 result can still find the file if the activity was recreated while the
    // camera was open.
    String captureFileName;
    // Created when the save is confirmed and dismissed by the save task or OnCompleteUpload; null
    // until the first save, hence the null checks before dismiss.
    ProgressDialog progressDialog = null;

    // Clears the helper's saved files so a later save sends no attachments, closes the progress
    // dialog if one is showing and ends the activity.
    public void OnCompleteUpload(String path, String getRes) {

        imageHelper.savedOriginFile = null;
        imageHelper.savedImageFile = null;

        if (progressDialog != null)
            progressDialog.dismiss();

        finish();
    }

    // Listens for the app's DISPLAY_MESSAGE broadcast while the activity exists; registered in
    // onCreate and unregistered in onDestroy.
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The "message" extra is turned into a PlaceInfo whose index tells which event the
            // broadcast carries.
            PlaceInfo msgObj = ServerApi.getMessageInfo(ProfileUpdate.this, intent.getExtras().getString("message"));

            int requestIndex = msgObj.index;

            // Only index 50015 is acted on: setMyFamilyGroup is called with nulls, the member is
            // fetched again for the same group and usn, and the device password section is redrawn
            // from the new data.
            if (requestIndex == 50015) {
                ServerApi.setMyFamilyGroup(context, null, null);
                memberInfo = ServerApi.getMemberInfo(ProfileUpdate.this, false, groupSn, targetUsn);

                updateOwnerViews();
            }
        }
    };

    // Sends the edited profile and optional images to the server as one multipart request and
    // reports the outcome as a 17001 PlaceInfo message. In this class it is driven by calling
    // run() directly from ProfileSaveTask, so the work happens on the AsyncTask worker thread
    // rather than a thread of its own.
    @SuppressLint("SimpleDateFormat")
    public class ProfileUploadThread extends Thread {
        /**
         * Every upload goes to main.php under the configured API base, with the action chosen by
         * the "api" parameter.
         */
        String apiUrl = AppConfig2.apiUrl + "/main.php";
        File thumbFile;
        File originFile;
        String name;
        int usn;
        String profile;
        String birth;
        String sex;
        String regDate;

        public ProfileUploadThread(File thumbFile, File originFile, int usn, String name, String profile, String birth, String sex) {
            super();
            this.thumbFile = thumbFile;
            this.originFile = originFile;
            this.usn = usn;
            this.name = name;
            this.profile = profile;
            this.birth = birth;
            this.sex = sex;
            // The timestamp is taken when the uploader is built, as 14 digits from year to second,
            // and is sent as reg_date.
            this.regDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }

        /**
         * Builds the attachment map, the group list and the form fields, posts them, and maps the
         * reply to a message text; any exception ends the run with a common error toast and no
         * 17001 message.
         */
        @Override
        public void run() {

            try {
                String requestURL = apiUrl;
                HashMap<String, String> params = new HashMap<>();
                HashMap<String, String> attachments = new HashMap<>();

                // Each image is attached only when the helper produced one, so a save without a
                // new photo posts text fields alone.
                if (this.thumbFile != null)
                    attachments.put("attach_thumb", thumbFile.getAbsolutePath());

                if (this.originFile != null)
                    attachments.put("attach_origin", originFile.getAbsolutePath());

                String result = "";
                String group_sn_list = "";

                // For the own profile the change goes to all of the user's groups; the first id is
                // written as is and each later id is put in front with a slash, so groups 3, 7, 9
                // give "3", then "7/3", then "9/7/3". An empty group list leaves the string empty.
                if (isOwnProfile) {
                    ArrayList<GroupInfo> groupList = ServerApi.getFamilyGroup(ProfileUpdate.this);

                    for (int g = 0; g < groupList.size(); g++) {
                        if (g == 0) {
                            group_sn_list += "" + groupList.get(g).usn;
                        } else {
                            group_sn_list = groupList.get(g).usn + "/" + group_sn_list;
                        }
                    }
                } else {
                    // Someone else's profile is sent only for the group the screen was opened
                    // from.
                    group_sn_list += "" + groupSn;
                }

                params.put("api", "profile_update2");
                params.put("usn", this.usn + "");
                // Name and profile are URL-encoded as UTF-8 because they are free text; birth, sex
                // and the ids are plain digits or single letters and go through unchanged.
                params.put("name", URLEncoder.encode(this.name, "UTF-8"));
                params.put("profile", URLEncoder.encode(this.profile, "UTF-8"));
                params.put("birth", this.birth);
                params.put("sex", this.sex);
                params.put("group_sn", group_sn_list + "");
                params.put("reg_date", this.regDate);

                // The request is given a timeout value of 20000; the reply is the raw body text or
                // a marker for failure.
                String resultSource = ServerApi.postMultipart(ProfileUpdate.this, requestURL, 20000, params, attachments);

                // A null, empty or "ERROR" reply leaves the result text empty, so the 17001
                // message still goes out with an empty text.
                if (resultSource == null || resultSource.equals("") || resultSource.equals("ERROR"))
                    result = "";
                else {
                    JSONObject jsonObject = new JSONObject(resultSource);
                    String getResult = jsonObject.getString("result");
                    // On "OK" the session is refreshed only when the edited member is the
                    // signed-in user, setMyFamilyGroup is called with nulls, and the success
                    // string becomes the result; any other result sends the server's "message"
                    // field instead.
                    if (getResult.equals("OK")) {
                        if (UserSession.getUsn(ProfileUpdate.this) == this.usn)
                            UserSession.RefreshSession(ProfileUpdate.this, "UPDATE");

                        ServerApi.setMyFamilyGroup(ProfileUpdate.this, null, null);

                        result = getString(R.string.ProfileUpdate_7);
                    } else {
                        result = jsonObject.getString("message");
                    }
                }

                // The outcome is delivered through the app's message channel: index 17001 with the
                // text carried in the image field.
                PlaceInfo placeInfo = new PlaceInfo();
                placeInfo.index = 17001;
                placeInfo.image = result;

                FamyCommonUtil.sendMessageInfo(ProfileUpdate.this, placeInfo);

            } catch (Exception e) {
                // Covers JSON parse errors, encoding errors and failures inside ServerApi alike;
                // the method returns without sending a 17001 message.
                FamyCommonUtil.setToastMessage(ProfileUpdate.this, ProfileUpdate.this.getString(R.string.Common_Error_1));
                return;
            }
        }
    }

    // Fills the device password section for a device-type member from its BLE device info, in one
    // of three ways: the signed-in user owns the device, another member owns it, or nobody does.
    // The section is made visible first and hidden again where the data runs out.
    protected void updateOwnerViews() {

        BleDeviceInfo bInfo = ServerApi.getBleDeviceInfo(ProfileUpdate.this, memberInfo.Usn);

        LinearLayout d_layout = (LinearLayout) findViewById(R.id.layout_password);
        d_layout.setVisibility(View.VISIBLE);

        TextView pass_box = (TextView) findViewById(R.id.text_password);
        TextView admin_pass_box = (TextView) findViewById(R.id.text_password_admin);
        TextView admin_name_col = (TextView) findViewById(R.id.text_own_name);
        ImageView admin_img_col = (ImageView) findViewById(R.id.img_own);
        Button pass_btn = (Button) findViewById(R.id.btn_password);

        // The signed-in user is the owner: their own password line and the change button show, the
        // other owner's name and picture hide.
        if (bInfo.ownUsn == UserSession.getUsn(ProfileUpdate.this)) {
            pass_box.setVisibility(View.VISIBLE);
            admin_pass_box.setVisibility(View.GONE);
            admin_name_col.setVisibility(View.GONE);
            admin_img_col.setVisibility(View.GONE);
            pass_btn.setVisibility(View.VISIBLE);

            // An empty stored password shows the label with the "not set" string; otherwise the
            // stored value is passed through Crypto.decrypt before being shown.
            if (memberInfo.Password.equals("")) {
                pass_box.setText(getString(R.string.famy_string_0248) + " : " + getString(R.string.famy_string_0249));
            } else {
                pass_box.setText(getString(R.string.famy_string_0248) + " : " + Crypto.decrypt("tmvkzhtkeoqkr", memberInfo.Password));
            }

            pass_btn.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // The popup gets the current memberInfo, so after a 50015 reload it works on
                    // the refreshed member.
                    PopupDialogs.displayPopupPassword(ProfileUpdate.this, memberInfo);
                }
            });
        } else if (bInfo.ownUsn > 0) {

            // Another member owns the device (ownUsn above zero): the owner's name and picture are
            // shown and the password and change button are hidden.
            pass_box.setVisibility(View.GONE);
            admin_pass_box.setVisibility(View.VISIBLE);
            admin_name_col.setVisibility(View.VISIBLE);
            admin_img_col.setVisibility(View.VISIBLE);
            pass_btn.setVisibility(View.GONE);

            // The owner is looked up with group 0; if the lookup returns null the whole password
            // section is hidden.
            MemberInfo adminInfo = ServerApi.getMemberInfo(ProfileUpdate.this, 0, bInfo.ownUsn);

            if (adminInfo == null) {
                d_layout.setVisibility(View.GONE);
            } else {
                admin_name_col.setText(adminInfo.Name);
                // An owner with a local marker image path shows that file; a null or empty path
                // falls back to the sample profile picture.
                if (adminInfo.ImgMarker != null && adminInfo.ImgMarker.length() > 0) {
                    Uri my_uri = Uri.fromFile(new File(adminInfo.ImgMarker));
                    admin_img_col.setImageURI(my_uri);
                } else {
                    admin_img_col.setImageResource(R.drawable.pic_profilesample);
                }
            }
        } else {
            // ownUsn of zero or less means no owner is recorded, so the section stays hidden.
            d_layout.setVisibility(View.GONE);
        }
    }

    // Shows or hides the five-row birth year picker for an age string; an empty string hides it
    // and clears the age unit. Every call first checks the middle row, because the middle row is
    // the year computed from the age.
    protected void updateBirthSection(String value) {

        LinearLayout root_layout = (LinearLayout) findViewById(R.id.layout_birth);
        LinearLayout layout_birth_4 = (LinearLayout) findViewById(R.id.layout_birth_4);
        LinearLayout layout_birth_5 = (LinearLayout) findViewById(R.id.layout_birth_5);
        TextView txt_age_unit = (TextView) findViewById(R.id.txt_age_unit);
        TextView txt_1 = (TextView) findViewById(R.id.txt_birth_1);
        TextView txt_2 = (TextView) findViewById(R.id.txt_birth_2);
        TextView txt_3 = (TextView) findViewById(R.id.txt_birth_3);
        TextView txt_4 = (TextView) findViewById(R.id.txt_birth_4);
        TextView txt_5 = (TextView) findViewById(R.id.txt_birth_5);
        ImageView img_1 = (ImageView) findViewById(R.id.checked_birth_1);
        ImageView img_2 = (ImageView) findViewById(R.id.checked_birth_2);
        ImageView img_3 = (ImageView) findViewById(R.id.checked_birth_3);
        ImageView img_4 = (ImageView) findViewById(R.id.checked_birth_4);
        ImageView img_5 = (ImageView) findViewById(R.id.checked_birth_5);

        img_1.setImageResource(R.drawable.check_btn_off);
        img_2.setImageResource(R.drawable.check_btn_off);
        img_3.setImageResource(R.drawable.check_btn_on);
        img_4.setImageResource(R.drawable.check_btn_off);
        img_5.setImageResource(R.drawable.check_btn_off);

        // A non-empty value is expected to hold digits, since it is handed straight to
        // Integer.parseInt.
        if (value.equals("") == false && value != null) {

            txt_age_unit.setText(getString(R.string.famy_string_0247));
            root_layout.setVisibility(View.VISIBLE);

            int age = Integer.parseInt(value);

            Date currentDate = new Date();
            // Date.getYear counts from 1900, so adding 1900 gives the calendar year; with current
            // year Y and age 30, birth_point is Y-30 and the rows show Y-32 through Y-28.
            int birth_point = (currentDate.getYear() - age) + 1900;

            txt_1.setText(getString(R.string.famy_string_0203, birth_point - 2));
            txt_2.setText(getString(R.string.famy_string_0203, birth_point - 1));
            txt_3.setText(getString(R.string.famy_string_0203, birth_point));
            txt_4.setText(getString(R.string.famy_string_0203, birth_point + 1));
            txt_5.setText(getString(R.string.famy_string_0203, birth_point + 2));

            // Rows after birth_point are made invisible when they would lie in the future: age 0
            // hides both Y+1 and Y+2, age 1 hides only the last row, and from age 2 on both show.
            // INVISIBLE keeps their space in the layout.
            if (birth_point + 1 > currentDate.getYear() + 1900)
                layout_birth_4.setVisibility(View.INVISIBLE);
            else
                layout_birth_4.setVisibility(View.VISIBLE);

            if (birth_point + 2 > currentDate.getYear() + 1900)
                layout_birth_5.setVisibility(View.INVISIBLE);
            else
                layout_birth_5.setVisibility(View.VISIBLE);

        } else {
            // Hiding the picker also blanks the age unit, so an empty age field shows no unit.
            txt_age_unit.setText("");
            root_layout.setVisibility(View.GONE);
        }
    }

    // While the birth picker is open, the back key's down event closes the picker and is consumed
    // so it does not go on to the normal back handling; all other keys, and back while the picker
    // is hidden, pass through unchanged.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        LinearLayout root_layout = (LinearLayout) findViewById(R.id.layout_birth);
        boolean controlView = true;

        if (root_layout.getVisibility() == View.VISIBLE) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            updateBirthSection("");
                            controlView = false;
                            break;
                    }
            }
        }

        if (controlView)
            return super.dispatchKeyEvent(event);

        return true;
    }

    // Handles the image picker results: 1001 is the gallery pick and 1002 the camera capture; any
    // other request code or a result other than RESULT_OK changes nothing. Both paths end by
    // giving a file path to imageHelper and showing its smallBitmap.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 갤러리
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Uri currImageURI = data.getData();

                // From API 19 the returned URI may be a document URI; its string is checked for an
                // encoded colon ("%3A") to tell the two kinds apart.
                if (Build.VERSION.SDK_INT >= 19) {
                    try {
                        String targetUriPath = currImageURI.toString();
                        String[] targetPathNodes = targetUriPath.split("%3A");

                        if (targetPathNodes.length > 1) {
                            final String docId = DocumentsContract.getDocumentId(currImageURI);
                            // The document id has the form "type:number"; the part after the colon
                            // is used as the MediaStore row id, so "image:42" queries the row with
                            // _ID 42.
                            final String id = docId.split(":")[1];
                            final String[] column = {MediaStore.Images.Media.DATA};
                            final String sel = MediaStore.Images.Media._ID + "=?";

                            // The file path is read from the DATA column of the external images
                            // table; when no row matches, nothing is shown and the cursor is just
                            // closed.
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
                            final int columnIndex = cursor.getColumnIndex(column[0]);

                            if (cursor.moveToFirst()) {
                                String filePath = cursor.getString(columnIndex);
                                imageHelper.setImageResource(filePath, targetUsn, "PROFILE");
                                profileImageView.setImageBitmap(imageHelper.smallBitmap);
                            }

                            cursor.close();

                        } else {
                            // A plain content URI is queried directly and its "_data" column read
                            // from the first row.
                            Cursor cursor = getContentResolver().query(currImageURI, null, null, null, null);
                            int index = 0;

                            cursor.moveToNext();
                            index = cursor.getColumnIndex("_data");

                            String filePath = cursor.getString(index);
                            imageHelper.setImageResource(filePath, targetUsn, "PROFILE");
                            profileImageView.setImageBitmap(imageHelper.smallBitmap);

                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FamyCommonUtil.setToastMessage(ProfileUpdate.this, getString(R.string.ProfileUpdate_6));
                        return;
                    }
                } else {
                    // Before API 19 only the direct "_data" query is tried.
                    try {
                        Cursor cursor = getContentResolver().query(currImageURI, null, null, null, null);
                        int index = 0;

                        cursor.moveToNext();
                        index = cursor.getColumnIndex("_data");

                        String filePath = cursor.getString(index);
                        imageHelper.setImageResource(filePath, targetUsn, "PROFILE");
                        profileImageView.setImageBitmap(imageHelper.smallBitmap);

                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FamyCommonUtil.setToastMessage(ProfileUpdate.this, getString(R.string.ProfileUpdate_6));
                        return;
                    }
                }
            }
        } else if (requestCode == 1002) {
            // The camera wrote to the file named by captureFileName, so the path is rebuilt from
            // the pictures folder and that name rather than read from the intent.
            if (resultCode == RESULT_OK) {
                Uri fileUri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", captureFileName));
                if (fileUri == null) {
                    FamyCommonUtil.setToastMessage(ProfileUpdate.this, getString(R.string.ProfileUpdate_6));
                    Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    albumIntent.setType("image/*");

                    startActivityForResult(albumIntent, 1001);
                } else {
                    // The file path from the rebuilt URI is processed and previewed the same way
                    // as a gallery pick.
                    String filePath = fileUri.getPath();

                    imageHelper.setImageResource(filePath, targetUsn, "PROFILE");
                    profileImageView.setImageBitmap(imageHelper.smallBitmap);
                }
            }
        }
    }

    // Reads the target member, fills the form, and wires every control on the screen; the work
    // runs in the order below because later steps read memberInfo, prefs and profileImageView set
    // by earlier ones.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FamyCommonUtil.setStrictMode();

        // The title feature must be requested before setContentView, otherwise the window rejects
        // the request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_update);

        Intent intent = getIntent();
        // Without a "USN" extra the screen opens the signed-in user's own profile; without
        // "GROUP_SN" the group is 0.
        this.targetUsn = intent.getIntExtra("USN", UserSession.getUsn(this));
        groupSn = intent.getIntExtra("GROUP_SN", 0);

        // Only senders holding the app's C2D_MESSAGE permission can deliver this broadcast to the
        // receiver.
        registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);

        // The own profile comes from the session and shows the logout row; another member is
        // fetched from ServerApi for this group and hides it.
        if (this.targetUsn == UserSession.getUsn(this)) {
            isOwnProfile = true;

            memberInfo = UserSession.getMyInfo(this);
            ((LinearLayout) findViewById(R.id.logout_layout)).setVisibility(View.VISIBLE);
        } else {
            isOwnProfile = false;

            memberInfo = ServerApi.getMemberInfo(this, false, groupSn, targetUsn);
            ((LinearLayout) findViewById(R.id.logout_layout)).setVisibility(View.GONE);
        }

        // Stored in the static field so the click handlers registered below can read and edit the
        // same preferences.
        prefs = getSharedPreferences("mypref", MODE_PRIVATE);

        final EditText et_name = (EditText) findViewById(R.id.name);
        final EditText et_profile = (EditText) findViewById(R.id.profile);
        final EditText et_age = (EditText) findViewById(R.id.age);

        profileImageView = (ImageView) findViewById(R.id.img_profile);

        this.imageHelper = new ImageProcessor(this);

        // Open ID Part
        String open_id_request = prefs.getString("JOIN_ID", "").split("-")[0];
        // JOIN_ID holds the provider and the account id joined by "-", so "google-abc" shows the
        // Google icon and either the stored e-mail or "abc" when no e-mail is saved.
        ImageView open_id_icon = (ImageView)findViewById(R.id.open_id_icon);
        TextView open_id_info = (TextView)findViewById(R.id.open_id_info);
        open_id_info.setText("");

        // Known providers are "facebook", "google" and "kakaotalk"; any other value leaves the
        // icon unset and the info text empty.
        if(open_id_request != "") {
            switch (open_id_request) {
                case "facebook":
                    open_id_icon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.facebook));

                    // The saved e-mail is shown when present; otherwise the account part after the
                    // first "-" in JOIN_ID is shown.
                    if (prefs.getString("E_MAIL", "") != "")
                        open_id_info.setText(prefs.getString("E_MAIL", ""));
                    else
                        open_id_info.setText(prefs.getString("JOIN_ID", "").split("-")[1]);
                    break;
                case "google":
                    open_id_icon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.google));

                    if (prefs.getString("E_MAIL", "") != "")
                        open_id_info.setText(prefs.getString("E_MAIL", ""));
                    else
                        open_id_info.setText(prefs.getString("JOIN_ID", "").split("-")[1]);
                    break;
                case "kakaotalk":
                    open_id_icon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.kakao));

                    if (prefs.getString("E_MAIL", "") != "")
                        open_id_info.setText(prefs.getString("E_MAIL", ""));
                    else
                        open_id_info.setText(prefs.getString("JOIN_ID", "").split("-")[1]);
                    break;
            }
        }

        // After recreation the typed name and profile text and the pending camera file name come
        // from the bundle instead of memberInfo, so edits in progress are kept.
        if (savedInstanceState != null) {

            // A usn of 0 is treated as a lost session, and the session is refreshed before
            // anything else uses it.
            if (UserSession.getUsn(this) == 0)
                UserSession.RefreshSession(this, "UPDATE");

            et_name.setText(savedInstanceState.getString("name"));
            et_profile.setText(savedInstanceState.getString("profile"));

            captureFileName = savedInstanceState.getString("capture_name");

        } else {
            // On a fresh start the form is filled from memberInfo.
            et_name.setText(memberInfo.Name);
            et_profile.setText(memberInfo.Profile);

            // A local marker image wins over any cached thumbnail, and the THUMBNAIL preference is
            // removed so it is not used later.
            if (memberInfo.ImgMarker != null && memberInfo.ImgMarker.length() > 0) {
                Uri my_uri = Uri.fromFile(new File(memberInfo.ImgMarker));
                profileImageView.setImageURI(my_uri);

                SharedPreferences.Editor prefEditor = prefs.edit();
                prefEditor.remove("THUMBNAIL");
                prefEditor.commit();
            } else {
                // Without a local image, a saved THUMBNAIL URL is loaded; failing that, an icon
                // chosen from the member's marker index and type is shown.
                if (prefs.getString("THUMBNAIL", "").equals("") == false) {
                    String file_path = prefs.getString("THUMBNAIL", "");

                    FamyCommonUtil.setImageFromUrl(this, profileImageView, file_path);
                } else {
                    int resource_icon = FamyCommonUtil.getManIcon(memberInfo.MarkerIndex, memberInfo.Type);
                    profileImageView.setImageResource(resource_icon);
                }
            }
        }

        LinearLayout l_pin_layout = (LinearLayout) findViewById(R.id.layout_pin_code);
        LinearLayout l_birth_layout = (LinearLayout) findViewById(R.id.layout_age);
        LinearLayout l_sex_layout = (LinearLayout) findViewById(R.id.layout_sex);
        LinearLayout l_device_layout = (LinearLayout) findViewById(R.id.layout_password);

        // Own profile: PIN, birth and sex rows are shown and the device password row is hidden.
        if (isOwnProfile) {
            l_pin_layout.setVisibility(View.VISIBLE);
            l_birth_layout.setVisibility(View.VISIBLE);
            l_sex_layout.setVisibility(View.VISIBLE);
            l_device_layout.setVisibility(View.GONE);

            TextView txt_pin = (TextView) this.findViewById(R.id.text_pin_code);
            TextView txt_sel_info = (TextView) this.findViewById(R.id.txt_birth);
            TextView txt_age_unit = (TextView) this.findViewById(R.id.txt_age_unit);
            RadioButton radio_male = (RadioButton) findViewById(R.id.select_male);
            RadioButton radio_female = (RadioButton) findViewById(R.id.select_female);

            // The PIN comes from the session, not from memberInfo.
            txt_pin.setText("PIN : " + UserSession.getPinCode());

            // A birth year of zero or less leaves the birth label, age unit and age field empty;
            // otherwise the age is the current year minus the birth year.
            if (memberInfo.Birth > 0) {
                txt_sel_info.setText(getString(R.string.famy_string_0203, memberInfo.Birth));
                txt_age_unit.setText(getString(R.string.famy_string_0247));

                Date curDate = new Date();
                et_age.setText((curDate.getYear() + 1900 - memberInfo.Birth) + "");
            }

            // Sex is stored as "M" or "F"; any other value leaves both radio buttons unchecked,
            // which the save check then asks the user to fix.
            if (memberInfo.Sex.equals("M")) {
                radio_male.setChecked(true);
            } else if (memberInfo.Sex.equals("F")) {
                radio_female.setChecked(true);
            }
        } else {
            // Another member's profile: PIN, birth and sex rows are hidden, and the device
            // password row is filled only for non-NORMAL members.
            l_pin_layout.setVisibility(View.GONE);
            l_birth_layout.setVisibility(View.GONE);
            l_sex_layout.setVisibility(View.GONE);

            if (memberInfo.Type.equals("NORMAL")) {
                l_device_layout.setVisibility(View.GONE);
            } else {
                updateOwnerViews();
            }
        }

        // Logout marks the user as logged out, signs out of the provider named in JOIN_ID, closes
        // this screen, stops location work and opens the intro screen.
        Button logout = (Button) findViewById(R.id.button_logout);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // LOGIN is committed to false before anything else, so it is set even if a
                // provider sign-out below fails.
                SharedPreferences.Editor prefEditor = prefs.edit();
                prefEditor.putBoolean("LOGIN", false);
                prefEditor.commit();

                String oid_info = prefs.getString("JOIN_ID", "").split("-")[0];

                // A provider sign-out failure is only logged, so the rest of the logout always
                // runs.
                try {
                    switch (oid_info) {

                        case "google":
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestIdToken(ProfileUpdate.this.getString(R.string.server_client_id))
                                    .requestEmail()
                                    .build();
                            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(ProfileUpdate.this, gso);
                            mGoogleSignInClient.signOut();
                            break;
                        case "kakaotalk":
                            // The Kakao logout callback is empty; the flow continues at once
                            // without waiting for it.
                            UserManagement.requestLogout(new LogoutResponseCallback() {
                                @Override
                                public void onCompleteLogout() {
                                }
                            });
                            break;
                        case "facebook":
                            LoginManager.getInstance().logOut();
                            break;
                    }
                } catch (Exception e2) {
                    FamyCommonUtil.setLog("logout exception : " + e2.getMessage());
                }

                // finish only schedules the close, so the service stops and the intro start below
                // still run.
                ProfileUpdate.this.finish();

                // Both location services are stopped and location updates removed before the intro
                // screen opens.
                Intent serviceIntent = new Intent(ProfileUpdate.this, MyLocationService.class);
                stopService(serviceIntent);

                Intent locationIntent = new Intent(ProfileUpdate.this, MyLocationUpdater.class);
                stopService(locationIntent);

                LocationHelper.stopLocationUpdate(ProfileUpdate.this);

                FamyCommonUtil.sendProtectLocationMessage(ProfileUpdate.this);

                Intent intent = new Intent(ProfileUpdate.this, IntroActivity.class);
                startActivity(intent);
            }
        });

        // Copies the PIN to the clipboard; before API 11 only the older text clipboard exists, so
        // that class is used there.
        Button pin_copy = (Button) findViewById(R.id.btn_pin_copy);
        pin_copy.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT < 11) {
                    //noinspection deprecation
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ProfileUpdate.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(UserSession.getPinCode());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ProfileUpdate.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clipData = android.content.ClipData.newPlainText("text label", UserSession.getPinCode());
                    clipboard.setPrimaryClip(clipData);
                }

                FamyCommonUtil.setToastMessage(ProfileUpdate.this, getString(R.string.pin_invite_9));
            }
        });

        // PIN reissue is handled by a separate listener that is given this activity.
        Button pin_reissue = (Button) findViewById(R.id.btn_pin_reissue);
        pin_reissue.setOnClickListener(new PinReissueClickListener(this));

        // Validates the form and, after a confirm dialog, uploads the profile on a background task
        // while a progress dialog shows.
        TextView update = (TextView) findViewById(R.id.btn_save);
        update.setClickable(true);
        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final EditText name = (EditText) findViewById(R.id.name);
                final EditText profile = (EditText) findViewById(R.id.profile);
                final TextView birthText = (TextView) findViewById(R.id.txt_birth);

                // Apostrophes are replaced by a prime sign in both fields, and all spaces are
                // removed from the name, so "Ann Lee" is sent as "AnnLee".
                final String name_text = name.getText().toString().replace("'", "′").replace(" ", "");
                final String profile_text = profile.getText().toString().replace("'", "′");

                RadioButton radio_male = (RadioButton) findViewById(R.id.select_male);
                RadioButton radio_female = (RadioButton) findViewById(R.id.select_female);

                // Checks run in order and stop at the first failure: empty name, then, for NORMAL
                // members only, an empty birth label, then neither sex chosen; each failure shows
                // its own alert.
                if (name_text.equals("")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ProfileUpdate.this);
                    alert.setTitle(getString(R.string.Common_Alert)).
                            setMessage(getString(R.string.ProfileUpdate_2)).
                            setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else if (memberInfo.Type.equals("NORMAL")
                        && birthText.getText().toString().equals("")) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(ProfileUpdate.this);
                    alert.setTitle(getString(R.string.Common_Alert)).
                            setMessage(getString(R.string.famy_string_0244)).
                            setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else if (memberInfo.Type.equals("NORMAL")
                        && radio_male.isChecked() == false && radio_female.isChecked() == false) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(ProfileUpdate.this);
                    alert.setTitle(getString(R.string.Common_Alert)).
                            setMessage(getString(R.string.famy_string_0245)).
                            setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else {

                    AlertDialog.Builder alert = new AlertDialog.Builder(ProfileUpdate.this);
                    alert.setTitle(getString(R.string.Common_Alert)).
                            setMessage(getString(R.string.ProfileUpdate_0)).
                            setPositiveButton(getString(R.string.ProfileUpdate_1), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The progress dialog can be cancelled by the user, which only
                                    // closes the dialog while the upload goes on.
                                    progressDialog = ProgressDialog.show(ProfileUpdate.this, ProfileUpdate.this.getString(R.string.Common_Alert), ProfileUpdate.this.getString(R.string.Common_Wait));
                                    progressDialog.setCancelable(true);

                                    // Non-NORMAL members always send birth "0" and sex "N"; the
                                    // form values are used only for NORMAL members.
                                    String bBirth = "0";
                                    String bSex = "N";

                                    if (memberInfo.Type.equals("NORMAL")) {
                                        // The first four characters of the birth label are sent as
                                        // the birth year, so the label is expected to start with
                                        // the four-digit year written by the picker rows.
                                        bBirth = birthText.getText().toString().substring(0, 4);
                                        bSex = radio_male.isChecked() ? "M" : radio_female.isChecked() ? "F" : "N";
                                    }

                                    final String finalBirth = bBirth;
                                    final String finalSex = bSex;

                                    // Runs the upload off the main thread and closes the progress
                                    // dialog when it ends; it returns no result.
                                    class ProfileSaveTask extends AsyncTask<Void, Void, String[]> {

                                        protected String[] saveProfileInBackground(Void... unsued) {
                                            // 프로필 전송
                                            ProfileUploadThread uploader = new ProfileUploadThread(imageHelper.savedImageFile, imageHelper.savedOriginFile, targetUsn, name_text, profile_text, finalBirth, finalSex);
                                            // run() is called directly, so the upload runs on this
                                            // task's worker thread and onPostExecute follows only
                                            // after it has finished.
                                            uploader.run();

                                            return null;
                                        }

                                        protected void dismissProgress(String[] cancelResult) {
                                            super.onPostExecute(cancelResult);
                                            if (progressDialog != null)
                                                progressDialog.dismiss();
                                        }

                                        @Override
                                        protected String[] doInBackground(Void... unused) {
                                            return saveProfileInBackground(unused);
                                        }

                                        @Override
                                        protected void onPostExecute(String[] result) {
                                            dismissProgress(result);
                                        }
                                    }

                                    ProfileSaveTask profileTask = new ProfileSaveTask();

                                    // From Honeycomb on the task is sent to the thread pool
                                    // executor so it does not queue behind other AsyncTasks on the
                                    // default serial executor.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        profileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        profileTask.execute();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        });

        // Removes the member from the service after a confirm dialog; the button is shown only for
        // NORMAL members.
        TextView user_out = (TextView) findViewById(R.id.btn_out);
        user_out.setClickable(true);
        user_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(ProfileUpdate.this);
                dialog.setTitle(getString(R.string.Common_Alert)).
                        setMessage(getString(R.string.ProfileUpdate_3)).
                        setPositiveButton(getString(R.string.ProfileUpdate_8), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // For another member who is not NORMAL, that member's geofence
                                // info is removed first, using the id and type of its BLE device.
                                if (isOwnProfile == false
                                        && memberInfo.Type.equals("NORMAL") == false) {

                                    BleDeviceInfo bInfo = ServerApi.getBleDeviceInfo(ProfileUpdate.this, targetUsn);

                                    ServerApi.removeGeofenceInfo(ProfileUpdate.this, 0, bInfo.id, bInfo.type);
                                }

                                // The server call decides the rest: on success the provider
                                // sign-out runs and a done dialog follows; on failure a dialog
                                // ends the app.
                                ServerResponse out_res = ServerApi.outService(ProfileUpdate.this, targetUsn);

                                if (out_res.IsOk) {

                                    // The provider named in JOIN_ID is signed out on every
                                    // successful removal, whether the removed member is the user
                                    // or someone else.
                                    String oid_info = prefs.getString("JOIN_ID", "").split("-")[0];

                                    try {
                                        switch (oid_info) {

                                            case "google":
                                                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                                        .requestIdToken(ProfileUpdate.this.getString(R.string.server_client_id))
                                                        .requestEmail()
                                                        .build();
                                                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(ProfileUpdate.this, gso);
                                                mGoogleSignInClient.signOut();
                                                break;
                                            case "kakaotalk":
                                                UserManagement.requestLogout(new LogoutResponseCallback() {
                                                    @Override
                                                    public void onCompleteLogout() {
                                                    }
                                                });
                                                break;
                                            case "facebook":
                                                LoginManager.getInstance().logOut();
                                                break;
                                        }
                                    } catch (Exception e2) {
                                        FamyCommonUtil.setLog("logout exception : " + e2.getMessage());
                                    }

                                    // 완료
                                    AlertDialog.Builder alert = new AlertDialog.Builder(ProfileUpdate.this);
                                    alert.setTitle(getString(R.string.Common_Alert)).
                                            setMessage(getString(R.string.ProfileUpdate_4)).
                                            setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    // Leaving one's own account clears every preference
                                                    // and truncates the local database before the screen
                                                    // closes.
                                                    if (isOwnProfile) {
                                                        // 완전히 빠져나가면 기존 데이터 지운다.
                                                        SharedPreferences.Editor prefEditor = prefs.edit();
                                                        prefEditor.clear();
                                                        prefEditor.commit();

                                                        database = FamilyDatabaseHelper.getInstance(ProfileUpdate.this).getWritableDatabase();
                                                        FamilyDatabaseHelper.truncatDB(database);

                                                        FamyCommonUtil.sendProtectLocationMessage(ProfileUpdate.this);

                                                        finish();
                                                    } else {
                                                        // Removing someone else sends a 12001 message
                                                        // carrying the done text, then closes the screen.
                                                        PlaceInfo placeInfo = new PlaceInfo();
                                                        placeInfo.index = 12001;
                                                        placeInfo.image = getString(R.string.ProfileUpdate_4);

                                                        FamyCommonUtil.sendMessageInfo(ProfileUpdate.this, placeInfo);

                                                        finish();
                                                    }
                                                }
                                            }).show();

                                } else {

                                    AlertDialog.Builder alert_other = new AlertDialog.Builder(ProfileUpdate.this);
                                    alert_other.setTitle(getString(R.string.Common_Alert)).
                                            setMessage(getString(R.string.ProfileUpdate_5)).
                                            setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // On a failed removal the OK button moves the task
                                                    // to the back and kills this process.
                                                    moveTaskToBack(true);
                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                }
                                            }).show();
                                }
                            }
                        }).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });

        // The leave button is visible only for NORMAL members.
        if (memberInfo.Type.equals("NORMAL"))
            user_out.setVisibility(View.VISIBLE);
        else
            user_out.setVisibility(View.GONE);

        // The photo is highlighted while pressed and opens the gallery or camera chooser on
        // release; returning true consumes every touch event, so only this listener reacts to it.
        profileImageView.setOnTouchListener(new View.OnTouchListener() {

            String released = "#d0c6af";
            String pressed = "#e89e0f";

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor(pressed));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor(released));

                    ProfileUpdate.this.setImageSelect();
                } else {
                    v.setBackgroundColor(Color.parseColor(released));
                }

                return true;
            }

        });

        // The try covers only adding the listener; exceptions thrown later inside its callbacks
        // are not caught here.
        try {
            et_age.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Called with the text as it was before the change, so the picker first shows the
                // years for the old age; afterTextChanged then redraws it for the new one.
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    updateBirthSection(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Clamps the age to 0..120: a value over 120 is replaced by "120" with the
                    // cursor after its third character, and one below 0 by "0". The setText call
                    // runs this watcher again, and that second pass finds the value in range and
                    // ends in the last branch.
                    EditText et_age = (EditText) findViewById(R.id.age);

                    if (et_age.getText().toString().equals("") == false && Integer.parseInt(et_age.getText().toString()) > 120) {
                        et_age.setText("120");
                        et_age.setSelection(3);

                        updateBirthSection("120");
                    } else if (et_age.getText().toString().equals("") == false && Integer.parseInt(et_age.getText().toString()) < 0) {
                        et_age.setText("0");
                        et_age.setSelection(1);

                        updateBirthSection("0");
                    } else {
                        updateBirthSection(et_age.getText().toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }

        // Focusing the age field opens the picker for the current age; leaving the field closes
        // it.
        et_age.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    EditText et_age = (EditText) findViewById(R.id.age);
                    updateBirthSection(et_age.getText().toString());
                } else {
                    updateBirthSection("");
                }
            }
        });

        // Tapping the birth label reopens the picker for the age already typed.
        TextView txt_birth = (TextView) findViewById(R.id.txt_birth);
        txt_birth.setClickable(true);
        txt_birth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText et_age = (EditText) findViewById(R.id.age);
                updateBirthSection(et_age.getText().toString());
            }
        });

        // Each of the five year rows works the same way: pressing shades the row and moves the
        // check mark to it, and releasing copies that row's year text into the birth label and
        // closes the picker. Returning true consumes the touch so the release arrives.
        LinearLayout txt_birth_1 = (LinearLayout) findViewById(R.id.layout_birth_1);
        txt_birth_1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LinearLayout root_layout = (LinearLayout) findViewById(R.id.layout_birth);

                LinearLayout layout_birth_1 = (LinearLayout) findViewById(R.id.layout_birth_1);
                TextView txt_birth = (TextView) findViewById(R.id.txt_birth);
                TextView txt_birth_1 = (TextView) findViewById(R.id.txt_birth_1);
                ImageView img_1 = (ImageView) findViewById(R.id.checked_birth_1);
                ImageView img_2 = (ImageView) findViewById(R.id.checked_birth_2);
                ImageView img_3 = (ImageView) findViewById(R.id.checked_birth_3);
                ImageView img_4 = (ImageView) findViewById(R.id.checked_birth_4);
                ImageView img_5 = (ImageView) findViewById(R.id.checked_birth_5);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layout_birth_1.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    img_1.setImageResource(R.drawable.check_btn_on);
                    img_2.setImageResource(R.drawable.check_btn_off);
                    img_3.setImageResource(R.drawable.check_btn_off);
                    img_4.setImageResource(R.drawable.check_btn_off);
                    img_5.setImageResource(R.drawable.check_btn_off);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    layout_birth_1.setBackgroundColor(Color.parseColor("#ffffff"));
                    // The label takes the row's displayed text, which the save handler later cuts
                    // to its first four characters.
                    txt_birth.setText(txt_birth_1.getText());

                    root_layout.setVisibility(View.GONE);
                }

                return true;
            }

        });

        // Second year row; the same press and release handling as the first row, for the year one
        // before the computed one.
        LinearLayout txt_birth_2 = (LinearLayout) findViewById(R.id.layout_birth_2);
        txt_birth_2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LinearLayout root_layout = (LinearLayout) findViewById(R.id.layout_birth);

                LinearLayout layout_birth_2 = (LinearLayout) findViewById(R.id.layout_birth_2);
                TextView txt_birth = (TextView) findViewById(R.id.txt_birth);
                TextView txt_birth_2 = (TextView) findViewById(R.id.txt_birth_2);
                ImageView img_1 = (ImageView) findViewById(R.id.checked_birth_1);
                ImageView img_2 = (ImageView) findViewById(R.id.checked_birth_2);
                ImageView img_3 = (ImageView) findViewById(R.id.checked_birth_3);
                ImageView img_4 = (ImageView) findViewById(R.id.checked_birth_4);
                ImageView img_5 = (ImageView) findViewById(R.id.checked_birth_5);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layout_birth_2.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    img_1.setImageResource(R.drawable.check_btn_off);
                    img_2.setImageResource(R.drawable.check_btn_on);
                    img_3.setImageResource(R.drawable.check_btn_off);
                    img_4.setImageResource(R.drawable.check_btn_off);
                    img_5.setImageResource(R.drawable.check_btn_off);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    layout_birth_2.setBackgroundColor(Color.parseColor("#ffffff"));
                    txt_birth.setText(txt_birth_2.getText());

                    root_layout.setVisibility(View.GONE);
                }

                return true;
            }

        });

        // Middle row, holding the year computed from the age; it is the row checked by default
        // each time the picker is drawn.
        LinearLayout txt_birth_3 = (LinearLayout) findViewById(R.id.layout_birth_3);
        txt_birth_3.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LinearLayout root_layout = (LinearLayout) findViewById(R.id.layout_birth);

                LinearLayout layout_birth_3 = (LinearLayout) findViewById(R.id.layout_birth_3);
                TextView txt_birth = (TextView) findViewById(R.id.txt_birth);
                TextView txt_birth_3 = (TextView) findViewById(R.id.txt_birth_3);
                ImageView img_1 = (ImageView) findViewById(R.id.checked_birth_1);
                ImageView img_2 = (ImageView) findViewById(R.id.checked_birth_2);
                ImageView img_3 = (ImageView) findViewById(R.id.checked_birth_3);
                ImageView img_4 = (ImageView) findViewById(R.id.checked_birth_4);
                ImageView img_5 = (ImageView) findViewById(R.id.checked_birth_5);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layout_birth_3.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    img_1.setImageResource(R.drawable.check_btn_off);
                    img_2.setImageResource(R.drawable.check_btn_off);
                    img_3.setImageResource(R.drawable.check_btn_on);
                    img_4.setImageResource(R.drawable.check_btn_off);
                    img_5.setImageResource(R.drawable.check_btn_off);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    layout_birth_3.setBackgroundColor(Color.parseColor("#ffffff"));
                    txt_birth.setText(txt_birth_3.getText());

                    root_layout.setVisibility(View.GONE);
                }

                return true;
            }

        });

        // Fourth row; it can only be touched while visible, which updateBirthSection allows only
        // when its year is not after the current one.
        LinearLayout txt_birth_4 = (LinearLayout) findViewById(R.id.layout_birth_4);
        txt_birth_4.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LinearLayout root_layout = (LinearLayout) findViewById(R.id.layout_birth);
                LinearLayout layout_birth_4 = (LinearLayout) findViewById(R.id.layout_birth_4);
                TextView txt_birth = (TextView) findViewById(R.id.txt_birth);
                TextView txt_birth_4 = (TextView) findViewById(R.id.txt_birth_4);
                ImageView img_1 = (ImageView) findViewById(R.id.checked_birth_1);
                ImageView img_2 = (ImageView) findViewById(R.id.checked_birth_2);
                ImageView img_3 = (ImageView) findViewById(R.id.checked_birth_3);
                ImageView img_4 = (ImageView) findViewById(R.id.checked_birth_4);
                ImageView img_5 = (ImageView) findViewById(R.id.checked_birth_5);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layout_birth_4.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    img_1.setImageResource(R.drawable.check_btn_off);
                    img_2.setImageResource(R.drawable.check_btn_off);
                    img_3.setImageResource(R.drawable.check_btn_off);
                    img_4.setImageResource(R.drawable.check_btn_on);
                    img_5.setImageResource(R.drawable.check_btn_off);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    layout_birth_4.setBackgroundColor(Color.parseColor("#ffffff"));
                    txt_birth.setText(txt_birth_4.getText());

                    root_layout.setVisibility(View.GONE);
                }

                return true;
            }

        });

        // Fifth row, two years after the computed one; hidden by updateBirthSection for ages 0 and
        // 1.
        LinearLayout txt_birth_5 = (LinearLayout) findViewById(R.id.layout_birth_5);
        txt_birth_5.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LinearLayout root_layout = (LinearLayout) findViewById(R.id.layout_birth);

                LinearLayout layout_birth_5 = (LinearLayout) findViewById(R.id.layout_birth_5);
                TextView txt_birth = (TextView) findViewById(R.id.txt_birth);
                TextView txt_birth_5 = (TextView) findViewById(R.id.txt_birth_5);
                ImageView img_1 = (ImageView) findViewById(R.id.checked_birth_1);
                ImageView img_2 = (ImageView) findViewById(R.id.checked_birth_2);
                ImageView img_3 = (ImageView) findViewById(R.id.checked_birth_3);
                ImageView img_4 = (ImageView) findViewById(R.id.checked_birth_4);
                ImageView img_5 = (ImageView) findViewById(R.id.checked_birth_5);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layout_birth_5.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    img_1.setImageResource(R.drawable.check_btn_off);
                    img_2.setImageResource(R.drawable.check_btn_off);
                    img_3.setImageResource(R.drawable.check_btn_off);
                    img_4.setImageResource(R.drawable.check_btn_off);
                    img_5.setImageResource(R.drawable.check_btn_on);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    layout_birth_5.setBackgroundColor(Color.parseColor("#ffffff"));
                    txt_birth.setText(txt_birth_5.getText());

                    root_layout.setVisibility(View.GONE);
                }

                return true;
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it no longer gets broadcasts after
        // the activity is gone.
        if (messageReceiver != null)
            unregisterReceiver(messageReceiver);
    }

    // Request code 1 comes from the camera permission dialog; when CAMERA is granted, the same
    // capture as in setImageSelect is started with a new file name.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];

                if (permission.equals(android.Manifest.permission.CAMERA) && result == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    SimpleDateFormat tempDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                    intent.putExtra("return-data", true);

                    // The file name carries the current time to the second, for example famy_
                    // followed by 14 digits and .jpg, so each capture gets a separate file.
                    captureFileName = "famy_" + tempDateFormat.format(new Date()) + ".jpg";
                    FamyCommonUtil.makeDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy");

                    // The camera writes straight to this file in the app's pictures/famy folder,
                    // which the 1002 branch of onActivityResult reads back by name.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", captureFileName)));
                    startActivityForResult(intent, 1002);
                }
            }
        }
    }

    // Saves the typed name and profile text and the pending camera file name, which onCreate
    // restores when the activity is recreated.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        EditText et_name = (EditText) findViewById(R.id.name);
        EditText et_profile = (EditText) findViewById(R.id.profile);

        outState.putInt("usn", targetUsn);
        outState.putString("name", et_name.getText().toString());
        outState.putString("profile", et_profile.getText().toString());
        outState.putString("capture_name", captureFileName);
    }

    // Shows a chooser dialog with two choices: the gallery sends request 1001, the camera sends
    // request 1002 or first asks for the camera permission. Tapping outside does not close it, so
    // it ends only through one of the choices.
    public void setImageSelect() {

        final Dialog dialog = new Dialog(this, R.style.FullDialog);
        dialog.setContentView(R.layout.select_image_upload);
        dialog.setCanceledOnTouchOutside(false);

        ImageView pop_gallery = (ImageView) dialog.findViewById(R.id.pop_btn_write_album);
        ImageView pop_camera = (ImageView) dialog.findViewById(R.id.pop_btn_write_camera);

        pop_gallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A translucent filter darkens the icon while pressed; on release it is cleared,
                // the chooser closes and the gallery picker opens for any image type.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
                    dialog.dismiss();

                    Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);

                    albumIntent.setType("image/*");
                    startActivityForResult(albumIntent, 1001);
                }

                return true;
            }
        });
        pop_camera.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Without the camera permission, a dialog explains the need and, on Yes, asks
                    // for it with request code 1; onRequestPermissionsResult then starts the
                    // capture. With it, the capture starts at once.
                    int permissionResult = android.support.v4.content.ContextCompat.checkSelfPermission(ProfileUpdate.this, android.Manifest.permission.CAMERA);
                    if (permissionResult == PackageManager.PERMISSION_DENIED) {

                        AlertDialog.Builder permissionDialog = new AlertDialog.Builder(ProfileUpdate.this);
                        permissionDialog.setTitle(ProfileUpdate.this.getString(R.string.Common_Alert))
                                .setMessage("CAMERA - " + ProfileUpdate.this.getString(R.string.famy_string_0472))
                                .setPositiveButton(ProfileUpdate.this.getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ProfileUpdate.this.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
                                    }
                                }).setNegativeButton(ProfileUpdate.this.getString(R.string.Common_No), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

                        ((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
                        dialog.dismiss();
                    } else {
                        ((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
                        dialog.dismiss();

                        // Same capture as in onRequestPermissionsResult: a new time-stamped file
                        // name is set before the camera starts, replacing any earlier pending
                        // name.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        SimpleDateFormat tempDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                        intent.putExtra("return-data", true);

                        captureFileName = "famy_" + tempDateFormat.format(new Date()) + ".jpg";
                        FamyCommonUtil.makeDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy");

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", captureFileName)));
                        startActivityForResult(intent, 1002);
                    }
                }

                return true;
            }
        });

        // The dialog is centred vertically before it is shown.
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();
    }
}
