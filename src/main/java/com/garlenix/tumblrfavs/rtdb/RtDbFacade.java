/*
 * Gives one shared entry point to the Firebase Realtime Database for favourites and for like,
 * follow and download counts. getInstance builds the single instance and refreshes the signed-in
 * user, and the private reference builders turn that user and a mode or collection into paths,
 * giving null when nobody is signed in. Each read registers a one-shot listener and calls back
 * only when the node holds data. The store methods read a child first and write only when it is
 * empty. A mode flag switches favourite blogs between the database and a fixed test list.
 */
package com.garlenix.tumblrfavs.rtdb;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.tumblrfavs.interfaces.IFavBlogsCallback;
import com.garlenix.tumblrfavs.interfaces.IFavPostsCallback;
import com.garlenix.tumblrfavs.models.UnitPost;

import java.util.ArrayList;
import java.util.List;

public class RtDbFacade {
    private static final String LOGTAG = RtDbFacade.class.getSimpleName();
    public static final int MODE_LIVE = 0;
    public static final int MODE_TESTING = 1;
    public static final String COLLECTION_DEFAULT = "DEFAULT";
    public static final String COLLECTION_TESTING = "TESTING";
    public static final String COLLECTION_LIVE = "LIVE";
    /**
     * Holds MODE_LIVE or MODE_TESTING. The two setters change it, and getFavoriteBlogs and
     * getFavoriteBlogCollections read it, while the count methods take their mode as a parameter
     * instead.
     */
    private int mMode;
    /**
     * Database root, from which every path below is built.
     */
    private DatabaseReference mFirebaseRTDb;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private static RtDbFacade instance = null;

    /**
     * Creates the instance on the first call only and returns that same object afterwards.
     */
    public static RtDbFacade getInstance() {
        if (instance == null) {
            instance = new RtDbFacade();
        }
        // The signed-in user may have changed since the last call.
        instance.mCurrentUser = instance.mAuth.getCurrentUser();
        return instance;
    }

    /**
     * Starts in live mode. The signed-in user is read here and again on each getInstance call.
     * Every user guard and per-user path below uses this value.
     */
    private RtDbFacade() {
        mMode = MODE_LIVE;
        mFirebaseRTDb = FirebaseDatabase.getInstance().getReference();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
    }

    /**
     * A shared node per mode rather than per user, such as LIVE/downloadedPosts for mode 0. The
     * user only decides between that reference and null.
     */
    private DatabaseReference getDownloadedPostReference(int mode) {
        return mCurrentUser != null ? mFirebaseRTDb.child(getCollection(mode)).child("downloadedPosts") : null;
    }

    /**
     * Builds users/<uid>/favoriteCollections/<collection>/favoriteBlogs. Callers check
     * mCurrentUser first, because the parent reference is null when nobody is signed in.
     */
    private DatabaseReference getFavBlogReference(String collection) {
        return getFavCollectionsReference().child(collection).child("favoriteBlogs");
    }

    /**
     * Per-user root users/<uid>/favoriteCollections, or null without a signed-in user.
     */
    private DatabaseReference getFavCollectionsReference() {
        return mCurrentUser != null ? mFirebaseRTDb.child("users").child(mCurrentUser.getUid()).child("favoriteCollections") : null;
    }

    /**
     * Same layout and precondition as getFavBlogReference, ending in favoritePhotoPosts.
     */
    private DatabaseReference getFavPhotoPostReference(String collection) {
        return getFavCollectionsReference().child(collection).child("favoritePhotoPosts");
    }

    /**
     * Like getDownloadedPostReference, so mode 1 gives TESTING/followedBlogs.
     */
    private DatabaseReference getFollowedBlogReference(int mode) {
        return mCurrentUser != null ? mFirebaseRTDb.child(getCollection(mode)).child("followedBlogs") : null;
    }

    private DatabaseReference getLikedPostReference(int mode) {
        return mCurrentUser != null ? mFirebaseRTDb.child(getCollection(mode)).child("likedPosts") : null;
    }

    /**
     * Fixed list that testing mode returns in place of a database read, with no user check.
     */
    private List<FavoriteBlog> getTestBolgs() {
        List<FavoriteBlog> testBlogs = new ArrayList<>();
        testBlogs.add(new FavoriteBlog( "dream-cars" ));
        testBlogs.add(new FavoriteBlog( "just--space" ));
        testBlogs.add(new FavoriteBlog( "nasa-daily" ));
        return testBlogs;
    }

    /**
     * Counts entries two levels down by summing the children of each child. Children holding 3 and
     * 2 entries give 5. The callback is not called when the node is empty or nobody is signed in.
     */
    public void getDownloadPostCount(IOnData onDataCallback, int mode) {
        if (mCurrentUser == null) {
            return;
        }
        // A single-value listener reads once and detaches, so the counter is not updated on later
        // changes.
        getDownloadedPostReference(mode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    long downloadedPosts = 0;
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        downloadedPosts += ds.getChildrenCount();
                    }
                    onDataCallback.updateCounter(downloadedPosts);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Gives a one-element list: TESTING in testing mode, otherwise DEFAULT. The live count paths
     * use LIVE, so favourites and counters sit under different names.
     */
    public List<String> getFavoriteBlogCollections() {
        List<String> collections = new ArrayList<>();
        if (mMode == MODE_TESTING) {
            collections.add(COLLECTION_TESTING);
        } else {
            collections.add(COLLECTION_DEFAULT);
        }
        return collections;
    }

    /**
     * In live mode, reads every favourite blog of the collection once and passes the list to the
     * callback. In testing mode it returns the fixed list at once. Nothing is called back for a
     * null collection, no user, an empty node or a cancelled read.
     */
    public void getFavoriteBlogs(final String collection, final IFavBlogsCallback callback) {
        if (isLiveMode()) {
            if (collection != null && mCurrentUser != null) {
                Query ref = getFavBlogReference(collection);
                if (ref != null) {
                    ref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                List<FavoriteBlog> favoriteBlogs = new ArrayList<>();
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    // Each child is mapped onto FavoriteBlog through its empty
                                    // constructor and setter.
                                    FavoriteBlog blog = ds.getValue(FavoriteBlog.class);
                                    favoriteBlogs.add(blog);
                                }
                                Log.d(LOGTAG, "FavBlogs loaded");
                                callback.favoriteBlogsLoaded(favoriteBlogs);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
                }
            }
        } else {
            callback.favoriteBlogsLoaded(getTestBolgs());
        }
    }

    /**
     * Works like the live branch of getFavoriteBlogs over favoritePhotoPosts, but it ignores the
     * mode, so testing mode still reads the database.
     */
    public void getFavoritePhotoPosts(final String collection, final IFavPostsCallback callback) {
        if (collection != null && mCurrentUser != null) {
            Query ref = getFavPhotoPostReference(collection);
            if (ref != null) {
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            List<FavoritePost> favoritePosts = new ArrayList<>();
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                // A child with no postId keeps FavoritePost's 0 default.
                                FavoritePost post = ds.getValue(FavoritePost.class);
                                favoritePosts.add(post);
                            }
                            Log.d(LOGTAG, "FavPosts loaded");
                            callback.favoritePostsLoaded(favoritePosts);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }
        }
    }

    /**
     * Counts only the direct children of the mode's followedBlogs node, so three blogs give 3. The
     * like and download counts instead sum one level deeper.
     */
    public void getFollowBlogCount(IOnData onDataCallback, int mode) {
        if (mCurrentUser == null) {
            return;
        }
        getFollowedBlogReference(mode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    long blogCount = dataSnapshot.getChildrenCount();
                    onDataCallback.updateCounter(blogCount);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same two-level sum as getDownloadPostCount over likedPosts, so children holding 4 and 1
     * entries give 5. Nothing is reported for an empty node, no user or a cancelled read.
     */
    public void getLikePostCount(IOnData onDataCallback, int mode) {
        if (mCurrentUser == null) {
            return;
        }
        getLikedPostReference(mode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    long likedPosts = 0;
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        likedPosts += ds.getChildrenCount();
                    }
                    onDataCallback.updateCounter(likedPosts);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public boolean isLiveMode() {
        return mMode == MODE_LIVE;
    }

    public void onBlogFollow(String accountName, String blogName) {
    }

    public void onPostLike(String accountName, UnitPost post) {

    }

    public void onPostDownload(String accountName, UnitPost post) {

    }

    public void setLiveMode() {
        mMode = MODE_LIVE;
    }

    /**
     * Makes getFavoriteBlogs return the fixed list and getFavoriteBlogCollections return TESTING.
     * Stores and photo-post reads still go to the database under the given collection.
     */
    public void setTestingMode() {
        mMode = MODE_TESTING;
    }

    /**
     * Adds one favourite blog unless it is already present. The suffix is stripped, so
     * "nasa-daily.tumblr.com" becomes the key "nasa-daily". That child is read once, and a
     * FavoriteBlog is written only when the child holds nothing. A null argument or no signed-in
     * user does nothing.
     */
    public void storeFavoriteBlog(String collection, final String blogName) {
        if (collection != null && blogName != null && mCurrentUser != null) {
            final String cleanedBlogName = blogName.replace(".tumblr.com", "");
            final DatabaseReference ref = getFavBlogReference(collection);
            if (ref != null) {
                ref.child(cleanedBlogName).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Log.i(LOGTAG, "Blog "+cleanedBlogName+" already declared as favorite for user "+mCurrentUser.getEmail());
                        } else {
                            FavoriteBlog blog = new FavoriteBlog(cleanedBlogName);
                            ref.child(cleanedBlogName).setValue(blog);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    /**
     * Runs the storeFavoriteBlog steps for each list entry with one read each, writing new objects
     * built from the cleaned names. An entry with a null name throws NullPointerException at
     * replace.
     */
    public void storeFavoriteBlogs(String collection, List<FavoriteBlog> blogs) {
        if (collection != null && blogs != null && mCurrentUser != null) {
            for (FavoriteBlog blog : blogs) {
                final String cleanedBlogName = blog.getBlogName().replace(".tumblr.com", "");
                final DatabaseReference ref = getFavBlogReference(collection);
                if (ref != null) {
                    ref.child(cleanedBlogName).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                Log.i(LOGTAG, "Blog "+cleanedBlogName+" already declared as favorite for user "+mCurrentUser.getEmail());
                            } else {
                                FavoriteBlog blog = new FavoriteBlog(cleanedBlogName);
                                ref.child(cleanedBlogName).setValue(blog);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

        }
    }

    /**
     * Keys the post by blog name and id joined with an underscore, so blog "nasa-daily" with id 42
     * gives "nasa-daily_42". It writes the object only when that child is empty, and the blog name
     * is not stripped of its suffix here.
     */
    public void storeFavoritePhotoPost(String collection, FavoritePost favPost) {
        if (mCurrentUser != null && collection != null && favPost != null) {
            final DatabaseReference ref = getFavPhotoPostReference(collection);
            if (ref != null) {
                final String uniquePostId = favPost.getBlogName()+"_"+favPost.getPostId();
                ref.child(uniquePostId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Log.i(LOGTAG, "Post "+uniquePostId+" already declared as favorite for user "+mCurrentUser.getEmail());
                        } else {
                            ref.child(uniquePostId).setValue(favPost);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    /**
     * Same check-then-write for every post in the list, each with its own read.
     */
    public void storeFavoritePhotoPosts(String collection, List<FavoritePost> favPosts) {
        if (collection != null && favPosts != null && mCurrentUser != null) {
            for (final FavoritePost favPost : favPosts) {
                final DatabaseReference ref = getFavPhotoPostReference(collection);
                if (ref != null) {
                    final String uniquePostId = favPost.getBlogName()+"_"+favPost.getPostId();
                    ref.child(uniquePostId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                Log.i(LOGTAG, "Post "+uniquePostId+" already declared as favorite for user "+mCurrentUser.getEmail());
                            } else {
                                ref.child(uniquePostId).setValue(favPost);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) { }
                    });
                }
            }
        }
    }

    /**
     * Maps a mode to the top-level node: 1 gives TESTING, 0 gives LIVE, and any other value gives
     * DEFAULT.
     */
    public String getCollection(int mode) {
        if (mode == MODE_TESTING) {
            return COLLECTION_TESTING;
        } else if (mode == MODE_LIVE) {
            return COLLECTION_LIVE;
        } else {
            return COLLECTION_DEFAULT;
        }
    }

    /**
     * Receives the single total from a count method, called at most once per request.
     */
    public interface IOnData {
        void updateCounter(long count);
    }
}
