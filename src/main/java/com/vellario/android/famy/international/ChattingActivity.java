/*
 * Shows one conversation, either a group chat or a one-to-one chat with a single member, backed by
 * a local SQLite message table and a list adapter. onCreate takes the group and member from the
 * launching intent or from saved state, builds the adapter with the last chosen filter, and wires
 * the filter tabs, delete, send and image buttons. Sending writes the row locally, appends it to
 * the adapter, then MessageSendTask posts it to the server and onPostExecute marks the row as
 * sent. Incoming messages arrive through a broadcast receiver that appends the matching ones.
 * Images from the gallery or camera come back through onActivityResult and go out through
 * sendMessage(1).
 */
package com.vellario.android.famy.international;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({"NewApi", "SimpleDateFormat", "ClickableViewAccessibility"})
public class ChattingActivity extends Activity {

    // Member of currentGroup whose Usn equals memberUsn. Unlike currentGroup it is not cleared
    // before the lookup in onCreate, so it keeps its earlier value when no member matches.
    static MemberInfo currentMember;
    // Group from ServerApi.getFamilyGroup whose usn equals groupSn, or null when none matches;
    // onCreate creates an adapter only when this is non-null.
    static GroupInfo currentGroup;

    // Created in onCreate only when the group (and, for member chats, the member) was found; the
    // send, filter and receiver paths check it for null and skip their work while it is null.
    ChattingActivity2 chattingAdapter;
    // Holds the picked or captured image files; sendMessage and MessageSendTask read
    // savedImageFile and savedOriginFile from it, and onPostExecute clears both.
    ImageProcessor imageAttachment;
    // File name of the pending camera shot, rebuilt into a full path when request 1002 returns, so
    // it is also kept in saved state.
    String captureName;
    // Text of the message being sent, written by sendMessage and read later by MessageSendTask on
    // its background thread.
    String messageText;
    // One of ALL, CHAT or LOCATION; selects which rows the adapter shows and which types the
    // delete menu removes.
    String filter;
    // Adapter position of the most recently sent row, which onPostExecute un-hides once the server
    // accepts it.
    int newItemPosition;
    // 18001 for a group chat and 10001 for a one-to-one chat; the delete menu branches on it.
    int listType = 0;

    // Static, so the group and member of the open chat can be read without an instance; onDestroy
    // resets both to 0 only for the instance that set them last.
    static int groupSn = 0;
    static int memberUsn;
    // Last instance that ran onCreate; lets onDestroy tell whether a newer chat screen has already
    // taken over the static fields.
    private static ChattingActivity activeInstance;
    // Set true in onCreate and onResume, false in onPause, onStop and onDestroy, so it reflects
    // whether this screen is in front.
    static boolean isVisible = false;
    // GROUP or MEMBER (or whatever the TYPE extra held); decides message type, recipients and
    // which broadcasts are accepted.
    static String chatType;
    ListView listView;
    static SQLiteDatabase database;
    static SharedPreferences preferences;
    static SharedPreferences.Editor preferencesEditor;

    // Builds a camera intent that writes a full-size JPEG into the app's external Pictures/famy
    // folder and waits for it under request code 1002.
    private void startCameraCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", true);

        // Second-level timestamp, for example famy_20240101120000.jpg, so two shots seconds apart
        // get different names.
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowdate = date.format(new Date());

        captureName = "famy_"+nowdate+".jpg";

        // The target directory is created before the camera is asked to write into it.
        FamyCommonUtil.makeDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy");
        // Before Android N a plain file Uri can be handed to the camera app; from N on a file Uri
        // crossing apps is refused, so a FileProvider content Uri with read and write grants is
        // used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", captureName)));
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority string has to match a FileProvider declared with that same authority,
            // or getUriForFile throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), "com.vellario.android.famy.international.provider", new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", captureName)));
        }
        // The result arrives in onActivityResult under 1002, where the path is rebuilt from
        // captureName.
        startActivityForResult(intent, 1002);
    }

    // Handles three request codes: 1001 for a gallery pick, 1002 for a camera shot, and 3003 for a
    // room chosen in ChattingRoomDialog.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1001: picked from gallery
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {

                Uri uri = intent.getData();

                Uri rUri = Uri.parse(uri.toString());
                // Resolves the picked content Uri to a file path through the MediaStore DATA
                // column; when that column is null, a toast is shown and nothing is sent.
                Cursor c = getContentResolver().query(rUri, null, null, null, null);
                c.moveToNext();
                if (c.isNull(c.getColumnIndex(MediaStore.Images.Media.DATA))) {
                    FamyCommonUtil.setToastMessage(this, getString(R.string.ChattingActivity_2));
                } else {
                    String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                    // sendMessage picks up whatever imageAttachment.savedImageFile holds, so the
                    // image is set here before sendMessage(1) runs.
                    imageAttachment.setImageResource(path, UserSession.getUsn(ChattingActivity.this), "PROFILE");
                    sendMessage(1);
                }
            }
        }

        // 1002: captured with the camera
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {

                // The camera wrote to the path chosen in startCameraCapture, so the file is found
                // again from captureName rather than from the returned intent.
                Uri uri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", captureName));
                if (uri == null) {
                    FamyCommonUtil.setToastMessage(this, getString(R.string.ChattingActivity_2));

                    Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                    gallery.setType("image/*");
                    startActivityForResult(gallery, 1001);
                } else {
                    String path = uri.getPath();
                    imageAttachment.setImageResource(path, UserSession.getUsn(ChattingActivity.this), "PROFILE");
                    sendMessage(1);
                }
            }
        }

        // 3003: chat room chosen in ChattingRoomDialog
        if(requestCode == 3003) {
            // A missing extra reads as 0, and 0 for both means the all-messages notice screen.
            int tempGroupSn = intent.getIntExtra("GROUP_SN", 0);
            int tempUsn = intent.getIntExtra("USN", 0);

            if (tempGroupSn >= 0 || tempUsn >= 0) {

                // Routing by the pair: (0, 0) opens NotifyMessageActivity with type ALL, (group,
                // 0) opens a group chat, and (group, usn) with both positive opens a one-to-one
                // chat.
                if(tempGroupSn == 0 && tempUsn == 0) {
                    Intent goIntent = new Intent(ChattingActivity.this, NotifyMessageActivity.class);
                    goIntent.putExtra("GROUP_SN", tempGroupSn);
                    goIntent.putExtra("USN", tempUsn);
                    goIntent.putExtra("TYPE", "ALL");
                    startActivity(goIntent);
                } else if (tempGroupSn > 0 && tempUsn == 0) {
                    // A fresh ChattingActivity is started and this one finishes; the new one
                    // rewrites the static groupSn, memberUsn and activeInstance in its onCreate.
                    Intent goIntent = new Intent(ChattingActivity.this, ChattingActivity.class);
                    goIntent.putExtra("GROUP_SN", tempGroupSn);
                    goIntent.putExtra("USN", tempUsn);
                    goIntent.putExtra("TYPE", "GROUP");
                    startActivity(goIntent);
                } else if (tempGroupSn > 0 && tempUsn > 0) {
                    Intent goIntent = new Intent(ChattingActivity.this, ChattingActivity.class);
                    goIntent.putExtra("GROUP_SN", tempGroupSn);
                    goIntent.putExtra("USN", tempUsn);
                    goIntent.putExtra("TYPE", "MEMBER");
                    startActivity(goIntent);
                }

                // Runs for every non-negative pair, so this screen closes even when none of the
                // three branches started another activity.
                finish();
                overridePendingTransition(R.anim.leftin, R.anim.leftout);
            }
        }
    }

    // Order matters here: the group and member are resolved first, then the adapter is built, then
    // the receiver and buttons are wired, since the handlers use the adapter and the static ids.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before anything else so onDestroy of an older instance can see that this one
        // now owns the static fields.
        activeInstance = this;
        FamyCommonUtil.setStrictMode();
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chatting);

        preferences = getSharedPreferences("mypref", 0);
        preferencesEditor = preferences.edit();

        imageAttachment = new ImageProcessor(this);
        listView = (ListView)findViewById(R.id.list_chatting);

        EditText mMessage = (EditText)findViewById(R.id.message);

        TextView mTitle = (TextView)findViewById(R.id.text_title);

        // After recreation the ids, type, filter, draft text and pending camera file name come
        // from saved state, using the same keys that onSaveInstanceState writes.
        if(savedInstanceState != null) {
            // A session user number of 0 after recreation triggers a session refresh before the
            // server calls below use it.
            if(UserSession.getUsn(ChattingActivity.this) == 0) {
                UserSession.RefreshSession(this, "UPDATE");
            }
            groupSn = savedInstanceState.getInt("group_sn");
            memberUsn = savedInstanceState.getInt("usn");
            chatType = savedInstanceState.getString("type");
            filter = savedInstanceState.getString("filter");
            mMessage.setText(savedInstanceState.getString("message"));
            captureName = savedInstanceState.getString("capture_name");
        } else {
            Intent getIntent = getIntent();
            groupSn = getIntent.getIntExtra("GROUP_SN", 0);
            memberUsn = getIntent.getIntExtra("USN", 0);
            chatType = getIntent.getStringExtra("TYPE");

            // Group chats always use member 0, so the filter key and the delete query do not
            // depend on who opened the group.
            if(chatType.equals("GROUP")) {
                memberUsn = 0;
            }
            // The filter is remembered per conversation, for example LAST_FILTER_MODE_12_0 for
            // group 12, and defaults to ALL.
            filter = preferences.getString("LAST_FILTER_MODE_" + groupSn + "_" + memberUsn, "ALL");
        }

        ServerApi.setMyFamilyGroup(ChattingActivity.this, null, null);
        // Clears the unread count for this group on opening, then refreshes the per-group new
        // counts.
        ServerApi.resetNewMessageCount(ChattingActivity.this, 0, groupSn, 0);
        ServerApi.setFamilyGroupNewCount(ChattingActivity.this);

        // The group list is fetched again when the first call left it null, since the loop below
        // reads it directly.
        if(ServerApi.getFamilyGroup(ChattingActivity.this) == null) {
            ServerApi.setMyFamilyGroup(ChattingActivity.this, null, null);
        }

        ArrayList<GroupInfo> mFamilyGroup = ServerApi.getFamilyGroup(ChattingActivity.this);

        // The last group whose usn equals groupSn wins. If none matches, currentGroup is null.
        currentGroup = null;
        // For example, with groupSn 12 the loop ends with the group whose usn is 12, or with
        // currentGroup still null.
        for(int i=0; i < mFamilyGroup.size(); i++) {
            if(mFamilyGroup.get(i).usn == groupSn) {
                currentGroup = mFamilyGroup.get(i);
            }
        }

        // The member lookup runs only when a group was found.
        for(int i=0; currentGroup != null && i < currentGroup.members.size(); i++) {
            if(currentGroup.members.get(i).Usn == memberUsn) {
                currentMember = currentGroup.members.get(i);
            }
        }

        // 18001: group chat, 10001: one-to-one chat
        if(currentGroup != null) {
            // The title counts members whose Status is C; with four members of whom three are C,
            // the formatted title gets the group name and 3.
            if(chatType.equals("GROUP")) {
                int CurrentUser = 0;
                for (int i = 0; i < currentGroup.members.size(); i++) {
                    if (currentGroup.members.get(i).Status.equals("C")) {
                        CurrentUser += 1;
                    }
                }
                mTitle.setText(getString(R.string.ChattingActivity_0, currentGroup.name, CurrentUser));

                // 18001 tells the adapter this is a group list; the member list is passed so rows
                // can be matched to members.
                chattingAdapter = new ChattingActivity2(ChattingActivity.this, 18001, groupSn, UserSession.getUsn(this), memberUsn, currentGroup.members, listView);
                chattingAdapter.setChattingList(filter);

                listType = 18001;
            } else {
                // With no matching member no adapter is made, so the send, filter and receiver
                // paths skip their work for this chat.
                if(currentMember != null) {
                    mTitle.setText(currentGroup.name + " (" + currentMember.Name + ")");

                    chattingAdapter = new ChattingActivity2(ChattingActivity.this, 10001, groupSn, UserSession.getUsn(ChattingActivity.this), memberUsn, currentGroup.members, listView);
                    chattingAdapter.setChattingList(filter);
                }
                listType = 10001;
            }
        }

        isVisible = true;
        // Only senders holding the app's C2D_MESSAGE permission can deliver to this receiver; it
        // is unregistered in onDestroy.
        registerReceiver(chatReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);

        ImageView imgAll = (ImageView)findViewById(R.id.img_list_all);
        ImageView imgChat = (ImageView)findViewById(R.id.img_list_chat);
        ImageView imgLocation = (ImageView)findViewById(R.id.img_list_location);
        TextView textAll = (TextView)findViewById(R.id.text_list_all);
        TextView textChat = (TextView)findViewById(R.id.text_list_chat);
        TextView textLocation = (TextView)findViewById(R.id.text_list_location);

        // All three tabs are reset to the off look first, and then the saved filter's tab is
        // turned on; any unknown filter value lights ALL.
        imgAll.setImageResource(R.drawable.btn_select_off);
        imgChat.setImageResource(R.drawable.btn_select_off);
        imgLocation.setImageResource(R.drawable.btn_select_off);

        textAll.setTextColor(Color.parseColor("#c5c5c5"));
        textChat.setTextColor(Color.parseColor("#c5c5c5"));
        textLocation.setTextColor(Color.parseColor("#c5c5c5"));

        if(filter.equals("ALL")) {
            imgAll.setImageResource(R.drawable.btn_select_on);
            textAll.setTextColor(Color.parseColor("#989898"));
        } else if(filter.equals("CHAT")) {
            imgChat.setImageResource(R.drawable.btn_select_on);
            textChat.setTextColor(Color.parseColor("#989898"));
        } else if(filter.equals("LOCATION")) {
            imgLocation.setImageResource(R.drawable.btn_select_on);
            textLocation.setTextColor(Color.parseColor("#989898"));
        } else {
            imgAll.setImageResource(R.drawable.btn_select_on);
            textAll.setTextColor(Color.parseColor("#989898"));
        }

        // Each tab handler repeats the same steps: highlight its own tab, store the choice under
        // this conversation's key, set filter, and reload the adapter list.
        final LinearLayout btnAllChatting = (LinearLayout)findViewById(R.id.check_list_all);
        btnAllChatting.setClickable(true);
        btnAllChatting.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                ImageView imgAllChatting = (ImageView)findViewById(R.id.img_list_all);
                ImageView imgChatAlone = (ImageView)findViewById(R.id.img_list_chat);
                ImageView imgChatLocation = (ImageView)findViewById(R.id.img_list_location);

                imgAllChatting.setImageResource(R.drawable.btn_select_on);
                imgChatAlone.setImageResource(R.drawable.btn_select_off);
                imgChatLocation.setImageResource(R.drawable.btn_select_off);

                TextView textAllChatting = (TextView)findViewById(R.id.text_list_all);
                TextView textChatAlone = (TextView)findViewById(R.id.text_list_chat);
                TextView textChatLocation = (TextView)findViewById(R.id.text_list_location);

                textAllChatting.setTextColor(Color.parseColor("#989898"));
                textChatAlone.setTextColor(Color.parseColor("#c5c5c5"));
                textChatLocation.setTextColor(Color.parseColor("#c5c5c5"));

                // commit writes synchronously, so the choice is stored before the list reloads.
                ChattingActivity.preferencesEditor.putString("LAST_FILTER_MODE_" + groupSn + "_" + memberUsn, "ALL");
                ChattingActivity.preferencesEditor.commit();

                filter = "ALL";
                if(chattingAdapter != null) chattingAdapter.setChattingList(filter);
            }
        });

        final LinearLayout btnChatAlone = (LinearLayout)findViewById(R.id.check_list_chat);
        btnChatAlone.setClickable(true);
        btnChatAlone.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                ImageView imgAllChatting = (ImageView)findViewById(R.id.img_list_all);
                ImageView imgChatAlone = (ImageView)findViewById(R.id.img_list_chat);
                ImageView imgChatLocation = (ImageView)findViewById(R.id.img_list_location);

                imgAllChatting.setImageResource(R.drawable.btn_select_off);
                imgChatAlone.setImageResource(R.drawable.btn_select_on);
                imgChatLocation.setImageResource(R.drawable.btn_select_off);

                TextView textAllChatting = (TextView)findViewById(R.id.text_list_all);
                TextView textChatAlone = (TextView)findViewById(R.id.text_list_chat);
                TextView textChatLocation = (TextView)findViewById(R.id.text_list_location);

                textAllChatting.setTextColor(Color.parseColor("#c5c5c5"));
                textChatAlone.setTextColor(Color.parseColor("#989898"));
                textChatLocation.setTextColor(Color.parseColor("#c5c5c5"));

                ChattingActivity.preferencesEditor.putString("LAST_FILTER_MODE_" + groupSn + "_" + memberUsn, "CHAT");
                ChattingActivity.preferencesEditor.commit();

                filter = "CHAT";
                if(chattingAdapter != null) chattingAdapter.setChattingList(filter);
            }
        });

        final LinearLayout btnChatLocation = (LinearLayout)findViewById(R.id.check_list_location);
        btnChatLocation.setClickable(true);
        btnChatLocation.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                ImageView imgAllChatting = (ImageView)findViewById(R.id.img_list_all);
                ImageView imgChatAlone = (ImageView)findViewById(R.id.img_list_chat);
                ImageView imgChatLocation = (ImageView)findViewById(R.id.img_list_location);

                imgAllChatting.setImageResource(R.drawable.btn_select_off);
                imgChatAlone.setImageResource(R.drawable.btn_select_off);
                imgChatLocation.setImageResource(R.drawable.btn_select_on);

                TextView textAllChatting = (TextView)findViewById(R.id.text_list_all);
                TextView textChatAlone = (TextView)findViewById(R.id.text_list_chat);
                TextView textChatLocation = (TextView)findViewById(R.id.text_list_location);

                textAllChatting.setTextColor(Color.parseColor("#c5c5c5"));
                textChatAlone.setTextColor(Color.parseColor("#c5c5c5"));
                textChatLocation.setTextColor(Color.parseColor("#989898"));

                ChattingActivity.preferencesEditor.putString("LAST_FILTER_MODE_" + groupSn + "_" + memberUsn, "LOCATION");
                ChattingActivity.preferencesEditor.commit();

                filter = "LOCATION";
                if(chattingAdapter != null) chattingAdapter.setChattingList(filter);
            }
        });

        final LinearLayout btnClose = (LinearLayout)findViewById(R.id.btn_close);
        btnClose.setClickable(true);
        btnClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the room picker; its choice comes back under request code 3003.
        final LinearLayout btnChatList = (LinearLayout)findViewById(R.id.btn_chat_list);
        btnChatList.setClickable(true);
        btnChatList.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(ChattingActivity.this, ChattingRoomDialog.class);
                intent.putExtra("TYPE", "CHATTING_MODE");
                startActivityForResult(intent, 3003);
            }
        });

        final LinearLayout btnSend = (LinearLayout)findViewById(R.id.btn_send);
        btnSend.setClickable(true);
        btnSend.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                sendMessage(0);
            }
        });

        // Shows the album or camera chooser built in setImageSelect.
        final LinearLayout btnImage = (LinearLayout)findViewById(R.id.btn_image);
        btnImage.setClickable(true);
        btnImage.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                setImageSelect();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // After confirmation, deletes from the local message table the rows of this conversation
        // whose types belong to the current filter, then reloads the list.
        TextView mMenuDeleteMessage = (TextView)findViewById(R.id.menu_delete_chatting);
        mMenuDeleteMessage.setClickable(true);
        mMenuDeleteMessage.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                new AlertDialog.Builder(ChattingActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0105))
                        .setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        }).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cached in the static database field, the same way sendMessage does
                        // before its insert.
                        database = FamilyDatabaseHelper.getInstance(ChattingActivity.this).getWritableDatabase();

                        // Group chats delete by group_sn alone, while one-to-one chats also match
                        // tusn to memberUsn.
                        if(listType == 18001) {
                            String sqlString = "";
                            if(filter.equals("ALL")) {
                                sqlString = "(type = 18001 OR type = 18002 OR type = 19001 OR type = 50007 OR type = 50008 OR type = 50009)";
                            } else if(filter.equals("CHAT")) {
                                sqlString = "(type = 18001 OR type = 18002)";
                            } else if(filter.equals("LOCATION")) {
                                sqlString = "(type = 19001 OR type = 50007 OR type = 50008 OR type = 50009)";
                            } else {
                                sqlString = "(type = 18001 OR type = 18002 OR type = 19001)";
                            }
                            // For group 12 with filter CHAT this runs DELETE FROM message WHERE
                            // group_sn = 12 AND (type = 18001 OR type = 18002).
                            database.execSQL("DELETE FROM message WHERE group_sn = " + groupSn + " AND " + sqlString);

                        } else {
                            String sqlString = "";
                            if(filter.equals("ALL")) {
                                sqlString = "(type = 10001 OR type = 13001 OR type = 14001 OR type = 15001 OR type = 16001)";
                            } else if(filter.equals("CHAT")) {
                                sqlString = "(type = 10001)";
                            } else if(filter.equals("LOCATION")) {
                                sqlString = "(type = 13001 OR type = 14001 OR type = 50007 OR type = 50008 OR type = 50009)";
                            } else {
                                sqlString = "(type = 10001 OR type = 13001 OR type = 14001 OR type = 15001 OR type = 16001)";
                            }
                            // For group 12, member 7 and filter CHAT this runs DELETE FROM message
                            // WHERE group_sn = 12 AND tusn = 7 AND (type = 10001).
                            database.execSQL("DELETE FROM message WHERE group_sn = " + groupSn + " AND tusn = " + memberUsn + " AND " + sqlString);
                        }


                        FamyCommonUtil.setToastMessage(ChattingActivity.this, getString(R.string.famy_string_0106));
                        // Reloads with the same filter so the deleted rows disappear from view.
                        if(chattingAdapter != null) chattingAdapter.setChattingList(filter);
                    }
                }).show();
            }
        });

        // Set up front so any way of leaving returns RESULT_OK with this conversation's ids and
        // ACTION NONE to the caller.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("GROUP_SN", groupSn);
        returnIntent.putExtra("USN", memberUsn);
        returnIntent.putExtra("ACTION", "NONE");
        setResult(RESULT_OK, returnIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(chatReceiver);

        // If a newer chat screen already ran onCreate, its ids are kept; only the owning instance
        // zeroes them.
        if(activeInstance == this) {
            activeInstance = null;
            memberUsn = 0;
            groupSn = 0;
        }
        isVisible = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission is requested, with code 1, so the first result decides
        // whether capture starts or an alert is shown.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraCapture();
        } else {
            new AlertDialog.Builder(ChattingActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0472))
                    .setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    // Writes every value that onCreate reads back from saved state, including the draft text and
    // the pending camera file name.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EditText mMessage = (EditText)findViewById(R.id.message);
        outState.putInt("group_sn", groupSn);
        outState.putInt("usn", memberUsn);
        outState.putString("type", chatType);
        outState.putString("filter", filter);
        outState.putString("message", mMessage.getText().toString());
        outState.putString("capture_name", captureName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    // type 0 sends the typed text and refuses an empty box; any other type sends an attachment
    // with empty text and clears the box.
    public void sendMessage(int type) {
        if(chattingAdapter == null) {
            return;
        }
        EditText mMessage = (EditText)findViewById(R.id.message);
        // Apostrophes are swapped for the prime sign so the text can sit inside the single-quoted
        // SQL literal below.
        messageText = mMessage.getText().toString().replace("'", "\u2032");

        if(type == 0) {
            if(messageText.length() == 0) {
                new AlertDialog.Builder(ChattingActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.ChattingActivity_1))
                        .setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        }).show();
                return;
            }
        } else {
            messageText = "";
            mMessage.setText("");
        }

        // Only the file name of the thumbnail is stored in the row; an empty string means no
        // attachment.
        String attachmentLocation = "";

        if (imageAttachment.savedImageFile != null) {
            attachmentLocation = imageAttachment.savedImageFile.getName();
        }

        // 18001 is used for group chats and 10001 for one-to-one chats, matching listType and the
        // types the receiver accepts.
        int messageType = 0;
        if(chatType.equals("GROUP")) {
            messageType = 18001;
        } else {
            messageType = 10001;
        }

        database = FamilyDatabaseHelper.getInstance(ChattingActivity.this).getWritableDatabase();
        // 20001 marks rows written by this send, while the receiver adds incoming rows with 20002.
        database.execSQL("INSERT INTO message VALUES (null, " + groupSn + ", " + UserSession.getUsn(this) + ", " + memberUsn + ", " + messageType + ", 20001, '', '" + attachmentLocation + "', '" + messageText.replace("'", "\u2032") + "', " + new Date().getTime() + " , 0, 0)");
        // The returned position is kept so onPostExecute can un-hide this row once the server
        // takes it. Only the latest send's position is stored.
        newItemPosition = chattingAdapter.addChattingList(messageType, 20001, UserSession.getUsn(ChattingActivity.this), memberUsn, attachmentLocation, messageText, new Date().getTime());

        LinearLayout btnSend = (LinearLayout)findViewById(R.id.btn_send);
        // Stays disabled until onPostExecute, so a second send cannot overwrite messageText,
        // newItemPosition or the attachment while the task still reads them.
        btnSend.setEnabled(false);

        new MessageSendTask().execute();

        mMessage.setText("");
    }

    // Shows a two-button chooser; the album button requests a gallery image under 1001 and the
    // camera button captures a photo, asking for the camera permission first where needed.
    public void setImageSelect() {

        final Dialog dialog = new Dialog(ChattingActivity.this, R.style.FullDialog);

        dialog.setContentView(R.layout.select_image_upload);

        // The dialog can only be closed by picking one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);

        ImageView btnAlbum = (ImageView)dialog.findViewById(R.id.pop_btn_write_album);
        ImageView btnCamera = (ImageView)dialog.findViewById(R.id.pop_btn_write_camera);

        // Darkens on press and clears on release, acting only on release; returning true consumes
        // the gesture so the release event arrives.
        btnAlbum.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
                    dialog.dismiss();
                    Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                    gallery.setType("image/*");
                    startActivityForResult(gallery, 1001);
                }
                return true;
            }
        });

        btnCamera.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
                    dialog.dismiss();

                    // Before Android M permissions are granted at install, so capture starts
                    // directly.
                    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        startCameraCapture();
                    } else {
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(ChattingActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // The answer arrives in onRequestPermissionsResult, which starts
                            // capture when it is granted.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        } else {
                            startCameraCapture();
                        }
                    }
                }
                return true;
            }
        });

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        dialog.show();
    }

    // Turns a broadcast message into a row only when it belongs to the open chat: group types
    // 18001 or 18002 whose group matches groupSn, or type 10001 whose member matches memberUsn.
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getExtras().getString("message");
            if(message != null && chattingAdapter != null) {
                // The parsed fields are used as follows here: index holds the message type, count
                // the group, level the member, order the sender, remark the attachment and title
                // the text.
                PlaceInfo info = ServerApi.getMessageInfo(ChattingActivity.this, message);
                // Group rows use this user's usn in the sender slot and info.level in the member
                // slot.
                if (chatType.equals("GROUP") && info.index == 18001 && info.count == groupSn) {
                    chattingAdapter.addChattingList(info.index, 20002, UserSession.getUsn(ChattingActivity.this), info.level, info.remark, info.title, info.timeMillis);
                } else if (chatType.equals("GROUP") && info.index == 18002 && info.count == groupSn) {
                    chattingAdapter.addChattingList(info.index, 20002, UserSession.getUsn(ChattingActivity.this), info.level, info.remark, info.title, info.timeMillis);
                } else if (chatType.equals("MEMBER") && info.index == 10001 && info.level == memberUsn) {
                    chattingAdapter.addChattingList(info.index, 20002, info.order, info.level, info.remark, info.title, info.timeMillis);
                }
            }
        }
    };

    // Posts the pending message and attachments to the server off the main thread; it returns an
    // array holding OK only when the server answers result OK, and null otherwise.
    private class MessageSendTask extends AsyncTask<Void, Void, String[]> {

        protected String[] doInBackground(Void... unused) {
            try {
                String url = AppConfig2.apiUrl + "/main.php";
                HashMap<String, String> formParams = new HashMap<String, String>();
                HashMap<String, String> filePath = new HashMap<String, String>();

                // The thumbnail and the original are sent as separate multipart files, each only
                // when present.
                if (imageAttachment.savedImageFile != null) {
                    filePath.put("attach_thumb", imageAttachment.savedImageFile.getAbsolutePath());
                }

                if (imageAttachment.savedOriginFile != null) {
                    filePath.put("attach_origin", imageAttachment.savedOriginFile.getAbsolutePath());
                }

                String ToUser = "";
                int messageType = 0;

                // currentGroup is non-null here because sendMessage only starts this task when the
                // adapter exists, and the adapter is built only after a group was found.
                if(chatType.equals("GROUP")) {

                    int j = 0;
                    // Recipients are the other members whose Status is C, and each later one is
                    // put in front; members 7, 9 and 11 give "11, 9, 7".
                    for(int i=0; i<currentGroup.members.size(); i++) {
                        if(currentGroup.members.get(i).Usn != UserSession.getUsn(ChattingActivity.this)) {
                            if(currentGroup.members.get(i).Status.equals("C")) {
                                if(j == 0) {
                                    ToUser += "" + currentGroup.members.get(i).Usn;
                                } else {
                                    ToUser = currentGroup.members.get(i).Usn + ", " + ToUser;
                                }
                                j++;
                            }
                        }
                    }
                    messageType = 18001;
                } else {
                    ToUser += "" + memberUsn;
                    messageType = 10001;
                }

                SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
                String regDate = date.format(new Date());

                formParams.put("api", "message_send");
                formParams.put("message_type", "" + messageType);
                // The group id comes from currentGroup.usn, which equals groupSn after the lookup
                // in onCreate.
                formParams.put("group_sn", "" + currentGroup.usn);
                formParams.put("group_name", currentGroup.name);
                formParams.put("usn", "" + UserSession.getUsn(ChattingActivity.this));
                formParams.put("name", UserSession.getName(ChattingActivity.this));
                formParams.put("to_usn", ToUser);
                formParams.put("message", messageText);

                formParams.put("reg_date", regDate);

                String resultsValue = ServerApi.postMultipart(ChattingActivity.this, url, 20000, formParams, filePath);

                // A null, empty or ERROR reply, or any result other than OK, falls through to
                // return null.
                if(resultsValue != null && !resultsValue.equals("") && !resultsValue.equals("ERROR")) {
                    JSONObject jsonObject = new JSONObject(resultsValue);
                    if (jsonObject.getString("result").equals("OK")) {
                        return new String[] { "OK" };
                    }
                }

            } catch (Exception e) {
                // Any exception, including a JSON parse failure, also ends with null, which
                // onPostExecute treats as not sent.
                FamyCommonUtil.setToastMessage(ChattingActivity.this, getString(R.string.Common_Error_1));
                return null;
            }
            return null;

        }
        /**
         * Runs on the main thread, so it can reset the attachment, re-enable Send and update the
         * list.
         */
        protected void onPostExecute(String[] results) {
            // Cleared so the next text-only send does not carry the old image again.
            imageAttachment.savedOriginFile = null;
            imageAttachment.savedImageFile = null;
            LinearLayout btnSend = (LinearLayout)findViewById(R.id.btn_send);
            btnSend.setEnabled(true);

            // Only a message that the server took is shown as sent; a refused one keeps its label.
            if (results != null) ((ChatMessage)ChattingActivity2.chattingAdapter.getItem(newItemPosition)).isHidden = false;
            // Refreshes through the static adapter of ChattingActivity2 that holds the rows,
            // whether or not the send succeeded.
            ChattingActivity2.chattingAdapter.notifyDataSetChanged();

            super.onPostExecute(results);
        }
    }
}
