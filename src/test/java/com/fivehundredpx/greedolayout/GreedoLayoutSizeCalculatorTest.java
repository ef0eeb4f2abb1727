/*
 * Checks the row packing of GreedoLayoutSizeCalculator with six real UnitPost objects built from
 * API-style JSON. Each post's size therefore comes from its parsed photo or video-thumbnail
 * dimensions, read through a PostsListAdapter. The helpers build a minimal post object, add either
 * one photo with an original size or a video thumbnail size, and take the first unit that
 * UnitPost.build returns. The test fixes a 1000 px content width and a 600 px maximum row height
 * before computeRows, then checks every child's size and row.
 */
package com.fivehundredpx.greedolayout;

import static org.junit.Assert.assertEquals;

import com.garlenix.tumblrfavs.adapters.PostsListAdapter;
import com.garlenix.tumblrfavs.models.UnitPost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery grid's rows: each row takes posts until, scaled to one height at their aspect
 * ratios, they fill the width at no more than the maximum row height; the rest keep that height.
 */
@RunWith(RobolectricTestRunner.class)
public class GreedoLayoutSizeCalculatorTest {
    /**
     * Base post JSON with the fields UnitPost.build needs for any type. JSONObject.put returns the
     * same object, so callers chain their type-specific fields onto the result.
     */
    private static JSONObject post(String type) throws JSONException {
        return new JSONObject().put("type", type).put("id", 1).put("timestamp", 1).put("reblog_key", "k")
                .put("liked", false).put("post_url", "https://blog.tumblr.com/post/1").put("caption", "");
    }

    /**
     * A single-photo post; original_size gives the aspect ratio the grid uses, and alt_sizes is
     * left empty.
     */
    private static UnitPost photo(int width, int height) throws JSONException {
        JSONObject size = new JSONObject().put("width", width).put("height", height).put("url", "https://64.media.tumblr.com/p.jpg");
        return UnitPost.build("blog", post("photo").put("photos", new JSONArray()
                .put(new JSONObject().put("original_size", size).put("alt_sizes", new JSONArray()))), UnitPost.RESPONSE_TYPE.API_SVC).get(0);
    }

    /**
     * A video post; the grid sizes it from thumbnail_width and thumbnail_height, as the expected
     * 1000x550 tile for video(1000, 550) shows.
     */
    private static UnitPost video(int thumbnailWidth, int thumbnailHeight) throws JSONException {
        return UnitPost.build("blog", post("video").put("thumbnail_url", "https://64.media.tumblr.com/v.jpg")
                .put("thumbnail_width", thumbnailWidth).put("thumbnail_height", thumbnailHeight)
                .put("video_url", "https://vt.media.tumblr.com/v.mp4").put("player", new JSONArray()), UnitPost.RESPONSE_TYPE.API_SVC).get(0);
    }

    @Test
    public void rowsFillTheWidthAtTheirPostsAspectRatiosUpToTheMaximumHeight() throws JSONException {
        // The order decides the rows. The 4:3 photo alone would need a height of 750 at 1000 px
        // wide, which is over 600, so it takes the 2:3 photo next to it. The 1000x550 video alone
        // already fits.
        List<UnitPost> posts = new ArrayList<>(List.of(photo(1200, 900), photo(600, 900), video(1000, 550),
                photo(1200, 900), photo(900, 600), photo(900, 900)));
        GreedoLayoutSizeCalculator rows = new GreedoLayoutSizeCalculator(new PostsListAdapter(RuntimeEnvironment.getApplication(), posts));
        rows.setContentWidth(1000);
        rows.setMaxRowHeight(600);

        rows.computeRows(posts.size());

        // Row 0: ratios 4/3 + 2/3 = 2, height 1000/2 = 500, widths 667 and 333. Row 1: the video
        // at 1000x550. Row 2: 4/3 + 3/2 ≈ 2.833, height ≈ 353, widths 471 and 529. Row 3: the
        // square would need 1000 px of height, so it is capped at 600x600.
        int[][] sizes = {{667, 500}, {333, 500}, {1000, 550}, {471, 353}, {529, 353}, {600, 600}};
        int[] row = {0, 0, 1, 2, 2, 3};
        for (int i = 0; i < posts.size(); i++) {
            assertEquals("width " + i, sizes[i][0], rows.sizeForChildAtPosition(i).getWidth());
            assertEquals("height " + i, sizes[i][1], rows.sizeForChildAtPosition(i).getHeight());
            assertEquals("row " + i, row[i], rows.getRowForChildPosition(i));
        }
        // The mapping runs the other way too: row 2 begins at position 3, the fourth post.
        assertEquals(3, rows.getFirstChildPositionForRow(2));
    }
}
