/*
 * Collects the pieces of content to share for one blog name or post, then hands them to a
 * subclass's startSharingApp. The constructor sorts the share object into a SHARE_DATA_TYPE.
 * share() shows a spinner, sets how many ShareData callbacks to wait for, and asks ShareData to
 * load them with this object as the callback. Each onShareDataReady call counts one arrival and
 * keeps recognised data in sharedDataList. When the count reaches the expected number, the loader
 * callback runs and the spinner closes; then either the subclass shares the list or a toast says
 * nothing arrived. share() must run before the callbacks, since it resets both counters and clears
 * the list.
 */
package com.garlenix.tumblrfavs.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.interfaces.ISharedDataCallback;
import com.garlenix.tumblrfavs.interfaces.ISharingCallbacks;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.models.UnitVideoPost;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSharer implements ISharedDataCallback {
	protected static final int REQ_START_SHARE= 2;

    protected AppCompatActivity mActivity;
    protected Object mShareObject;
    protected ISharingCallbacks.IDataLoaded mLoaderCallback;
    /**
     * Number of onShareDataReady calls share() waits for: 1 for a blog or video, 3 for a photo,
     * and 0 when there is nothing to load.
     */
    protected int shareDataExpectedCnt;
    protected int shareDataReceivedCnt;
    protected List<ShareData> sharedDataList = new ArrayList<>();
    protected ProgressDialog progress;
    protected ISharingCallbacks.SHARE_DATA_TYPE mShareDataType;
    protected FirebaseAnalyticsControl mFirebaseAnalyticsControl;

    public BaseSharer(AppCompatActivity activity, Object shareData, ISharingCallbacks.IDataLoaded loadCallbackFunc) {
        mShareObject = shareData;

        // Anything that is neither a String nor a photo or video UnitPost stays UNKNOWN, and
        // share() then loads nothing for it.
        mShareDataType = ISharingCallbacks.SHARE_DATA_TYPE.UNKNOWN;
        if (shareData instanceof String) {
            mShareDataType = ISharingCallbacks.SHARE_DATA_TYPE.BLOG;
        } else if (shareData instanceof UnitPost) {
            if (((UnitPost) mShareObject).getMediaType().equals(Constants.TYPE_PHOTO)) {
                mShareDataType = ISharingCallbacks.SHARE_DATA_TYPE.PHOTO;
            } else if (((UnitPost) mShareObject).getMediaType().equals(Constants.TYPE_VIDEO)) {
                // A video post flagged as unsupported is typed as a photo, so share() fetches
                // photo data for it.
                if (!((UnitVideoPost)mShareObject).isUnsupportedVideoType) {
                    mShareDataType = ISharingCallbacks.SHARE_DATA_TYPE.VIDEO;
                } else {
                    //For unsupported video types we use the static thumbnail_url as a photo
                    mShareDataType = ISharingCallbacks.SHARE_DATA_TYPE.PHOTO;
                }
            }
        }

		mActivity = activity;
        mLoaderCallback = loadCallbackFunc;

        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance();
    }

    @Override
    public void onShareDataReady(ShareData shareData) {
	    // A null result still counts as an arrival, so a failed load cannot stall the wait; it
	    // just adds nothing to the list. For a photo with 3 expected, two good results and one
	    // null still reach 3 and share the two items.
	    shareDataReceivedCnt++;
        if (shareData != null) {
            if (shareData.getDataType() == ShareData.SHARE_DATA.BLOG_NAME) {
                sharedDataList.add(shareData);
            }  else if (shareData.getDataType() == ShareData.SHARE_DATA.PHOTO) {
                sharedDataList.add(shareData);
            } else if (shareData.getDataType() == ShareData.SHARE_DATA.VIDEO) {
                sharedDataList.add(shareData);
            } else if (shareData.getDataType() == ShareData.SHARE_DATA.POST_URL) {
                sharedDataList.add(shareData);
            } else if (shareData.getDataType() == ShareData.SHARE_DATA.ORIG_POST) {
                sharedDataList.add(shareData);
            }
        }

	    // Fires only when the count equals the expected number exactly, so further callbacks after
	    // that point do not share again.
	    if (shareDataReceivedCnt == shareDataExpectedCnt) {
            if (mLoaderCallback != null) {
                mLoaderCallback.dataLoaded();
            }
	        if (progress != null && progress.isShowing()) {
	            progress.dismiss();
                progress.cancel();
	        }
	        if (sharedDataList.size() > 0) {
	            startSharingApp();
	        } else { //show an error
	            Toast.makeText(mActivity, mActivity.getString(R.string.share_no_data_msg), Toast.LENGTH_SHORT).show();
	        }
	    }
    }

    public void share() {
	    // Resets the counters here and the list below, so the same sharer can run share() again
	    // without leftover data.
	    shareDataExpectedCnt = 0;
	    shareDataReceivedCnt = 0;

        progress = new ProgressDialog(this.mActivity);
        progress.setIndeterminate(false);
		progress.setTitle(this.mActivity.getString(R.string.share_spinner_title_mail));
		progress.setMessage(this.mActivity.getString(R.string.share_spinner_message));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        sharedDataList.clear();
        progress.show();

        if (mShareObject != null && mShareObject instanceof String && mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.BLOG) {
            shareDataExpectedCnt = 1;
            ShareData.getBlogData(mActivity, (String)mShareObject, this);
        } else if (mShareObject != null && mShareObject instanceof UnitPost && mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.PHOTO) {
            shareDataExpectedCnt = 3;
            ShareData.getPhoto(this.mActivity, (UnitPost)mShareObject, this);
        } else if (mShareObject != null && mShareObject instanceof UnitPost && mShareDataType == ISharingCallbacks.SHARE_DATA_TYPE.VIDEO) {
            shareDataExpectedCnt = 1;
            ShareData.getVideo(this.mActivity, (UnitPost)mShareObject, this);
        } else { //nothing to do here
            // No callback will arrive in this case, so the spinner is closed here; the counters
            // stay at 0 and nothing is shared.
            shareDataExpectedCnt = 0;
            progress.dismiss();
        }
    }

    /**
     * Default for sharers that need no activity result; it reports the result as handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    protected abstract void startSharingApp();
}
