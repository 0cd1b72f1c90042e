/*
 * Binds each SocialInfo in the list to one row view and wires up every interactive part of that
 * row. getView reads the item at the given position and sets its texts, visibilities and images.
 * It then attaches listeners that either start activities (view, reply, modify, road view) or pass
 * this adapter and the position to the like, share and delete listeners. Those listeners later
 * read context and items from here. Rows can be recycled, so each check below sets its views on
 * both branches; no state from an earlier item may show through.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter object that handles showing a list of social posts.<br />
 * This class shows a post with the writer's profile image, name, register date, contents
 * and attached images. If the post is from the current user, then there are delete and modify buttons
 */
class SocialListAdapter extends ArrayAdapter<SocialInfo> {
    /**
     * Within this class it is used only for overridePendingTransition after an activity starts;
     * the activities themselves are started through context.
     */
    Activity activity;
    // Context for retrieving resources and starting activities
    Context context;
    // List of item in Social
    ArrayList<SocialInfo> items;
    // The layout id of the row
    int layoutResId;

    /**
     * Constructor for initialization<br />
     *
     * @param activity  : Calling activity
     * @param context   : Runtime context
     * @param textViewResId : The layout id of the row
     * @param items : List of items
     */
    public SocialListAdapter(Activity activity, Context context, int textViewResId, ArrayList<SocialInfo> items) {
        // The same list object is handed to ArrayAdapter, so the superclass's count and getItem
        // work on items as well.
        super(context, textViewResId, items);
        this.activity = activity;
        this.context = context;
        this.items = items;
        // The row layout id is kept here because getView inflates the layout itself when no
        // recycled view is passed in.
        this.layoutResId = textViewResId;
        
    }

    /**
     * Create a form on screen to show a row of a social post<br />
     *
     * @param position : Item position to be displayed on the screen
     * @param view : Calling view context
     * @param parent : Parent view in which this view is to be included
     * 
     * @return A view filled with the data processed
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ImageView memberImage, deleteImage, roadviewImage;
        ImageView attachImage0, attachImage1, attachImage2, attachImage3, attachImage4;
        
        TextView nameText, positionText, regDateText, completeText, completeMessageText;
        TextView  contentText, addressText, typeText;
        TextView goodText, replyText, modifyText;
        
        LinearLayout contentLayout, goodLayout, replyLayout, shareLayout ;
        HorizontalScrollView  attachLayout;
        
        // If there is no view, then go for layout inflater to make a view from the predefined form
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout_ attributes on the row's root element are not applied
            // from the XML; the ListView supplies its own layout params.
            view = vi.inflate(this.layoutResId, null);
        }

        // Every child is looked up by id on each call, whether the row is new or recycled. The
        // layout must hold each id with the matching view type, or the casts throw.
        contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
        goodLayout = (LinearLayout) view.findViewById(R.id.layout_good);
        replyLayout = (LinearLayout) view.findViewById(R.id.layout_reply);
        shareLayout = (LinearLayout) view.findViewById(R.id.layout_share);

        
        attachLayout = (HorizontalScrollView) view.findViewById(R.id.layout_attach);
        
        memberImage = (ImageView) view.findViewById(R.id.image_member);
        deleteImage = (ImageView) view.findViewById(R.id.image_delete);
        roadviewImage = (ImageView) view.findViewById(R.id.image_roadview);
        
        attachImage0 = (ImageView) view.findViewById(R.id.image_attach_0);
        attachImage1 = (ImageView) view.findViewById(R.id.image_attach_1);
        attachImage2 = (ImageView) view.findViewById(R.id.image_attach_2);
        attachImage3 = (ImageView) view.findViewById(R.id.image_attach_3);
        attachImage4 = (ImageView) view.findViewById(R.id.image_attach_4);
        
        nameText = (TextView) view.findViewById(R.id.text_name);        
        positionText = (TextView) view.findViewById(R.id.text_position);
        typeText = (TextView) view.findViewById(R.id.text_type);
        
        contentText = (TextView) view.findViewById(R.id.text_content);
        addressText = (TextView) view.findViewById(R.id.text_address);
        regDateText = (TextView) view.findViewById(R.id.text_reg_date);
        
        goodText = (TextView) view.findViewById(R.id.text_good);
        replyText = (TextView) view.findViewById(R.id.text_reply);
        modifyText = (TextView) view.findViewById(R.id.text_modify);
        
        
        completeText = (TextView) view.findViewById(R.id.text_complete);
        completeMessageText = (TextView) view.findViewById(R.id.text_complete_message);

        // Put text data for each components
        // and make click listeners to its focused component 
        positionText.setText(items.get(position).position);
        regDateText.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).regDate, 18));
        // Counts are turned into strings by concatenation because setText with a bare int would
        // treat it as a string resource id.
        goodText.setText(items.get(position).goodCount + "");
        replyText.setText(items.get(position).replyCount + "");
        
        // Both branches go through Html.fromHtml, so content is read as HTML markup. Example:
        // content "Hi" with hasMore true shows "Hi..." followed by the famy_string_0317 text in
        // grey #a0a0a0.
        if (items.get(position).hasMore)        
            contentText.setText(Html.fromHtml(items.get(position).content + "..." +
                                "<font color='#a0a0a0'>" + context.getString(R.string.famy_string_0317) + "</font>"));
        else
            contentText.setText(Html.fromHtml(items.get(position).content));
        
        // Ownership is decided by comparing the item's usn with the session user's usn using ==.
        // Delete and modify appear only for the owner. The complete action appears only when that
        // owner's post has type "SOS" and progress "S".
        if (items.get(position).usn == UserSession.getUsn(context)) {
            deleteImage.setVisibility(View.VISIBLE);
            modifyText.setVisibility(View.VISIBLE);
            // type and progress must be non-null here, because equals is called on them directly.
            if (items.get(position).type.equals("SOS") && items.get(position).progress.equals("S"))
                completeText.setVisibility(View.VISIBLE);
            else
                completeText.setVisibility(View.GONE);
        }
        else {
            deleteImage.setVisibility(View.GONE);
            modifyText.setVisibility(View.GONE);
            completeText.setVisibility(View.GONE);
        }
        
        // Unlike completeText, this message shows for every viewer. It needs progress "C" while
        // completeText needs "S", so at most one of the two is ever visible.
        if (items.get(position).type.equals("SOS") && items.get(position).progress.equals("C"))
            completeMessageText.setVisibility(View.VISIBLE);
        else
            completeMessageText.setVisibility(View.GONE);
        
        // The label is cleared as well as hidden, so a recycled row that showed SOS keeps no stale
        // text.
        if (items.get(position).type.equals("SOS")) {
            typeText.setVisibility(View.VISIBLE);
            typeText.setText("SOS");
        }
        else {
            typeText.setVisibility(View.GONE);            
            typeText.setText("");
        }
        
        // An empty address hides the road view button. A non-empty one shows it only when
        // MapDispatcher.isLocationKorea accepts the item's latitude and longitude. Because a GONE
        // view gets no touches, the road view listener below can only fire for such rows.
        if (items.get(position).address.equals("")) {
            roadviewImage.setVisibility(View.GONE);
            addressText.setText("");
        }
        else {
            addressText.setText(items.get(position).address);
            
            if (MapDispatcher.isLocationKorea(context, items.get(position).latitude, items.get(position).longitude))
                roadviewImage.setVisibility(View.VISIBLE);
            else roadviewImage.setVisibility(View.GONE);
        }
        
        // Posts whose appInfo is "ADMIN" show the app name and the app icon in place of the
        // writer's name and image.
        if (items.get(position).appInfo.equals("ADMIN")) {
            nameText.setText(context.getString(R.string.app_name));      
            // LOAD MEMBER IMAGE                
            memberImage.setImageResource(R.drawable.famy_icon);              
        }
        else {        
            if (items.get(position).userImage.equals("")) {
                nameText.setText(items.get(position).userName);                
                // With no userImage, a default icon from FamyCommonUtil.getManIcon is decoded from
                // resources on each bind and scaled to 150 by 150 pixels with filtering.
                memberImage.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                        context.getResources(),FamyCommonUtil.getManIcon(0, "NORMAL")), 150, 150, true));                
            }
            else {
                nameText.setText(items.get(position).userName);            
                // LOAD MEMBER IMAGE
                String url = AppConfig2.attachUrl + "/" + items.get(position).userPath +
                                   "/" + items.get(position).userImage;                
                // The URL is attachUrl, userPath and userImage joined by slashes. For example,
                // attachUrl A, userPath "u1" and userImage "p.jpg" give "A/u1/p.jpg".
                ResourceImageLoader.INSTANCE.setImageBitmap(url, memberImage);
            }       
        }        
             
        // A null or empty attachInfo hides the whole strip. Otherwise only the first five entries
        // are shown, one per fixed slot, and entries past index 4 are ignored.
        if (items.get(position).attachInfo != null && items.get(position).attachInfo.length > 0) {
            attachLayout.setVisibility(View.VISIBLE);
            // All five slots are hidden first, so a recycled row keeps no image from an earlier
            // item; each non-empty entry then shows its own slot again. Example: attachInfo
            // {"a.jpg", "", "b.jpg"} shows slots 0 and 2, loads A/socialPath/a.jpg and
            // A/socialPath/b.jpg, and leaves slots 1, 3 and 4 hidden.
            attachImage0.setVisibility(View.GONE);
            attachImage1.setVisibility(View.GONE);
            attachImage2.setVisibility(View.GONE);
            attachImage3.setVisibility(View.GONE);
            attachImage4.setVisibility(View.GONE);
            
            // Attachment URLs use socialPath, not the userPath used for the profile image. An
            // empty file name leaves its slot hidden.
            if (items.get(position).attachInfo.length > 0 && !items.get(position).attachInfo[0].equals("")) {
                attachImage0.setVisibility(View.VISIBLE);
                String url = AppConfig2.attachUrl + "/" + items.get(position).socialPath +
                        "/" + items.get(position).attachInfo[0];                
                ResourceImageLoader.INSTANCE.setImageBitmap(url, attachImage0);
                attachImage0.setClickable(true);
                // Each thumbnail opens the post in VIEW mode through goSocialview, the same as
                // tapping the content area. The final position parameter is captured, so the click
                // targets the row as it was bound.
                attachImage0.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        goSocialview(items.get(position).socialSn, position);
                    }
                });
            }
            // Slots 1 to 4 repeat the slot 0 steps with their own index. The length check before
            // each index keeps shorter arrays from throwing ArrayIndexOutOfBoundsException.
            if (items.get(position).attachInfo.length > 1 && !items.get(position).attachInfo[1].equals("")) {
                attachImage1.setVisibility(View.VISIBLE);
                String url = AppConfig2.attachUrl + "/" + items.get(position).socialPath +
                        "/" + items.get(position).attachInfo[1];                
                ResourceImageLoader.INSTANCE.setImageBitmap(url, attachImage1);
                attachImage1.setClickable(true);
                attachImage1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        goSocialview(items.get(position).socialSn, position);
                    }
                });
            }
            if (items.get(position).attachInfo.length > 2 && !items.get(position).attachInfo[2].equals("")) {
                attachImage2.setVisibility(View.VISIBLE);
                String url = AppConfig2.attachUrl + "/" + items.get(position).socialPath +
                        "/" + items.get(position).attachInfo[2];                
                ResourceImageLoader.INSTANCE.setImageBitmap(url, attachImage2);
                attachImage2.setClickable(true);
                attachImage2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        goSocialview(items.get(position).socialSn, position);
                    }
                });
            }
            if (items.get(position).attachInfo.length > 3 && !items.get(position).attachInfo[3].equals("")) {
                attachImage3.setVisibility(View.VISIBLE);
                String url = AppConfig2.attachUrl + "/" + items.get(position).socialPath +
                        "/" + items.get(position).attachInfo[3];                
                ResourceImageLoader.INSTANCE.setImageBitmap(url, attachImage3);
                attachImage3.setClickable(true);
                attachImage3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        goSocialview(items.get(position).socialSn, position);
                    }
                });
            }
            if (items.get(position).attachInfo.length > 4 && !items.get(position).attachInfo[4].equals("")) {
                attachImage4.setVisibility(View.VISIBLE);
                String url = AppConfig2.attachUrl + "/" + items.get(position).socialPath +
                        "/" + items.get(position).attachInfo[4];                
                ResourceImageLoader.INSTANCE.setImageBitmap(url, attachImage4);
                attachImage4.setClickable(true);
                attachImage4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        goSocialview(items.get(position).socialSn, position);
                    }
                });
            }
        }
        else attachLayout.setVisibility(View.GONE);
        

        // The listener is set even while completeText is hidden, and it can only be clicked when
        // the ownership and progress checks above made it visible. It passes the post's socialSn
        // to PopupDialogs.displayPopupSocialSOSComplete.
        completeText.setClickable(true);
        completeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PopupDialogs.displayPopupSocialSOSComplete(context, items.get(position).socialSn);
            }
        });
        
        modifyText.setClickable(true);
        modifyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;         
                intent = new Intent(context, SocialWriteActivity.class); 
                // CLEAR_TOP with SINGLE_TOP means that when the target activity is already in the
                // task, the activities above it are cleared. That instance then gets the intent
                // through onNewIntent instead of being created again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
                intent.putExtra("SOCIAL_SN", items.get(position).socialSn);
                // Unlike the view and reply intents, TYPE here carries the post's own type rather
                // than VIEW or REPLY.
                intent.putExtra("TYPE", items.get(position).type);
                intent.putExtra("POSITION", position);
                context.startActivity(intent);
                // overridePendingTransition is an Activity method, so it goes through activity
                // rather than context. It must follow startActivity to apply the slide animations
                // to this transition.
                activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);                
            }
        });
        
        // A new DeleteTouchListener is attached on every bind, so the delete flow works on the
        // position this row currently shows.
        deleteImage.setOnTouchListener(new DeleteTouchListener(this, position));
        
        // Gives the same press feedback as the delete icon. It tints on ACTION_DOWN and returns
        // true so the up event arrives, then clears the tint and opens the road view on ACTION_UP.
        roadviewImage.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                boolean ret = false;              
                if(motion.getAction() == MotionEvent.ACTION_DOWN)
                {
                   ((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
                   
                   ret = true;
                }
                else if(motion.getAction() == MotionEvent.ACTION_UP)
                {
                    ((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
                    
                    Intent intent;
                    intent = new Intent(context, RoadViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
                    // The coordinates are the same latitude and longitude that isLocationKorea
                    // checked when deciding to show this button.
                    intent.putExtra("LATITUDE", items.get(position).latitude);
                    intent.putExtra("LONGITUDE", items.get(position).longitude);        
                    context.startActivity(intent);
                    
                    ret = true;
                }
                return ret;
            }            
         });
        
        contentLayout.setClickable(true);
        // The content and reply areas open the same SocialViewActivity with the same flags,
        // socialSn and position. Only the TYPE extra differs: VIEW here and REPLY for the reply
        // area below.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(context, SocialViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
                intent.putExtra("SOCIAL_SN", items.get(position).socialSn);
                intent.putExtra("TYPE", "VIEW");
                intent.putExtra("POSITION", position);
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);  
            }
        });
        
        replyLayout.setClickable(true);
        replyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(context, SocialViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
                intent.putExtra("SOCIAL_SN", items.get(position).socialSn);
                intent.putExtra("TYPE", "REPLY");
                intent.putExtra("POSITION", position);
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);  
            }
        });
        
        
        goodLayout.setClickable(true);
        // Like and share get new listeners that hold this adapter and the position. Their dialogs
        // and tasks read context and items from those references.
        goodLayout.setOnClickListener(new LikeClickListener(this, position));
        
        shareLayout.setClickable(true);
        shareLayout.setOnClickListener(new ShareClickListener(this, position));
        // The passed-in view is returned after being filled, or the newly inflated one if none was
        // passed, so the list can recycle it later.
        return view;
    }
    
    /**
     * Navigate to Social View Activity<br />
     *
     * @param socialSn  : Social serial number
     * @param position  : Position in a list
     */
    public void goSocialview(int socialSn, int position) {        
        // Builds the same VIEW-mode intent as a tap on the content area, for the given socialSn
        // and position, and applies the same slide animation. The attachment thumbnails call it.
        Intent intent;
        intent = new Intent(context, SocialViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
        intent.putExtra("SOCIAL_SN", socialSn);
        intent.putExtra("TYPE", "VIEW");
        intent.putExtra("POSITION", position);
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);          
    }
}
