// Stand-in for the YouTube stream extractor (not served; YouTube can't be reached here): the
// extraction runs in the background and reports no streams, as the library does when it fails.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

public abstract class YouTubeExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {
    public YouTubeExtractor(Context context) {
    }

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        execute(youtubeLink);
    }

    @Override
    protected SparseArray<YtFile> doInBackground(String... params) {
        // Always null, so onExtractionComplete gets no streams; the library downloads and parses
        // the video's page.
        return null;
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onExtractionComplete(ytFiles, null);
    }

    public abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
