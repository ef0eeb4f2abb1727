/*
 * Extends the shared post with a thumbnail, the thumbnail's size and one UnitVideo, built either
 * from a Jumblr VideoPost or from a JSON entry in either response format. On the JSON path,
 * UnitPost first fills the shared fields; this class then reads caption, thumbnail and embed code,
 * using regular expressions on the player HTML for API_V1. The unsupported flag is computed only
 * in the Jumblr constructor, which tests through getVideoIFrame and UnitPost.parseVideoSource
 * whether the embed code yields a playable element. Parceling writes the parent fields first, then
 * the video and thumbnail fields.
 */
package com.garlenix.tumblrfavs.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.utils.YouTubeHelper;
import com.tumblr.jumblr.types.Video;
import com.tumblr.jumblr.types.VideoPost;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class UnitVideoPost extends UnitPost implements Parcelable {
	private static final String LOGTAG = UnitVideoPost.class.getSimpleName();

	/**
	 * Used only to log which video-player-<size> keys an API_V1 entry lacks.
	 */
	public static final Integer[] videoSizes = new Integer[] {
		500,
		250,
	};
	
	public String thumbnail_url;
	public int thumbnail_width;
	public int thumbnail_height;
	
	public UnitVideo video;
	public boolean isUnsupportedVideoType = false;
	
	/**
	 * vid is the video chosen by UnitPost.build, which is the narrowest one.
	 */
	public UnitVideoPost(VideoPost post, Video vid) {
		super(post);
		this.thumbnail_url = post.getThumbnailUrl();
		this.thumbnail_width = post.getThumbnailWidth();
		this.thumbnail_height = post.getThumbnailHeight();
		this.video = new UnitVideo(vid);
		this.isUnsupportedVideoType = isUnsupportedVideoType(post, this.video);
	}
	
	public static String getVideoIFrame( String code ) {
		String videoSrc = null;
		if( code != null ) {
			org.jsoup.nodes.Document doc = Jsoup.parse(code);
			Elements videoElements = doc.getElementsByTag("iframe");
			
			if( videoElements != null && videoElements.size() > 0 ) {
				if ( videoElements.hasAttr("src") ) {
					videoSrc = videoElements.attr("src");

					// protocol-relative sources get an explicit scheme
					if( videoSrc.startsWith("//") ) {
						videoSrc = "http://" + videoSrc.substring(2);


						videoElements.removeAttr("src");
						videoElements.attr("src", videoSrc);
					}
				}
				return videoElements.toString();
			}
		}  
		
		return null;
	}
	
	/**
	 * A video counts as supported when its embed code yields an iframe or a video source.
	 * Otherwise it is unsupported only if the post has both a permalink and a thumbnail URL; every
	 * other case, including a null post, returns false.
	 */
	public static boolean isUnsupportedVideoType( VideoPost videoPost, UnitVideo video ) {
		boolean isUnsupported = false;
		String embedCode = video.getEmbedCode();
		String videoSrc = null;
		if( embedCode != null && embedCode.length() > 0 ) {
			videoSrc = getVideoIFrame(embedCode);
			if( videoSrc != null ) {
				return false;
			} else {
				videoSrc = UnitPost.parseVideoSource(embedCode);
				if( videoSrc != null ) {
					return false;
				}
			}
		}
		if( videoPost != null ) {
			String permalinkUrl = videoPost.getPermalinkUrl();
			String thumbUrl = videoPost.getThumbnailUrl();
			
			if( permalinkUrl != null && thumbUrl != null ) {
				isUnsupported = true;
			}
		}
		
		return isUnsupported;
	}

	public int getThumbnailHeight() {
		return thumbnail_height;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnail_url;
	}

	public int getThumbnailWidth() {
		return thumbnail_width;
	}

	public UnitVideo getVideo() {
		return video;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UnitVideoPost [");
		builder.append("blog=" + blogName );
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
	 * Keys read with get are required and throw JSONException. An entry whose type is not video
	 * leaves the video fields unset, and thumbnail sizes stay 0 unless they are found.
	 */
	public UnitVideoPost(String blogName, JSONObject postJsonEntry,
			RESPONSE_TYPE respType) throws JSONException {
		super(Constants.TYPE_VIDEO, blogName, postJsonEntry, respType);

		if (respType.equals(RESPONSE_TYPE.API_SVC)) {
			String type = postJsonEntry.getString("type");
			if (type.equals(Constants.TYPE_VIDEO)) {
				Log.d(LOGTAG, "Building video post");
				this.caption = postJsonEntry.getString("caption");
				this.thumbnail_url = postJsonEntry.getString("thumbnail_url");
				this.thumbnail_width = postJsonEntry.getInt("thumbnail_width");
				this.thumbnail_height = postJsonEntry.getInt("thumbnail_height");

				this.video = new UnitVideo();
				// optString yields an empty string rather than null when video_url is absent.
				this.video.url = postJsonEntry.optString("video_url");

				JSONArray player = postJsonEntry.getJSONArray("player");
				// Each player entry with a positive width overwrites the embed code, so the last
				// such entry in the array wins.
				for (int i = 0; i < player.length(); ++i) {
					JSONObject playObj = player.getJSONObject(i);
					String embedCode = playObj.getString("embed_code");
					int width = playObj.getInt("width");

					if (width > 0) {
						this.video.embed_code = embedCode;
					}

				}
			}
		} else {
			String type = postJsonEntry.getString("type");
			if (type.equals(Constants.TYPE_VIDEO)) {
				Log.d(LOGTAG, "Building video post");
				this.caption = postJsonEntry.getString("video-caption");

				String player_tag = postJsonEntry
						.getString("video-player");
				
				if( player_tag != null ) {
					if( player_tag.contains( "<video" ) ) {
						// Attribute values must be single-quoted and free of whitespace; group 4
						// captures the value, and when an attribute appears more than once the
						// last match wins.
						Pattern SOURCE_PATTERN = Pattern.compile( "(poster)(\\s)*=(\\s)*'(\\S*)'" );
					    Matcher matcher = SOURCE_PATTERN.matcher(player_tag);
				        while (matcher.find()) {
				        	this.thumbnail_url = matcher.group( 4 );
				        }
				        
				        SOURCE_PATTERN = Pattern.compile( "(width)(\\s)*=(\\s)*'(\\S*)'" );
					    matcher = SOURCE_PATTERN.matcher(player_tag);
				        while (matcher.find()) {
				        	String width = matcher.group( 4 );
				        	try {
				        		this.thumbnail_width = Integer.valueOf( width );
				        	} catch( NumberFormatException exc ) {
				        		// An empty or non-numeric size, such as width='', falls back to
				        		// 512.
				        		this.thumbnail_width = 512;
				        	}
				        }
				        
				        SOURCE_PATTERN = Pattern.compile( "(height)(\\s)*=(\\s)*'(\\S*)'" );
					    matcher = SOURCE_PATTERN.matcher(player_tag);
				        while (matcher.find()) {
				        	String height = matcher.group( 4 );
				        	try {
				        		this.thumbnail_height = Integer.valueOf( height );
				        	} catch( NumberFormatException exc ) {
				        		this.thumbnail_height = 512;
				        	}
				        }
					} else if( player_tag.toLowerCase().contains( "<iframe" ) ) {
						// In this branch attributes are double-quoted, and the last src found is
						// treated as a YouTube URL.
						Pattern SOURCE_PATTERN = Pattern.compile( "(src)(\\s)*=(\\s)*\"(\\S*)\"" );
					    Matcher matcher = SOURCE_PATTERN.matcher(player_tag);
					    String youtubeUrl = null;
				        while (matcher.find()) {
				        	youtubeUrl = matcher.group( 4 );
				        }
				        	
				        SOURCE_PATTERN = Pattern.compile( "(width)(\\s)*=(\\s)*\"(\\S*)\"" );
					    matcher = SOURCE_PATTERN.matcher(player_tag);
				        while (matcher.find()) {
				        	String width = matcher.group( 4 );
				        	try {
				        		this.thumbnail_width = Integer.valueOf( width );
				        	} catch( NumberFormatException exc ) {
				        		this.thumbnail_width = 512;
				        	}
				        }
				        
				        SOURCE_PATTERN = Pattern.compile( "(height)(\\s)*=(\\s)*\"(\\S*)\"" );
					    matcher = SOURCE_PATTERN.matcher(player_tag);
				        while (matcher.find()) {
				        	String height = matcher.group( 4 );
				        	try {
				        		this.thumbnail_height = Integer.valueOf( height );
				        	} catch( NumberFormatException exc ) {
				        		this.thumbnail_height = 512;
				        	}
				        }
				        
				        // With an extractable id, the thumbnail becomes the YouTube hqdefault
				        // image; a src without an id, or no src at all, clears player_tag so that
				        // no UnitVideo is created.
				        if( youtubeUrl != null ) {
				        	String vidId = YouTubeHelper.extractVideoIdFromUrl( youtubeUrl );
				        	if( vidId != null ) {
				        		String ytThumbUrl = "https://img.youtube.com/vi/" + vidId + "/hqdefault.jpg";
				        		this.thumbnail_url = ytThumbUrl;
				        	} else {
				        		player_tag = null;
				        	}
				        } else {
				        	player_tag = null;
				        }
					}
				}

				// only logs sizes that are missing from the response
				for (Integer size : videoSizes) {

					try {
						postJsonEntry
								.getString("video-player-" + size);
					} catch (JSONException e) {
						Log.w(LOGTAG, "Video post has no phoot with size "
								+ size);
					}
				}
				
				// A video tag, or an iframe with a YouTube id, keeps the whole player HTML as the
				// embed code; in other cases video stays null.
				if( player_tag != null ) {
					this.video = new UnitVideo();
					this.video.embed_code = player_tag;            
				}
			}
		}
	}

	/**
	 * Reads after the parent fields, in the same order that writeToParcel writes them; any nonzero
	 * flag byte restores true.
	 */
	protected UnitVideoPost(Parcel in) {
		super(in);
		video = in.readParcelable(UnitVideo.class.getClassLoader());
		thumbnail_url = in.readString();
		thumbnail_width = in.readInt();
		thumbnail_height = in.readInt();
		isUnsupportedVideoType = in.readByte() != 0x00;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(video, flags);
		dest.writeString(thumbnail_url);
		dest.writeInt(thumbnail_width);
		dest.writeInt(thumbnail_height);
		dest.writeByte((byte) (isUnsupportedVideoType ? 0x01 : 0x00));
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<UnitVideoPost> CREATOR = new Parcelable.Creator<UnitVideoPost>() {
		@Override
		public UnitVideoPost createFromParcel(Parcel in) {
			return new UnitVideoPost(in);
		}

		@Override
		public UnitVideoPost[] newArray(int size) {
			return new UnitVideoPost[size];
		}
	};
}
