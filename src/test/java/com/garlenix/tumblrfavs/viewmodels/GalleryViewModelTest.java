/*
 * Drives GalleryViewModel for BLOG, LIKES and DOWNLOADS galleries, each built over the
 * application's account manager, database and a TumblrApiManager, with alice signed in against
 * StandInRule's server. The shared View records every callback the repositories make, in
 * thread-safe lists and volatile fields, so tests poll it with StandInRule.await. Fallback tests
 * hand the view model a TumblrApiManager whose service or v1 client can't connect, so its moves
 * from api_srv to api_v1 to api_v2 show up as GalleryExceptions carrying getSwitchedToAPI. Likes
 * are checked both through the view model and in Room via storedLikes, downloads through the files
 * written under alice's photo and video folders.
 */
package com.garlenix.tumblrfavs.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.RemoteConfigRule;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.adapters.DownloadMedia;
import com.garlenix.tumblrfavs.exceptions.GalleryException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.contracts.IGalleryRepositoriesContract;
import com.garlenix.tumblrfavs.models.UnitPhotoPost;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.persistence.Favorite;
import com.garlenix.tumblrfavs.repositories.DownloadsRepository;
import com.garlenix.tumblrfavs.repositories.GalleryRepository;
import com.garlenix.tumblrfavs.repositories.LikesRepository;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.tumblr.TumblrSrvAPI;
import com.garlenix.tumblrfavs.tumblr.TumblrV1API;
import com.garlenix.tumblrfavs.utils.PermissionChecker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Post;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

/**
 * The gallery operations through GalleryViewModel, with its repositories built as the gallery's Dagger
 * component builds them and the Tumblr stand-in on the other side. Alice likes 2001 (a photo of
 * mountain-views), 1003 (a video of daily-cats), 1002 (a GIF of daily-cats) and 3005.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewModelTest {
    @Rule
    public StandInRule tumblr = new StandInRule();
    @Rule
    public RemoteConfigRule remoteConfig = new RemoteConfigRule();

    /**
     * Shared by every view model and repository a test builds.
     */
    private final TumblrFavoritesApplication app = TumblrFavoritesApplication.getInstance();
    private final AccountManager accounts = app.getAccountManager();
    /**
     * One View per test, passed to every view model the test builds, so their errors collect in a
     * single list.
     */
    private final View view = new View();

    /** The screen's side, recorded; the repositories call it from background threads too. */
    static class View implements IGalleryRepositoriesContract.View {
        final List<GalleryException> errors = new CopyOnWriteArrayList<>();
        final List<File> downloaded = new CopyOnWriteArrayList<>();
        /**
         * postsLoaded writes hasMore before posts, so a thread that sees posts set also sees that
         * call's hasMore.
         */
        volatile List<UnitPost> posts;
        volatile boolean hasMore;
        volatile List<DownloadMedia> downloads;
        /**
         * Boolean, so null means no follow action has finished yet.
         */
        volatile Boolean following;
        volatile BlogElement followed;
        /**
         * Null until allowWritingStorage sets it.
         */
        PermissionChecker checker;

        public void handleGalleryException(GalleryException e) { errors.add(e); }
        public void updateDownloads(List<DownloadMedia> d) { downloads = d; }
        /**
         * Not recorded; tests read likes from getLikes instead.
         */
        public void showLikes(boolean replace, List<UnitPost> likes, boolean onTop, boolean delete) { }
        public void postsLoaded(List<UnitPost> p, boolean more) { hasMore = more; posts = p; }
        /**
         * followed is written before following, so a waiter that sees following set also sees the
         * blog.
         */
        public void followActionFinished(boolean f, BlogElement blog) { followed = blog; following = f; }
        public void downloadSuccess(File file) { downloaded.add(file); }
        public PermissionChecker getPermissionChecker() { return checker; }
    }

    private GalleryViewModel viewModel(GalleryViewModel.GALLERY_TYPE type, TumblrApiManager api) {
        GalleryViewModel viewModel = new GalleryViewModel(accounts, new GalleryRepository(accounts, api),
                new LikesRepository(app.getAppStateManager(), accounts, api, app.getAppDatabase()),
                new DownloadsRepository(accounts, api), app.getTumblrKeyStore());
        // view.checker is read here, so allowWritingStorage has to run before a view model is
        // built for it to get a checker.
        viewModel.init(view, type, view.checker);
        return viewModel;
    }

    private GalleryViewModel viewModel(GalleryViewModel.GALLERY_TYPE type) {
        // The application's own API manager, whose clients all reach StandInRule's server.
        return viewModel(type, app.getTumblrAPIManager());
    }

    private List<UnitPost> posts(GalleryViewModel viewModel, String blog, int offset) {
        // Cleared first so the wait below can't be met by an earlier request's posts.
        view.posts = null;
        viewModel.requestPosts(blog, offset);
        StandInRule.await(() -> view.posts != null);
        return view.posts;
    }

    /** A device with mounted external storage whose user allowed writing to it. */
    private void allowWritingStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view.checker = new PermissionChecker(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    /**
     * Post ids in list order, for comparing pages.
     */
    private static List<Long> ids(List<UnitPost> posts) {
        return posts.stream().map(UnitPost::getId).collect(Collectors.toList());
    }

    /** A client whose connections are all refused: an API built on it fails, the others reach the stand-in. */
    private static OkHttpClient unreachable() {
        // Requests go through a proxy on loopback port 1, so connections fail when they are opened
        // rather than after a timeout.
        return new OkHttpClient.Builder().proxy(new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 1))).build();
    }

    @Test
    public void loadsTheSecondPageOfABlogsPosts() {
        tumblr.signInAlice();
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.BLOG);

        // Offset 20 on a blog of 26 sketches leaves sketches 21 to 26: six posts, first caption
        // no. 21, last no. 26.
        List<UnitPost> page = posts(viewModel, "sketchbook-daily", 20);

        // Nothing failed, so the view model is still on api_srv, the first API it tries.
        assertEquals("api_srv", viewModel.getCurrentAPI());
        assertEquals(6, page.size());
        assertEquals("<p>Sketch no. 21</p>", page.get(0).caption);
        assertEquals("<p>Sketch no. 26</p>", page.get(5).caption);
        assertTrue(view.hasMore);
        assertTrue(view.errors.isEmpty());
    }

    @Test
    public void aFailingApiFallsBackToTheNextOne() {
        tumblr.signInAlice();
        TumblrApiManager api = app.getTumblrAPIManager();
        OkHttpClient down = unreachable();

        // Only the service client is down: one switch, to api_v1, with code 625, and v1 returns
        // ids 3021 to 3026.
        List<UnitPost> fromV1 = posts(viewModel(GalleryViewModel.GALLERY_TYPE.BLOG,
                new TumblrApiManager(new TumblrSrvAPI(down), api.getTumblrV1Api(), api.getTumblrV2Api())), "sketchbook-daily", 20);
        assertEquals(List.of("api_v1"), view.errors.stream().map(GalleryException::getSwitchedToAPI).collect(Collectors.toList()));
        assertEquals(625, view.errors.get(0).getCode());
        assertEquals(List.of(3021L, 3022L, 3023L, 3024L, 3025L, 3026L), ids(fromV1));

        // The View is shared, so the first view model's error is cleared before the second's are
        // counted.
        view.errors.clear();
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.BLOG,
                new TumblrApiManager(new TumblrSrvAPI(down), new TumblrV1API(down), api.getTumblrV2Api()));
        List<UnitPost> fromV2 = posts(viewModel, "sketchbook-daily", 20);
        // Service and v1 both down: two switches in order, and v2 returns the same six ids.
        assertEquals(List.of("api_v1", "api_v2"), view.errors.stream().map(GalleryException::getSwitchedToAPI).collect(Collectors.toList()));
        assertEquals(ids(fromV1), ids(fromV2));
        // The view model stays on the API that answered.
        assertEquals("api_v2", viewModel.getCurrentAPI());
    }

    @Test
    public void whenTheLastApiFailsTooTheFailureIsReportedAndTheServiceIsTriedFirstAgain() {
        tumblr.signInAlice();
        OkHttpClient down = unreachable();
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.BLOG, new TumblrApiManager(
                new TumblrSrvAPI(down), new TumblrV1API(down), app.getTumblrAPIManager().getTumblrV2Api()));

        // v2 is reachable but fails too for a blog it doesn't know, after the other two failed to
        // connect: three errors in all.
        viewModel.requestPosts("no-such-blog", 0);
        StandInRule.await(() -> view.errors.size() == 3);

        // The last error switches to no API, and the current API is api_srv again.
        assertNull(view.errors.get(2).getSwitchedToAPI());
        assertEquals(625, view.errors.get(2).getCode());
        assertEquals("api_srv", viewModel.getCurrentAPI());
        // view.posts was never set in this test: a total failure makes no postsLoaded call.
        assertNull(view.posts);
    }

    @Test
    public void followsAndUnfollowsABlog() {
        tumblr.signInAlice();
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.BLOG);

        viewModel.followBlog(true, "bob-films");
        StandInRule.await(() -> view.following != null);
        assertTrue(view.following);
        assertEquals("bob-films", view.followed.name);
        // The account's blog list is updated apart from the callback, so this waits.
        StandInRule.await(() -> accounts.getAccountBlogs("alice").stream().anyMatch(b -> b.name.equals("bob-films")));

        viewModel.followBlog(false, "bob-films");
        // following is true from the follow, so waiting for false catches the unfollow's callback.
        StandInRule.await(() -> !view.following);
        StandInRule.await(() -> accounts.getAccountBlogs("alice").isEmpty());
        assertTrue(view.errors.isEmpty());
    }

    @Test
    public void followingABlogTumblrDoesNotKnowIsReportedAsFailed() {
        tumblr.signInAlice();
        viewModel(GalleryViewModel.GALLERY_TYPE.BLOG).followBlog(true, "no-such-blog");
        StandInRule.await(() -> !view.errors.isEmpty());
        assertEquals(611, view.errors.get(0).getCode());
        // A failed follow makes no followActionFinished call, so following stays null.
        assertNull(view.following);
    }

    @Test
    public void loadsEveryPageOfLikesAndKeepsThemInRoom() throws Exception {
        tumblr.signInAlice();
        // Alice likes the 26 sketches too, on Tumblr's site: 29 likes in all, over two pages.
        JumblrClient site = new JumblrClient("siteKey", "siteSecret");
        site.setToken("aliceAccessToken01", "aliceTokenSecret01");
        // Offsets 0 and 20 cover the 26 posts in pages of at most 20: 20, then 6.
        for (int offset = 0; offset < 26; offset += 20) {
            for (Post post : site.blogPosts("sketchbook-daily", Map.of("offset", offset, "limit", 20))) {
                site.like(post.getId(), post.getReblogKey());
            }
        }
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.LIKES);
        List<UnitPost> likes = new ArrayList<>();
        viewModel.getLikes().observeForever(likes::addAll);

        // 29 is 2001, 1003 and 1002 plus the 26 sketches, 3005 among them already liked.
        StandInRule.await(() -> accounts.getAccount("alice").likeCount == 29);
        assertEquals(29, likes.size());
        // No post appears twice across the two pages.
        assertEquals(29, new HashSet<>(ids(likes)).size());
        assertEquals(Long.valueOf(3026), likes.get(0).getId());
        StandInRule.await(() -> storedLikes().size() == 29);
        // Room holds exactly the ids the view model published.
        assertEquals(new HashSet<>(ids(likes)), new HashSet<>(storedLikes()));

        // Within the refresh interval a gallery takes the likes from Room: Tumblr is not asked.
        String file = System.getProperty("firebase.remoteconfig.file");
        Path withInterval = Files.createTempFile("remote-config", ".json");
        Files.writeString(withInterval, new JSONObject(Files.readString(Path.of(file)))
                .put("app_rc_refresh_likes_after_min", 60).toString());
        System.setProperty("firebase.remoteconfig.file", withInterval.toString());
        try {
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
            // With the server stopped any Tumblr request fails, so a full list of 29 can only come
            // from Room.
            tumblr.standIn.stop();
            List<UnitPost> cached = new ArrayList<>();
            viewModel(GalleryViewModel.GALLERY_TYPE.LIKES).getLikes().observeForever(cached::addAll);
            StandInRule.await(() -> !cached.isEmpty());
            assertEquals(new HashSet<>(ids(likes)), new HashSet<>(ids(cached)));
            assertEquals(29, cached.size());
        } finally {
            // Restored and activated again in finally, so the interval doesn't carry over to later
            // tests through FirebaseRemoteConfig's shared instance.
            System.setProperty("firebase.remoteconfig.file", file);
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        }
    }

    @Test
    public void likesAndUnlikesAPostAndTellsTheScreens() {
        tumblr.signInAlice();
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.BLOG);
        List<UnitPost> sketches = posts(viewModel, "sketchbook-daily", 0);
        // Offset 0 starts at 3001, so index 4 is 3005, which alice likes from the start.
        StandInRule.await(() -> viewModel.isLiked(sketches.get(4)));   // alice's likes are loaded
        UnitPost sketch = sketches.get(0);

        viewModel.likePost(sketch);
        StandInRule.await(() -> viewModel.isLiked(sketch));
        // The first broadcast with that action sent so far in this test.
        Intent liked = broadcast(Constants.MSG_ACTION_LIKED);
        assertEquals("sketchbook-daily", liked.getStringExtra("BLOG_NAME"));
        assertEquals(3001L, liked.getLongExtra("POST_ID", 0));
        // Room is updated apart from isLiked, so this waits for 3001 to be stored.
        StandInRule.await(() -> storedLikes().contains(3001L));

        viewModel.dislikePost(sketch);
        StandInRule.await(() -> !viewModel.isLiked(sketch));
        assertEquals(3001L, broadcast(Constants.MSG_ACTION_DISLIKED).getLongExtra("POST_ID", 0));
        StandInRule.await(() -> !storedLikes().contains(3001L));
        assertTrue(view.errors.isEmpty());
    }

    private static Intent broadcast(String action) {
        // orElseThrow fails the test when no broadcast with the action was sent.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).findFirst().orElseThrow();
    }

    /** Alice's likes in Room, read off the main thread as Room requires. */
    private List<Long> storedLikes() {
        try {
            // A new executor per call; get() blocks until the query returns, and any failure comes
            // back unchecked so await conditions can call this.
            return Executors.newSingleThreadExecutor().submit(() -> app.getAppDatabase().favoriteDao().getAllFavorites("alice"))
                    .get().stream().map(Favorite::getPostId).collect(Collectors.toList());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aLikeOrUnlikeTumblrRefusesIsReportedWithTheOperationsCode() {
        tumblr.signInAlice();
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.BLOG);
        UnitPost sketch = posts(viewModel, "sketchbook-daily", 0).get(0);
        // A reblog key Tumblr won't accept makes it refuse both the like and the unlike.
        sketch.reblog_key = "notTheReblogKey";

        viewModel.likePost(sketch);
        StandInRule.await(() -> view.errors.size() == 1);
        viewModel.dislikePost(sketch);
        // Each wait comes before the next call, so the errors are in call order: the like's, then
        // the unlike's.
        StandInRule.await(() -> view.errors.size() == 2);

        assertEquals(List.of(622, 624), view.errors.stream().map(GalleryException::getCode).collect(Collectors.toList()));
        assertEquals("sketchbook-daily", view.errors.get(0).getBlogName());
        // The error names the refused post's blog and id.
        assertEquals(3001L, view.errors.get(0).getPostId());
    }

    @Test
    public void tellsWhichPostsOfABlogAreLiked() {
        tumblr.signInAlice();
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.BLOG);
        List<UnitPost> cats = posts(viewModel, "daily-cats", 0);   // 1001 (two photos), 1002, 1003, 1004

        // Index 2 is 1002 and index 3 is 1003, the two daily-cats posts alice likes; 1001's two
        // photos (0 and 1) and 1004 (4) are not. Waiting on one liked post makes sure her likes
        // have loaded before the rest are checked at once.
        StandInRule.await(() -> viewModel.isLiked(cats.get(2)));
        assertTrue(viewModel.isLiked(cats.get(3)));
        assertFalse(viewModel.isLiked(cats.get(0)));
        assertFalse(viewModel.isLiked(cats.get(1)));
        assertFalse(viewModel.isLiked(cats.get(4)));
    }

    @Test
    public void downloadsAPhotoAndAVideoIntoTheAccountsFolders() throws Exception {
        tumblr.signInAlice();
        allowWritingStorage();
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.BLOG);
        List<UnitPost> cats = posts(viewModel, "daily-cats", 0);

        // Index 2 is 1002, the GIF, and index 3 is 1003, the video.
        viewModel.downloadPost(cats.get(2));   // the GIF
        StandInRule.await(() -> view.downloaded.size() == 1);
        viewModel.downloadPost(cats.get(3));   // the video
        StandInRule.await(() -> view.downloaded.size() == 2);

        File gif = view.downloaded.get(0), video = view.downloaded.get(1);
        assertEquals(new File(TumblrFavoritesApplication.getPhotoDownloadFolder("alice")), gif.getParentFile());
        // Photo files are named image- plus an 8-digit date, T and a 6-digit time.
        assertTrue(gif.getName(), gif.getName().matches("image-\\d{8}T\\d{6}\\.gif"));
        // GIF files start with GIF8 and MP4 files carry ftyp at offset 4, so these show real media
        // was written, not an error page.
        assertEquals("GIF8", new String(Files.readAllBytes(gif.toPath()), 0, 4, "ISO-8859-1"));
        assertEquals(new File(TumblrFavoritesApplication.getVideoDownloadFolder("alice")), video.getParentFile());
        assertTrue(video.getName(), video.getName().endsWith(".mp4"));
        assertEquals("ftyp", new String(Files.readAllBytes(video.toPath()), 4, 4, "ISO-8859-1"));
        assertTrue(view.errors.isEmpty());
    }

    @Test
    public void aPhotoFromGlidesCacheIsDatedWhenItIsDownloaded() throws Exception {
        tumblr.signInAlice();
        allowWritingStorage();
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.BLOG);
        UnitPhotoPost photo = (UnitPhotoPost) posts(viewModel, "mountain-views", 0).get(0);
        // Glide's blocking get() must not run on the main thread, so it runs on its own executor.
        Future<File> cache = Executors.newSingleThreadExecutor().submit(() ->
                Glide.with(app).downloadOnly().load(photo.photo.getOriginalSize().getUrl()).submit().get());
        StandInRule.await(cache::isDone);
        assertTrue(cache.get().setLastModified(1_000_000_000_000L));   // the pager cached it long ago

        viewModel.downloadPost(photo);
        StandInRule.await(() -> view.downloaded.size() == 1);

        // A later time than the cache file's shows the download carries its own time of writing,
        // not the cached file's.
        assertTrue(view.downloaded.get(0).lastModified() > 1_000_000_000_000L);
    }

    @Test
    public void anUnlikeAfterTheLikesCameFromRoomCountsDownFromThem() {
        tumblr.signInAlice();
        // A first LIKES gallery loads from Tumblr and stores alice's four likes in Room.
        viewModel(GalleryViewModel.GALLERY_TYPE.LIKES).getLikes();
        StandInRule.await(() -> accounts.getAccount("alice").likeCount == 4 && storedLikes().size() == 4);
        // From here a new LIKES gallery within the interval takes its likes from Room.
        remoteConfig.set("app_rc_refresh_likes_after_min", 60);

        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.LIKES);
        List<UnitPost> cached = new ArrayList<>();
        viewModel.getLikes().observeForever(cached::addAll);
        StandInRule.await(() -> cached.size() == 4);
        viewModel.dislikePost(cached.get(0));

        // 4 - 1 = 3: the unlike counts down from the likes Room supplied.
        StandInRule.await(() -> accounts.getAccount("alice").likeCount == 3);
    }

    @Test
    public void downloadsSeveralPostsEachIntoItsOwnFile() {
        tumblr.signInAlice();
        allowWritingStorage();
        GalleryViewModel viewModel = viewModel(GalleryViewModel.GALLERY_TYPE.LIKES);
        // Index 0 to 4: 1001's two photos, 1002, 1003 (the video) and 1004.
        List<UnitPost> cats = posts(viewModel, "daily-cats", 0);   // four photos and a video

        viewModel.downloadPosts(cats);
        StandInRule.await(() -> view.downloaded.size() == 5);

        // Five different paths, so no download overwrote another.
        assertEquals(5, new HashSet<>(view.downloaded).size());
        File photos = new File(TumblrFavoritesApplication.getPhotoDownloadFolder("alice"));
        // Four in the photo folder: 1001's two photos, 1002 and 1004; the video goes elsewhere.
        assertEquals(4, view.downloaded.stream().filter(f -> f.getParentFile().equals(photos)).count());
        assertTrue(view.downloaded.stream().allMatch(f -> f.length() > 0));
    }

    @Test
    public void listsTheDownloadedFilesNewestFirst() throws Exception {
        tumblr.signInAlice();
        allowWritingStorage();
        File photos = new File(TumblrFavoritesApplication.getPhotoDownloadFolder("alice"));
        File videos = new File(TumblrFavoritesApplication.getVideoDownloadFolder("alice"));
        // Empties the downloads' parent folder so only the files made here can be listed.
        FileUtils.deleteDirectory(photos.getParentFile());
        File older = new File(photos, "image-20231101T100000.jpg"), newer = new File(videos, "mediaUri-20231102T100000.mp4");
        FileUtils.writeStringToFile(older, "jpg", "UTF-8");
        FileUtils.writeStringToFile(newer, "mp4", "UTF-8");
        // Not a photo or video name, so it must not be listed.
        FileUtils.writeStringToFile(new File(photos, "notes.txt"), "txt", "UTF-8");
        // The video gets the later time, so newest first puts it ahead of the photo.
        assertTrue(older.setLastModified(1_000_000_000_000L) && newer.setLastModified(1_100_000_000_000L));

        // Building a DOWNLOADS gallery starts the listing by itself; it arrives through
        // updateDownloads.
        viewModel(GalleryViewModel.GALLERY_TYPE.DOWNLOADS);
        StandInRule.await(() -> view.downloads != null);

        assertEquals(List.of(newer.getName(), older.getName()),
                view.downloads.stream().map(DownloadMedia::getImage).collect(Collectors.toList()));
        assertEquals(List.of(DownloadMedia.TYPE.VIDEO, DownloadMedia.TYPE.PHOTO),
                view.downloads.stream().map(DownloadMedia::getType).collect(Collectors.toList()));
    }
}
