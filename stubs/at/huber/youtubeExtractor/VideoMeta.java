// Stand-in for the YouTube extractor's video metadata (not served).
package at.huber.youtubeExtractor;

/**
 * Empty here, unlike the library's class, which carries the video's details.
 */
public class VideoMeta {
}
