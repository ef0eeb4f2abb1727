/*
 * Shows a list of in-app purchase items and starts a purchase through the shared BillingProcessor
 * when the ad-free item is tapped. A billing handler is created and registered in onStart and
 * unregistered in onStop. Its callbacks report errors in snackbars and rebuild the list after
 * billing initialisation or a finished purchase. initPurchaseItems rebuilds the list from scratch
 * on each onResume and on those callbacks, offering the ad-free product only while the app state
 * says ads are shown, otherwise falling back to one unbuyable placeholder. mSelectedProductId
 * carries the product chosen in the list until onProductPurchased resets it.
 */
package com.garlenix.tumblrfavs.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.adapters.PurchaseItemsRecyclerAdapter;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.billing.AppProducts;
import com.garlenix.tumblrfavs.billing.BillingProcessor;
import com.garlenix.tumblrfavs.billing.InAppPurchase;
import com.garlenix.tumblrfavs.billing.SkuDetails;
import com.garlenix.tumblrfavs.models.PurchaseItem;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends AppCompatActivity {

    private static final String LOG_TAG = ShoppingCartActivity.class.getSimpleName();
    /**
     * Sentinel held in mSelectedProductId while no purchase started from this screen is pending.
     */
    private final static String PRODUCT_ID_NOTHING_SELECTED = "nothing_selected";
    /**
     * Product id of the placeholder item shown when nothing can be offered.
     */
    private final static String PRODUCT_ID_NO_ITEMS = "noitems_available";
    private BillingProcessor.IBillingHandler mBillingHandler;
    private BillingProcessor mBillingProcessor = BillingProcessor.getInstance();
    private List<PurchaseItem> mPurchaseItems = new ArrayList<>();
    /**
     * Filled in by ButterKnife.bind in onCreate, so it is only usable after that call; it is set
     * back to null by unbind in onDestroy.
     */
    @BindView(R.id.shoppingItemsList) RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private PurchaseItemsRecyclerAdapter mRecyclerViewAdapter;
    private AppStateManager mAppStateMgr;
    private Unbinder unbinder;
    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;
    private String mSelectedProductId;
    private Toolbar mToolbar;

    /**
     * Creates a fresh adapter on each call, then clears and refills the item list, so repeated
     * calls from onResume and the billing callbacks never duplicate items.
     */
    private void initPurchaseItems() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // prepare list of purchase items
        this.mRecyclerViewAdapter = new PurchaseItemsRecyclerAdapter(
            this, mPurchaseItems, purchaseItem -> {
            Timber.d("Clicked on purchase item " + purchaseItem.getTitle());

            // buy procedure not enabled for that purchase actions
            if ( mBillingProcessor == null
                 || !mBillingProcessor.isInitialized()
                 || !purchaseItem.canBuy() ) {
               showSnackbarTextInfinite(getString(R.string.purchasing_not_available));
               return;
            }

            String pId = purchaseItem.getProductId();
            // Only the ad-free product starts a purchase. Its id is remembered so
            // onProductPurchased can tell whether a test-product purchase came from this item.
            if ( pId.equals(AppProducts.getProductIdAdFree()) ) {
               mSelectedProductId = pId;
               mBillingProcessor.purchase(this, pId);
            }
        });

        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        // fill array with purchase items
         mPurchaseItems.clear();

        // initialize selected product id variable used to check whether a item was
        // purchased or not
        mSelectedProductId = PRODUCT_ID_NOTHING_SELECTED;

        //
        // step 1:  add item only if it is allowed
        //
        if ( this.mAppStateMgr.getSowAds() ) {
            final String pId = AppProducts.getProductIdAdFree();
            PurchaseItem item = new PurchaseItem(pId);
            item.setTitle(getString(R.string.purchasing_product_adfree));
            item.setImageResourceId(R.drawable.no_ads);
            item.setDescription(getString(R.string.purchasing_product_adfree_desc));
            item.setDetailedDescription("Some test description with more details");
            // try getting the price info from BillingProcessor

            if ( mBillingProcessor != null
                && mBillingProcessor.isInitialized() ) {

                // The price comes from the billing listing. A null SkuDetails, or billing that is
                // not initialised, marks the item unbuyable and shows the not-available text in
                // place of a price.
                SkuDetails sd = mBillingProcessor.getPurchaseListingDetails(pId);
                if ( sd != null ) {
                    item.setPrice(sd.getPrice());
                } else {
                    item.setCanBuy(false);
                    item.setPrice(this.getString(R.string.purchasing_not_available));
                }
            } else {
                // no billing processor -> purchase price not available
                item.setCanBuy(false);
                item.setPrice(this.getString(R.string.purchasing_not_available));
            }
            mPurchaseItems.add(item);
        }

        // step 2: add artificial item if no item was added before
        if ( mPurchaseItems.size() == 0 ) {
            PurchaseItem item = new PurchaseItem(PRODUCT_ID_NO_ITEMS);
            item.setTitle(getString(R.string.purchasing_product_empty_stock));
            item.setDescription(getString(R.string.purchasing_product_empty_stock_desc));
            item.setCanBuy(false);
            mPurchaseItems.add(item);
        }
    }

    /**
     * The Up arrow and title are only set when the layout contains a toolbar, which is installed
     * as the support action bar first.
     */
    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_shopping_cart);
        }
    }

    private void showSnackbarText(String text) {
        final View cl = findViewById(R.id.shoppingActivityLayout);
        Snackbar.make(cl, text, Snackbar.LENGTH_LONG).show();
    }

    private void showSnackbarTextInfinite(String text) {
        final View cl = findViewById(R.id.shoppingActivityLayout);
        // LENGTH_INDEFINITE keeps the message on screen until the close action is tapped; it is
        // used for the billing-unavailable messages.
        final Snackbar mSnackbar = Snackbar.make(cl, text, Snackbar.LENGTH_INDEFINITE);
        mSnackbar.setAction(getString(R.string.snackbar_action_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mSnackbar != null) && mSnackbar.isShown()) {
                    mSnackbar.dismiss();
                }
            }
        });
        mSnackbar.show();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        // Binding must come before initPurchaseItems, which uses mRecyclerView; that is satisfied
        // because onResume, which calls it, follows onCreate.
        unbinder = ButterKnife.bind(this);
        // define toolbar
        setupToolbar();
        // initPurchaseItems reads this manager to decide whether the ad-free item is offered.
        mAppStateMgr = TumblrFavoritesApplication.get(this).getAppStateManager();
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.shopping_cart, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.action_consume_adfree:
                // Consumes every owned purchase with either of these two fixed ids, so it can be
                // bought again; this menu item is hidden in onPrepareOptionsMenu.
                for (InAppPurchase p : mBillingProcessor.getInAppPurchases() ) {
                    if ( p.getProductId().equals("addfree_tumblr_explorer")
                         || p.getProductId().equals("android.test.purchased") ) {
                        mBillingProcessor.consumePurchase(p.getProductId());
                    }

                }
                break;
            default:
                break;

        }

        // Every branch falls through to the default handling, including Up after finish.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_consume_adfree);
        // The consume action is hidden every time the menu is prepared.
        item.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so prices and availability are re-read each time.
        this.initPurchaseItems();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new handler is built on every onStart, and onStop unregisters that same instance, so
        // callbacks only arrive while the activity is started.
        mBillingHandler = new BillingProcessor.IBillingHandler() {
            @Override
            public void onBillingInitializationError(int errorCode, String detailedMessage) {
                // Only a nonzero error code is reported; a zero code is ignored.
                if (errorCode != 0) {
                    Timber.e(LOG_TAG, "Initialization of billing service failed");
                    showSnackbarTextInfinite(getString(R.string.purchasing_not_available));
                }
            }

            @Override
            public void onBillingInitializationSuccess() {
                // Rebuilds the list now that prices can be read from the billing listing.
                initPurchaseItems();
            }

            @Override
            public void onBillingError(int errorCode, String detailedMessage, String purchaseInfo) {
                // These four codes show the persistent not-available message, code 1 shows a short
                // cancel notice, and any other code shows nothing.
                if ( errorCode == 2
                     || errorCode == -1
                     || errorCode == -3
                     || errorCode == 3 ) {
                    showSnackbarTextInfinite(getString(R.string.purchasing_not_available));
                } else if ( errorCode == 1 ) {
                    // purchase canceled by the user
                    showSnackbarText(getString(R.string.purchasing_purchase_canceled));
                } else {
                    // ignore all other purchasing errors for the time being
                }
            }

            @Override
            public void onPurchaseHistoryRestored(List<InAppPurchase> result) {
                if ( result != null ) {
                    for (InAppPurchase p : result) {
                        Timber.d("Owned Managed Product: " + p.getProductId());
                    }
                }
            }

            @Override
            public void onProductConsumed(int responseCode, String productId) {
                // A zero response code counts as success and is not logged.
                if (responseCode != 0) {
                    Timber.e(LOG_TAG, "Failed to consume product: " + productId);
                }
            }

            @Override
            public void onProductPurchased(String productId) {
                // A thank-you is shown for the real ad-free product, or for the test product only
                // when the ad-free item was the one tapped here. In every case the selection is
                // then reset and the list rebuilt.
                if ( productId.equals(AppProducts.getProductIdAdFree())
                     || ( productId.equals(AppProducts.getProductIdTestPurchase())
                         && mSelectedProductId.equals(AppProducts.getProductIdAdFree()))) {
                    showSnackbarText(getString(R.string.purchasing_thanks_adfree));

                }
                // purchasing finished -> init purchase item list again
                mSelectedProductId = PRODUCT_ID_NOTHING_SELECTED;
                initPurchaseItems();
            }
        };

        if ( mBillingProcessor != null ) {
            mBillingProcessor.registerBillingHandler(mBillingHandler);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if ( mBillingProcessor != null ) {
            mBillingProcessor.unregisterBillingHandler(mBillingHandler);
        }
    }
}
