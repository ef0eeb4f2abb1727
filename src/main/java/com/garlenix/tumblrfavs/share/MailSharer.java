/*
 * Shares a blog, photo or video by email once BaseSharer has gathered the ShareData list.
 * startSharingApp picks a subject and HTML body by SHARE_DATA_TYPE, then appends a shared-with
 * line and a Play Store link. It builds an ACTION_SEND_MULTIPLE intent, pinned to a Gmail activity
 * when one is found. For photos and videos, the collected media Uris go in as stream attachments,
 * and the intent is launched through a chooser.
 */
package com.garlenix.tumblrfavs.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.interfaces.ISharingCallbacks;

import java.util.ArrayList;
import java.util.List;

public class MailSharer extends BaseSharer {
    private static final String LOGTAG = MailSharer.class.getSimpleName();

    /**
     * Has the same value as BaseSharer's constant; this one is the request code passed to
     * startActivityForResult below.
     */
    private static final int REQ_START_SHARE= 2;

    public MailSharer(AppCompatActivity activity, Object shareObject, ISharingCallbacks.IDataLoaded loadCallbackFunc) {
        super(activity, shareObject, loadCallbackFunc);
    }

    /**
     * Returns an HTML paragraph holding the bold blog link, which is appended to the mail body
     * after the intro text.
     */
    private String getMessageBody_BlogShare(String blogName) {
        // For example, "abc" gives the href "https://abc.tumblr.com" and the link text
        // "abc.tumblr.com".
        String blogUrl = blogName + ".tumblr.com";
        String blogUrlText = " <a href=\"https://" + blogUrl + "\">" + blogUrl + "</a> ";
        String message = "<p><b>" + blogUrlText + "<br>";
        message += "</p>";

        return message;
    }

    @Override
    protected void startSharingApp() {
        String mailSubject = "";
        String mailText = "";

        // Only the blog branch adds a link to the body; photo and video mails carry their content
        // as attachments instead.
        if (this.mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.BLOG) {
            mailSubject = this.mActivity.getString(R.string.share_mail_subject_blog);
            mailText = "<p>" + this.mActivity.getString(R.string.share_mail_text_blog) + "</p>";
            for (ShareData data : sharedDataList) {
                if (data.getDataType() == ShareData.SHARE_DATA.BLOG_NAME) {
                    mailText += getMessageBody_BlogShare((String)data.getData());
                    break;
                }
            }
            if (this.mFirebaseAnalyticsControl != null) {
                this.mFirebaseAnalyticsControl.logUIAction("share_blog_email");
            }
        } else if (this.mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.PHOTO) {
            mailSubject = this.mActivity.getString(R.string.share_mail_subject_photo);
            mailText = "<p>" + this.mActivity.getString(R.string.share_mail_text_photo) + "</p>";
            if (this.mFirebaseAnalyticsControl != null) {
                this.mFirebaseAnalyticsControl.logUIAction("share_photo_email");
            }
        } else if (this.mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.VIDEO) {
            mailSubject = this.mActivity.getString(R.string.share_mail_subject_video);
            mailText = "<p>" + this.mActivity.getString(R.string.share_mail_text_video) + "</p>";
            if (this.mFirebaseAnalyticsControl != null) {
                this.mFirebaseAnalyticsControl.logUIAction("share_video_email");
            }
        }

        mailText += this.mActivity.getString(R.string.shared_with) + "\n";
        // The Play Store address has no scheme and is built from the application's package name.
        String googlePlayUrl = "play.google.com/store/apps/details?id=" + TumblrFavoritesApplication.PACKAGE_NAME;
        mailText += this.mActivity.getString(R.string.share_mail_text_google_play) + " " + googlePlayUrl;

        final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/html");

        //prefer Gmail if it is available
        final PackageManager pm = this.mActivity.getPackageManager();
        // Every matching activity is checked, and the last one whose package ends in .gm or whose
        // class name contains gmail is kept; with no match the intent stays unpinned.
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        for(final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        // Html.fromHtml turns the HTML body into styled text, so the mail app receives formatting
        // rather than raw tags.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html><body>" + mailText + "</body></html>"));

        // Blog shares carry no attachments; for the other types, only PHOTO and VIDEO entries are
        // attached, so POST_URL and ORIG_POST entries are left out.
        if (mShareDataType != ISharingCallbacks.SHARE_DATA_TYPE.BLOG) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            //attach the shared photo and video Uris
            for (ShareData data : sharedDataList) {
                if (data.getDataType() == ShareData.SHARE_DATA.PHOTO || data.getDataType() == ShareData.SHARE_DATA.VIDEO) {
                    uris.add((Uri) data.getData());
                }
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Grants the receiving app read and write access to the attached Uris.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        this.mActivity.startActivityForResult(Intent.createChooser(emailIntent, this.mActivity.getString(R.string.share_chooser_title)), REQ_START_SHARE);
    }
}
