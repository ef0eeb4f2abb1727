/*
 * Builds an ACTION_SEND intent aimed at the WhatsApp package from the share data collected in
 * BaseSharer, then launches it. startSharingApp reads mShareDataType and sharedDataList and picks
 * the blog name, photo Uri, post URL or video link from the matching ShareData entries. It then
 * dismisses any progress dialog and fills the message with the chosen text, a promo line and a
 * store link. isWhatsAppInstalled and alertWhatsAppNotInstalled are public helpers that check for
 * the app and tell the user when it is missing.
 */
package com.garlenix.tumblrfavs.share;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.interfaces.ISharingCallbacks;

import java.util.Iterator;

public class WhatsAppSharer extends BaseSharer {

    private static final String LOGTAG = "WhatsAppSharer";


    public WhatsAppSharer(AppCompatActivity activity, Object shareObject, ISharingCallbacks.IDataLoaded dataLoadedCallback) {
        super(activity, shareObject, dataLoadedCallback);
    }

    private String getMessageBody_BlogShare(String blogName){
        String blogTumblUrl = "https://" + blogName + ".tumblr.com";
        return mActivity.getResources().getString(R.string.share_tumblr_blog_text, blogTumblUrl);
    }

    private String getMessageBody_PostShare(Uri postLink){

        String postUrl = "";
        if(postLink != null){
            postUrl = postLink.toString();
            if(postUrl.startsWith("https://")){
                postUrl = postUrl.replaceFirst("https://", "");
            }
            return mActivity.getResources().getString(R.string.share_photo_post_text, postUrl);
        }

        return postUrl;
    }

    /**
     * Null gives an empty body; otherwise the full link goes into share_video_text unchanged.
     */
    private String getMessageBody_VideoShare(String postLink){
        if(postLink == null){
            return "";
        }
        return mActivity.getResources().getString(R.string.share_video_text, postLink);
    }


    public void alertWhatsAppNotInstalled(){
        new AlertDialog.Builder(mActivity)
            .setTitle(mActivity.getResources().getString(R.string.share_whatsapp_alert_title))
            .setMessage(mActivity.getResources().getString(R.string.share_whatsapp_alert_message))
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
    }

    /**
     * Asks the PackageManager for the package's info. NameNotFoundException is the signal that the
     * package is absent, so a lookup that returns means it is installed.
     */
    public boolean isWhatsAppInstalled(){
        PackageManager pm = mActivity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getApplicationInfo("com.whatsapp", 0 );
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    protected void startSharingApp(){
        String body = "";
        Uri interStreamExtra = null;
        Uri link = null;
        Intent whatsapp = new Intent();
        whatsapp.setAction(Intent.ACTION_SEND);

        // Setting the package sends the intent straight to WhatsApp instead of letting other apps
        // offer to handle it.
        whatsapp.setPackage("com.whatsapp");

        String storeUrl = "play.google.com/store/apps/details?id="+ TumblrFavoritesApplication.PACKAGE_NAME;


        // Only the first BLOG_NAME entry is used. A blog share leaves interStreamExtra null, so it
        // ends in the plain-text branch below.
        if(mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.BLOG){
            for (ShareData shareData : sharedDataList){
                if(shareData.getDataType() == ShareData.SHARE_DATA.BLOG_NAME){
                    body += getMessageBody_BlogShare((String) shareData.getData());
                    break;
                }
            }
            if(mFirebaseAnalyticsControl != null)
                mFirebaseAnalyticsControl.logUIAction("share_blog_whatsapp");
            link = null;
        }else if(mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.PHOTO){
            // Every entry is scanned. PHOTO and POST_URL entries both assign interStreamExtra, so
            // its final value depends on list order, while link keeps the POST_URL for the message
            // text.
            Iterator iterator = sharedDataList.iterator();

            while(iterator.hasNext()) {
                ShareData shareData = (ShareData) iterator.next();

                if(shareData.getDataType() == ShareData.SHARE_DATA.PHOTO){
                    interStreamExtra = (Uri) shareData.getData();
                }else if(shareData.getDataType() == ShareData.SHARE_DATA.POST_URL){
                    link = (Uri) shareData.getData();
                    interStreamExtra = link;
                }
            }
            if(mFirebaseAnalyticsControl != null)
                mFirebaseAnalyticsControl.logUIAction("share_photo_whatsapp");

        }else if(mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.VIDEO){
            Iterator iterator = sharedDataList.iterator();

            while(iterator.hasNext()){
                ShareData shareData = (ShareData)iterator.next();

                // The first VIDEO entry wins. Its Uri is the post page link built by
                // ShareData.getVideo, and it is sent as text rather than as a stream.
                if(shareData.getDataType() == ShareData.SHARE_DATA.VIDEO){
                    interStreamExtra = (Uri)shareData.getData();
                    break;
                }

            }

            if(mFirebaseAnalyticsControl != null)
                mFirebaseAnalyticsControl.logUIAction("share_video_whatsapp");
        }

        // The loading dialog is closed before control passes to the other app.
        if(progress != null && progress.isShowing()){
            progress.dismiss();
            progress.cancel();
        }

        // Null means either a blog share or that no usable entry was found; both cases send body
        // as plain text.
        if(interStreamExtra != null){
            if(mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.PHOTO){
                whatsapp.putExtra(Intent.EXTRA_TEXT, getMessageBody_PostShare(link) + " \n \n" + mActivity.getResources().getString(R.string.share_promo_text) + " \n " + storeUrl);
                whatsapp.putExtra(Intent.EXTRA_STREAM, interStreamExtra);
                // The MIME type is guessed from the Uri text. Anything ending in .gif, ignoring
                // case, is image/gif; everything else is image/jpeg.
                String type = "image/jpeg";
                if(interStreamExtra.toString().toLowerCase().endsWith(".gif")){
                    type = "image/gif";
                }
                whatsapp.setType(type);
                // Grants the receiving app read access to the content Uri of the downloaded file.
                whatsapp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else if(mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.VIDEO){

                whatsapp.putExtra(Intent.EXTRA_TEXT, getMessageBody_VideoShare(interStreamExtra.toString()) + " \n \n" + mActivity.getResources().getString(R.string.share_promo_text) + " \n " + storeUrl);
                whatsapp.setType("text/plain");
            }
        }else{
            whatsapp.putExtra(Intent.EXTRA_TEXT, body);
            whatsapp.setType("text/plain");


        }
        // The request code identifies this launch in the activity's result callback.
        mActivity.startActivityForResult(whatsapp, REQ_START_SHARE);

    }
}
