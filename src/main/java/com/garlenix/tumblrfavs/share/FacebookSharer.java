/*
 * Shares a blog, photo or video post through the Facebook SDK share dialog once BaseSharer has
 * gathered the ShareData list. startSharingApp sets the SDK's app name and id from resources,
 * creates a fresh CallbackManager and ShareDialog, and registers toasts for success, cancel and
 * error. It then builds content from sharedDataList by SHARE_DATA_TYPE: a blog link, a link for an
 * animated GIF, a bitmap photo, or a video link. The hosting activity must pass its
 * onActivityResult calls to this sharer so the CallbackManager can deliver the dialog result.
 * Helper methods check for and warn about a missing Facebook app.
 */
package com.garlenix.tumblrfavs.share;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.interfaces.ISharingCallbacks;
import com.garlenix.tumblrfavs.models.UnitPhotoPost;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.models.UnitVideoPost;

import java.io.IOException;

public class FacebookSharer extends BaseSharer {
    private static final String LOGTAG = "FacebookSharer";

    /**
     * Both are created anew on each startSharingApp call; callbackManager is null before the first
     * call, which onActivityResult checks for.
     */
    private CallbackManager callbackManager;    private ShareDialog         mShareDialog;
    private LoginManager loginManager;

    public FacebookSharer(AppCompatActivity activity, Object shareObject, ISharingCallbacks.IDataLoaded loadCallbackFunc) {
        super(activity, shareObject, loadCallbackFunc);
    }

    private String getMessageBody_AnimatedGifShare() {
        return mActivity.getResources().getString(R.string.share_animated_gif_text);
    }

    /**
     * The blog name is not formatted into this text; shareBlogLink puts it into the link URL
     * instead.
     */
    private String getMessageBody_BlogShare(String blogName) {
        return mActivity.getResources().getString(R.string.share_tumblr_blog_text, ".");
    }

    private String getMessageBody_PostShare(Uri postUri) {
        if (postUri != null) {
            String shortPostUrl = postUri.toString();
            if (shortPostUrl.startsWith("https://")) {
                shortPostUrl = shortPostUrl.replaceFirst("https://", "");
            }

            return mActivity.getResources().getString(R.string.share_photo_post_text, shortPostUrl);
        } else {
            return "";
        }
    }

    /**
     * A null URI gives an empty string, so the quote built from it then starts with the newline
     * before the promo text.
     */
    private String getMessageBody_VideoShare(String videoUri) {
        if (videoUri != null) {
            return mActivity.getResources().getString(R.string.share_video_text, ".");
        } else {
            return "";
        }
    }


    /**
     * Used for photos whose URL ends in .gif, which are shared as a link instead of a decoded
     * bitmap; the quote joins the GIF text and the promo text with a newline.
     */
    private ShareLinkContent shareAnimatedGifLink(String animatedGifUrl) {
        return new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(animatedGifUrl))
                .setQuote(getMessageBody_AnimatedGifShare() + "\n" + mActivity.getResources().getString(R.string.share_promo_text))
                .build();
    }

    private ShareLinkContent shareBlogLink(String blogName) {
        return new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://" + blogName +".tumblr.com"))
                .setQuote(getMessageBody_BlogShare(blogName) + "\n" + mActivity.getResources().getString(R.string.share_promo_text))
                .build();
    }

    private ShareLinkContent shareVideoBlogLink(String videoUri) {
        return new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(videoUri))
                .setQuote(getMessageBody_VideoShare(videoUri) + "\n" + mActivity.getResources().getString(R.string.share_promo_text))
                .build();
    }

    /**
     * Shows a dialog with one positive button that only closes it; nothing else happens on the
     * click.
     */
    public void alertFacebookNotInstalled() {
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getResources().getString(R.string.share_facebook_alert_title))
                .setMessage(mActivity.getResources().getString(R.string.share_facebook_alert_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Asks the package manager for the Facebook app's package; a NameNotFoundException means it is
     * not installed, and any other outcome counts as installed.
     */
    public boolean isFacebookAppInstalled() {
        boolean isInstalled = true;
        try {
            mActivity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the SDK's CallbackManager so the registered FacebookCallback fires;
        // returns false until startSharingApp has created the manager.
        return callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void startSharingApp() {
        FacebookSdk.setApplicationName(mActivity.getResources().getString(R.string.app_facebook_app_name));
        FacebookSdk.setApplicationId(mActivity.getResources().getString(R.string.app_facebook_app_id));
        callbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(mActivity);

        // BaseSharer normally closes the spinner before calling this method; the isShowing check
        // skips the close when it is already gone.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress.cancel();
        }

        // The result handlers only log and show toasts; on error the toast appends the SDK's
        // message after the share_error text.
        mShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(LOGTAG, "success postId: " + result.getPostId());
                if (mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.BLOG) {
                } else if (mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.VIDEO) {
                } else if (mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.PHOTO) {
                }

                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.share_success), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Log.d(LOGTAG, "cancel");
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.share_canceled), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Log.w(LOGTAG, "facebook share error: " + error.getMessage());
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.share_error) + " - " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // No dialog is shown at all when ShareDialog reports it cannot show ShareOpenGraphContent,
        // whatever the data type.
        if (ShareDialog.canShow(ShareOpenGraphContent.class)) {
            if (mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.BLOG) {
                String blogName = null;
                // Uses the first BLOG_NAME entry; if the list has none, no dialog appears.
                for (ShareData data : sharedDataList) {
                    if (data.getDataType() == ShareData.SHARE_DATA.BLOG_NAME) {
                        blogName = (String) data.getData();
                        break;
                    }
                }
                if (blogName != null) {
                    if (mFirebaseAnalyticsControl != null) {
                        mFirebaseAnalyticsControl.logUIAction("share_blog_facebook");
                    }
                    ShareLinkContent content = shareBlogLink(blogName);
                    mShareDialog.show(content);
                }
            } else if (mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.PHOTO) {
                if (mFirebaseAnalyticsControl != null) {
                    mFirebaseAnalyticsControl.logUIAction("share_photo_facebook");
                }
                Uri photoUri = null;
                Uri postUri = null;
                String photoUrl = null;
                // The last entry of each type wins; the ORIG_POST entry supplies the full-size URL
                // that decides whether the photo is an animated GIF.
                for (ShareData data : sharedDataList) {
                    if (data.getDataType() == ShareData.SHARE_DATA.PHOTO) {
                        photoUri = (Uri) data.getData();
                    } else if (data.getDataType() == ShareData.SHARE_DATA.POST_URL) {
                        postUri = (Uri) data.getData();
                    } else if (data.getDataType() == ShareData.SHARE_DATA.ORIG_POST) {
                        UnitPost origPost = (UnitPost) (data.getData());
                        // Follows BaseSharer's rule that an unsupported video is shared as a
                        // photo, taking its thumbnail URL as the photo URL; a supported video post
                        // leaves photoUrl null.
                        if (origPost instanceof UnitVideoPost) {
                            if (((UnitVideoPost) origPost).isUnsupportedVideoType) {
                                //For unsupported video types we use the static thumbnail_url as a photo
                                photoUrl = ((UnitVideoPost) origPost).thumbnail_url;
                            }
                        } else { //photo type
                            // Any post that is not a video is cast to UnitPhotoPost, and its
                            // original-size photo URL is used.
                            photoUrl = ((UnitPhotoPost) origPost).photo.getOriginalSize().getUrl();
                        }
                    }
                }

                try {
                    // The check ignores case, so both a.gif and A.GIF share a link; a null
                    // photoUrl falls through to the bitmap path, which loads from the PHOTO
                    // entry's Uri.
                    if (photoUrl != null && photoUrl.toLowerCase().endsWith(".gif")) {
                        ShareLinkContent linkContent = shareAnimatedGifLink(photoUrl);
                        mShareDialog.show(linkContent);
                    } else {
                        // Decodes the full image from the content Uri into memory before building
                        // the photo content; an IOException here only logs, and no dialog appears.
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), photoUri);
                        SharePhoto photo = new SharePhoto.Builder().setBitmap(bmp).build();
                        SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                        mShareDialog.show(photoContent);
                    }
                } catch (IOException e) {
                    Log.e(LOGTAG, "Couldn't create bitmap for provided uri " + photoUri.getPath());
                }
            } else if (mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.VIDEO) {
                if (mFirebaseAnalyticsControl != null) {
                    mFirebaseAnalyticsControl.logUIAction("share_video_facebook");
                }
                Uri videoUri = null;
                // Uses the first VIDEO entry and shares it as a link built from its Uri string;
                // without one, no dialog appears.
                for (ShareData data : sharedDataList) {
                    if (data.getDataType() == ShareData.SHARE_DATA.VIDEO) {
                        videoUri = (Uri) data.getData();
                        break;
                    }
                }
                if (videoUri != null) {
                    ShareLinkContent content = shareVideoBlogLink(videoUri.toString());
                    mShareDialog.show(content);
                }
            }
        }
    }
}
