// Stand-in for the YouTube extractor's stream entry (not served); the stand-in extractor makes none.
package at.huber.youtubeExtractor;

public class YtFile {
    /**
     * Never set here, so getUrl always returns null.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
