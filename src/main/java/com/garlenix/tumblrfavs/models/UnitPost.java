/*
 * Turns a Tumblr post into flat post objects that can be passed between Android components as
 * Parcelables. The post can arrive as a Jumblr PhotoPost or VideoPost, or as a JSON entry in one
 * of two response formats. The static build methods are the entry points: a photo post fans out
 * into one UnitPhotoPost per photo, a video post yields one UnitVideoPost, and any other type
 * yields an empty list. Subclasses call the matching constructor here for the shared fields and
 * then fill their own media fields. The static HTML helpers pull a playable video address out of
 * embed code for the video subclass.
 */
package com.garlenix.tumblrfavs.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.tumblr.jumblr.types.Photo;
import com.tumblr.jumblr.types.PhotoPost;
import com.tumblr.jumblr.types.Post;
import com.tumblr.jumblr.types.Video;
import com.tumblr.jumblr.types.VideoPost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UnitPost implements Parcelable {
	private static final String LOGTAG = UnitPost.class.getSimpleName();

	/**
	 * Chooses the key style the JSON constructor reads: API_SVC uses underscore keys and a nested
	 * notes count, while API_V1 uses dashed keys with id and note count given as strings.
	 */
	public static enum RESPONSE_TYPE {
		API_V1,
		API_SVC,
	}

	// FIELDS INTERNALLY GENERATED
	public String type;
	// FIELDS COMMON TO ALL POST TYPES
	public Long id;
	public Long note_count;
	// Blog info
	public String blogName;
	public Long timestamp;
	public String post_url;
	public String reblog_key;
	public Boolean liked;
	public Long reblogged_from_id;
	public String reblogged_from_name;
	public String caption;
	public List<String> tags;
	/**
	 * Set only by the JSON constructor and not written by writeToParcel, so a post rebuilt from a
	 * Parcel has these as null.
	 */
	private String reblogged_root_name;
	private String reblogged_root_avatar_url;


	/**
	 * Copies the fields shared by all posts from a Jumblr post; tags and the reblog root fields
	 * stay null on this path.
	 */
	public UnitPost(PhotoPost post) {
		super();
		this.type = Constants.TYPE_PHOTO;
		this.id = post.getId();
		this.note_count = post.getNoteCount();
		this.blogName = post.getBlogName();
		this.reblog_key = post.getReblogKey();
		this.liked = post.isLiked();
		this.timestamp = post.getTimestamp();
		this.reblogged_from_name = post.getRebloggedFromName();
		this.reblogged_from_id = post.getRebloggedFromId();
		this.post_url = post.getPostUrl();
		this.caption = post.getCaption();

	}

	public UnitPost(VideoPost post) {
		this.type = Constants.TYPE_VIDEO;
		this.id = post.getId();
		this.note_count = post.getNoteCount();
		this.blogName = post.getBlogName();
		this.reblog_key = post.getReblogKey();
		this.liked = post.isLiked();
		this.timestamp = post.getTimestamp();
		this.reblogged_from_name = post.getRebloggedFromName();
		this.reblogged_from_id = post.getRebloggedFromId();
		this.post_url = post.getPostUrl();
		this.caption = post.getCaption();

	}

	/**
	 * A photo post yields one UnitPhotoPost per photo, so a three-photo post becomes three entries
	 * that share the same post fields; a video post yields one entry for its narrowest video.
	 */
	public static List<UnitPost> build(Post rawPost) {
		List<UnitPost> posts = new ArrayList<UnitPost>();

		if (rawPost instanceof PhotoPost) {
			PhotoPost photoPost = (PhotoPost) rawPost;

			for (Photo photo : photoPost.getPhotos()) {
				posts.add(new UnitPhotoPost(photoPost, photo));
			}

		} else if (rawPost instanceof VideoPost) {
			VideoPost videoPost = (VideoPost) rawPost;
			// getMinSizeVideoIdx returns -1 for a post with no videos, so this lookup needs at
			// least one video.
			posts.add(new UnitVideoPost(videoPost, videoPost.getVideos().get(getMinSizeVideoIdx(videoPost))));
		}
		return posts;
	}

	/**
	 * Rebuilds a video address on the fixed media host from the path segments of a source URL. If
	 * the last segment parses as a number, it is used as a size suffix and the segment before it
	 * becomes the label; otherwise the last segment is the label. For example, segments ending in
	 * "tumblr_abc" and "480" give the host plus "tumblr_abc_480.mp4", and a last segment of
	 * "tumblr_abc.mp4" gives the host plus "tumblr_abc.mp4". Returns null for null or
	 * single-segment input and for a label not starting with "tumblr_".
	 */
	private static String createVideoUrl(String[] splitted) {
		String createUrl = null;
		Integer videoType = -1;

		if (splitted != null && splitted.length > 1) {
			try {
				videoType = Integer.valueOf(splitted[splitted.length - 1]);
			} catch (NumberFormatException e) {
				videoType = -1;
			}

			String videoLabel = null;
			if (videoType != -1 && splitted.length >= 2) {
				videoLabel = splitted[splitted.length - 2];
			} else if (splitted.length >= 1) {
				videoLabel = splitted[splitted.length - 1];
			}

			if (videoLabel != null && videoLabel.startsWith("tumblr_")) {
				createUrl = "https://vt.media.tumblr.com/" + videoLabel;
				if (videoType != -1) createUrl = createUrl + "_" + String.valueOf(videoType);

				if (!createUrl.endsWith(".mp4")) createUrl = createUrl + ".mp4";
			}
		}

		return createUrl;
	}

	/**
	 * Returns the index of the narrowest video; the strict comparison keeps the first of equal
	 * widths, so widths 500, 250, 250 give index 1. An empty list gives -1.
	 */
	private static int getMinSizeVideoIdx(VideoPost videoPost) {
		int minSize = Integer.MAX_VALUE, idx = -1;

		for (int i = 0; i < videoPost.getVideos().size(); ++i) {
			Video video = videoPost.getVideos().get(i);
			if (video.getWidth() < minSize) {
				minSize = video.getWidth();
				idx = i;
			}
		}
		return idx;
	}

	/**
	 * Takes the first source element under any video tag and rewrites its src through
	 * createVideoUrl. When the first video tag has a data-crt-options JSON with an hdUrl, that
	 * rewritten HD address is preferred, but only if a source element with src also exists;
	 * without one, the method returns null.
	 */
	public static String parseVideoSource(String htmlString) {
		if (htmlString == null) return null;
		org.jsoup.nodes.Document doc = Jsoup.parse(htmlString);
		Elements videoElements = doc.getElementsByTag("video");

		if (videoElements != null && videoElements.size() > 0) {
			Element sourceElement = videoElements.select("source").first();

			String hdUrl = null;

			if (videoElements.first().hasAttr("data-crt-options")) {

				// the attribute holds a JSON object whose "hdUrl" entry points to the HD video

				String dataCrt = videoElements.first().attr("data-crt-options");
				// Malformed JSON or a missing hdUrl key throws and is ignored; hdUrl then stays
				// null, as it does when createVideoUrl rejects it, so the plain source address is
				// used.
				try {
					JSONObject dataCrtObj = new JSONObject(dataCrt);
					hdUrl = dataCrtObj.getString("hdUrl");

					if (hdUrl != null) {
						String[] splitted = hdUrl.split("/");
						hdUrl = createVideoUrl(splitted);
					}

				} catch (JSONException e) {

				}
			}

			if (sourceElement != null && sourceElement.hasAttr("src")) {
				String url = sourceElement.attr("src");
				String[] splitted = url.split("/");

				url = createVideoUrl(splitted);
				if (hdUrl != null) return hdUrl;
				return url;
			}
		}

		return null;
	}

	/**
	 * Returns the MIME type attribute of the first source element under a video tag, or null when
	 * there is none.
	 */
	public static String parseVideoType(String htmlString) {
		if (htmlString == null) return null;
		org.jsoup.nodes.Document doc = Jsoup.parse(htmlString);
		Elements videoElements = doc.getElementsByTag("video");

		if (videoElements != null && videoElements.size() > 0) {
			Element sourceElement = videoElements.select("source").first();

			if (sourceElement != null && sourceElement.hasAttr("type")) {
				return sourceElement.attr("type");
			}
		}
		return null;
	}

	public String getBlogName() {
		return this.blogName;
	}

	public Long getId() {
		return this.id;
	}

	/**
	 * Decides by the runtime subclass rather than by the type field, so a plain UnitPost reports
	 * the unknown type.
	 */
	public String getMediaType() {
		if (this instanceof UnitPhotoPost) {
			return Constants.TYPE_PHOTO;
		} else if (this instanceof UnitVideoPost) {
			return Constants.TYPE_VIDEO;
		} else {
			return Constants.TYPE_UNKNOWN;
		}
	}

	public Long getNoteCount() {
		return note_count;
	}

	public String getRebloggedFromName() {
		return this.reblogged_from_name;
	}

	public List<String> getTags() {
		return tags;
	}

	/**
	 * For photos, picks the first entry in the photo's size list that is narrower than 300 pixels,
	 * so the result depends on the order of that list.
	 */
	public String getThumbnailUrl() {
		String url = null;
		if (getMediaType().equals(Constants.TYPE_PHOTO)) {
			UnitPhoto unit = ((UnitPhotoPost) this).photo;

			int index = -1;
			for (int i = 0; i < unit.getSizes().size(); ++i) {
				if (index == -1) {
					if (unit.getSizes().get(i).getWidth() < 300) {
						index = i;
					}
				}
			}
			url = unit.getSizes().get(index).getUrl();
		} else if (getMediaType().equals(Constants.TYPE_VIDEO)) {
			UnitVideoPost unit = ((UnitVideoPost) this);
			url = unit.getThumbnailUrl();
		} else {
			Log.w(LOGTAG, "not supported media type");
		}
		return url;
	}

	public Long getTimestamp() {
		return this.timestamp;
	}

	public String getType() {
		return type;
	}

	public Boolean isLiked() {
		return liked;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UnitPost [");
		builder.append("blog=" + blogName);
		builder.append(", post_id =" + this.id);
		builder.append(", updated ="
				+ TumblrFavoritesApplication
						.formatUnixTimestampToDateTime(this.timestamp));
		builder.append(", timestamp =" + this.timestamp);
		builder.append(", type=" + type);
		builder.append(", post_url=" + this.post_url);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Fills the shared fields from a JSON entry; type and blogName come from the caller, not from
	 * the entry. Keys read with get throw JSONException when absent, which aborts construction,
	 * while optional keys are checked first.
	 */
	public UnitPost(String type, String blogName, JSONObject postJsonEntry, RESPONSE_TYPE respType) throws JSONException {
		this.type = type;

		// In API_SVC the note count comes from the nested notes object and stays null without it;
		// tags also stay null when the entry has none.
		if (respType.equals(RESPONSE_TYPE.API_SVC)) {
			this.id = postJsonEntry.getLong("id");
			this.blogName = blogName;
			this.timestamp = postJsonEntry.getLong("timestamp");
			this.reblog_key = postJsonEntry.getString("reblog_key");
			this.liked = postJsonEntry.getBoolean("liked");
			if (postJsonEntry.has("notes")) {
				JSONObject likeObj = postJsonEntry.getJSONObject("notes");
				this.note_count = likeObj.getLong("count");
			}
			this.post_url = postJsonEntry.getString("post_url");
			if (postJsonEntry.has("reblogged_from_name")) {
				this.reblogged_from_name = postJsonEntry.getString("reblogged_from_name");
			}

			if (postJsonEntry.has("reblogged_root_name")) {
				this.reblogged_root_name = postJsonEntry.getString("reblogged_root_name");
			}

			if (postJsonEntry.has("reblogged_root_avatar_url_96")) {
				this.reblogged_root_avatar_url = postJsonEntry.getString("reblogged_root_avatar_url_96");
			}

			if (postJsonEntry.has("tags")) {
				JSONArray tags = postJsonEntry.getJSONArray("tags");
				this.tags = new ArrayList<String>();
				for (int i = 0; i < tags.length(); ++i) {
					this.tags.add(tags.getString(i));
				}
			}
		} else {
			// In API_V1 the id and note count are strings parsed with Long.valueOf, so a
			// non-numeric value throws NumberFormatException; liked is always set to false on this
			// path.
			String id = postJsonEntry.getString("id");
			String urlWithSlug = postJsonEntry.getString("url-with-slug");
			Long unixTimestamp = postJsonEntry.getLong("unix-timestamp");
			String reblogKey = postJsonEntry.getString("reblog-key");
			String noteCount = postJsonEntry.getString("note-count");

			this.id = Long.valueOf(id);
			this.blogName = blogName;
			this.reblog_key = reblogKey;
			this.timestamp = unixTimestamp;
			this.liked = false;
			this.note_count = Long.valueOf(noteCount);
			this.post_url = urlWithSlug;

			// The reblog source name falls back to a second key; each optional key that is missing
			// here is logged and leaves its field null.
			try {
				this.reblogged_from_name = postJsonEntry.getString("reblogged-from-name");
			} catch (JSONException e1) {
				try {
					this.reblogged_from_name = postJsonEntry.getString("reblogged-from-blogName");
				} catch (JSONException e2) {
					Log.w(LOGTAG, "No reblog information available");
				}
			}


			try {
				this.reblogged_root_name = postJsonEntry.getString("reblogged-root-name");
			} catch (JSONException e1) {
				Log.w(LOGTAG, "No reblog root information available");
			}

			try {
				this.reblogged_root_avatar_url = postJsonEntry.getString("reblogged_root_avatar_url_96");
			} catch (JSONException e1) {
				Log.w(LOGTAG, "No reblog avatar url information available");
			}

			try {
				JSONArray tags = postJsonEntry.getJSONArray("tags");
				this.tags = new ArrayList<String>();
				for (int i = 0; i < tags.length(); ++i) {
					this.tags.add(tags.getString(i));
				}
			} catch (JSONException e1) {
				Log.w(LOGTAG, "No tags for video available");
			}
		}

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, and subclasses read their own
	 * fields after this, so a change to either order shifts every later field. A presence byte of
	 * 0 restores null for each nullable Long.
	 */
	protected UnitPost(Parcel in) {
		type = in.readString();
		if (in.readByte() == 0) {
			id = null;
		} else {
			id = in.readLong();
		}
		blogName = in.readString();
		if (in.readByte() == 0) {
			note_count = null;
		} else {
			note_count = in.readLong();
		}
		if (in.readByte() == 0) {
			timestamp = null;
		} else {
			timestamp = in.readLong();
		}
		reblog_key = in.readString();
		reblogged_from_name = in.readString();
		byte tmpLiked = in.readByte();
		// Byte 0 means null, 1 means true and 2 means false, matching writeToParcel.
		liked = tmpLiked == 0 ? null : tmpLiked == 1;
		caption = in.readString();
		post_url = in.readString();
		tags = in.createStringArrayList();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each nullable Long is written as a presence byte followed by its value; subclasses append
	 * their fields after calling this.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		if (id == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(id);
		}
		dest.writeString(blogName);
		if (note_count == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(note_count);
		}
		if (timestamp == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(timestamp);
		}
		dest.writeString(reblog_key);
		dest.writeString(reblogged_from_name);
		dest.writeByte((byte) (liked == null ? 0 : liked ? 1 : 2));
		dest.writeString(caption);
		dest.writeString(post_url);
		dest.writeStringList(tags);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<UnitPost> CREATOR = new Parcelable.Creator<UnitPost>() {
		@Override
		public UnitPost createFromParcel(Parcel in) {
			return new UnitPost(in);
		}

		@Override
		public UnitPost[] newArray(int size) {
			return new UnitPost[size];
		}
	};

	/**
	 * A photo entry yields one UnitPhotoPost per element of photos, or a single one with a null
	 * photo when that array is empty; a video entry yields one UnitVideoPost; other types give an
	 * empty list. A JSONException is logged and stops the loop, so posts built before it are still
	 * returned.
	 */
	public static List<UnitPost> build(String userBlogName, JSONObject respObject, RESPONSE_TYPE respType) {
		List<UnitPost> answer = new ArrayList<UnitPost>();

		try {
			String type = respObject.getString("type");
			if (type.equals(Constants.TYPE_PHOTO)) {
				JSONArray photos = respObject.getJSONArray("photos");

				if (photos.length() == 0) {
					UnitPhotoPost photoPost = new UnitPhotoPost(userBlogName, respObject, null, respType);
					answer.add(photoPost);
				} else {
					for (int i = 0; i < photos.length(); ++i) {
						JSONObject photoObject = photos.getJSONObject(i);
						UnitPhotoPost photoPost = new UnitPhotoPost(userBlogName, respObject, photoObject, respType);
						answer.add(photoPost);
					}
				}
			} else if (type.equals(Constants.TYPE_VIDEO)) {
				Log.d(LOGTAG, "Post is video posting");
				UnitVideoPost unitVideoPost = new UnitVideoPost(userBlogName, respObject, respType);
				answer.add(unitVideoPost);
			}

		} catch (JSONException e) {
			Log.e(LOGTAG, "Error parsing post information");
		}
		return answer;
	}



}
