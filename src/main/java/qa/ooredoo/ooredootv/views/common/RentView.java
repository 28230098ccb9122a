/*
 * Screen for renting one content item after confirming the admin PIN. setData loads the item into
 * the shared ContentModel and shows its price, and viewWillAppear starts a two-step lookup. First
 * an authorization request yields a product id; then a product request for that id yields the
 * price object id, its type and the continue flag. Each response is handled on the UI thread, and
 * the screen is popped when the expected data is missing. The rent button checks the PIN locally
 * and then subscribes with those looked-up values, reporting success to mDelegate or showing an
 * error popup.
 */
package qa.ooredoo.ooredootv.views.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDEditText;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.indicators.ProcessingIndicator;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;

public class RentView extends UniverseBase {

    /**
     * Receives onRentSuccess after a successful subscription; may be null.
     */
    public RentDelegate mDelegate;
    protected LinearLayout mContainer;
    protected REDLabel mTitle;
    protected REDEditText mPinCodeField;
    protected REDButton mRentButton;
    /**
     * While a request runs, this overlay covers the form below the navigation bar with the app
     * background.
     */
    protected FrameLayout mIndicatorHolder;
    protected ProcessingIndicator mProcessingIndicator;
    protected ContentModel mContentModel;
    /**
     * Holds whichever lookup request is in flight, first the authorization and then the product
     * request. Each callback clears it, and viewWillDisappear aborts it.
     */
    protected URLLoader mProductFetcher;
    protected URLLoader mRentTask;
    /**
     * These three values and mContinueType are filled by the two lookups and passed unchanged to
     * subscribe in rent().
     */
    protected String mProductId;
    protected String mServiceId;
    protected String mServiceType;
    /**
     * Taken from "continueable" with optInt, so it is 0 when the key is absent.
     */
    protected int mContinueType;

    public RentView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mContainer = new LinearLayout(context);
        mTitle = new REDLabel(context);
        mPinCodeField = new REDEditText(context);
        mRentButton = new REDButton(context);

        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.addView(mTitle);
        mContainer.addView(mPinCodeField);
        mContainer.addView(mRentButton);

        addView(mContainer);

        mIndicatorHolder = new FrameLayout(context);
        mProcessingIndicator = new ProcessingIndicator(context);
        mIndicatorHolder.addView(mProcessingIndicator);
        mIndicatorHolder.setBackgroundColor(DOld.colors.APP_BG);
        // Added after mContainer, so in this FrameLayout the loader overlay draws on top of the
        // form.
        addView(mIndicatorHolder);

        mRentButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                rent();
            }
        });

        layoutViews();
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);
        // The data goes onto the model returned by getSharedModel rather than a new one; the price
        // here and the id, type and name used later all come from it.
        mContentModel = ContentModel.getSharedModel();
        mContentModel.data = data;
        String pp = mContentModel.getQRPrice();
        // The price replaces the "$price" placeholder in the localized text; for example, "Rent
        // for $price" with price "5" becomes "Rent for 5".
        mTitle.setText(localize("rent_for_price").replace("$price", pp));
        mRentButton.setText(localize("subscribe"));

        mPinCodeField.setSecureField();
        mPinCodeField.setHint(localize("enter_admin_pin"));
    }

    public void layoutViews() {
        FrameLayout.LayoutParams layout;

        // Both the loader overlay and the form start one nav-bar height down, so the navigation
        // bar stays visible above them.
        int boardTop = dpToPx(DOld.NAV_BAR_HEIGHT);
        int space = dpToPx(15);
        int contentStage = dpToPx(50);

        layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setMargins(0, boardTop, 0, 0);
        mIndicatorHolder.setLayoutParams(layout);

        layout = new FrameLayout.LayoutParams(dpToPx(40), dpToPx(40));
        layout.gravity = Gravity.CENTER;
        mProcessingIndicator.setLayoutParams(layout);


        layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setMargins(space, boardTop, space, 0);
        mContainer.setLayoutParams(layout);

        LinearLayout.LayoutParams llayout;

        llayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llayout.gravity = Gravity.CENTER_HORIZONTAL;
        llayout.setMargins(0, space, 0, 0);
        mTitle.setLayoutParams(llayout);

        llayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentStage);
        llayout.setMargins(0, space, 0, 0);
        mPinCodeField.setLayoutParams(llayout);

        llayout = new LinearLayout.LayoutParams(dpToPx(200), dpToPx(40));
        // The button gets twice the usual 15dp gap, so 30dp above it.
        llayout.setMargins(0, space * 2, 0, 0);
        llayout.gravity = Gravity.CENTER_HORIZONTAL;
        mRentButton.setLayoutParams(llayout);
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        mNavigationView.hideAll();
        mNavigationView.showBack();
        // The title is set only when setData has supplied content.
        if (mContentModel != null && mContentModel.data != null)
            mNavigationView.showTitle(mContentModel.getContentName());
        // The lookup runs again on every appearance, so the service values are fetched afresh each
        // time the screen is shown.
        fetchProductId();
        mPinCodeField.requestFocus();
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);
        // Aborts whichever requests are still pending and drops the references to them.
        if (mProductFetcher != null) {
            mProductFetcher.abort();
            mProductFetcher = null;
        }
        if (mRentTask != null) {
            mRentTask.abort();
            mRentTask = null;
        }
    }

    protected void fetchProductId() {
        // Without content there is nothing to look up, so the screen is popped at once.
        if (mContentModel != null && mContentModel.data != null) {
            showLoader();
            mProductFetcher = BackendProxy.getInstance().mAuthorizationManager.authorization(mContentModel.getContentId(), mContentModel.getTrueType(),
                    1, 1, new OnJsonResult() {
                        @Override
                        public void onResult(final JSONObject result) {
                            // Cleared as soon as the response arrives, before work moves to the UI
                            // thread.
                            mProductFetcher = null;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result != null) {
                                        // The product id comes from the first "timelist" entry. A
                                        // null result, a missing array, an empty array or a null
                                        // first entry each pop the screen instead.
                                        JSONArray jsonArray = JSONHelper.getJSONArray(result, "timelist");
                                        if (jsonArray != null) {
                                            if (jsonArray.length() > 0) {
                                                JSONObject jsonObject = JSONHelper.getJSONObject(jsonArray , 0);
                                                if(jsonObject != null) {
                                                    mProductId = JSONHelper.getString(jsonObject, "id");
                                                    // Chains the second lookup, and the loader stays up
                                                    // until that lookup completes.
                                                    fetchProductById();
                                                }else {
                                                    popComponent(true);
                                                }
                                            }else {
                                                popComponent(true);
                                            }
                                        }else {
                                            popComponent(true);
                                        }
                                    }else {
                                        popComponent(true);
                                    }
                                }
                            });
                        }
                    });
        }else {
            popComponent(true);
        }
    }

    protected void fetchProductById() {
        // Returns without a request when no product id was found.
        if (mProductId == null)
            return;
        JSONArray params = new JSONArray();
        params.put(mProductId);
        mProductFetcher = BackendProxy.getInstance().mProductManager.getProductById(params, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {
                mProductFetcher = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All three service values come from the first "productlist" entry; if the
                        // list is absent or empty, the loader is hidden and the screen popped.
                        if (result != null && result.has("productlist") &&
                                result.optJSONArray("productlist") != null && result.optJSONArray("productlist").length() > 0) {
                            mServiceId = result.optJSONArray("productlist").optJSONObject(0).optString("priceobjectid");
                            mServiceType = result.optJSONArray("productlist").optJSONObject(0).optString("priceobjecttype");
                            mContinueType = result.optJSONArray("productlist").optJSONObject(0).optInt("continueable");
                            hideLoader();
                        } else {
                            hideLoader();
                            popComponent(true);
                        }
                    }
                });
            }
        });
    }

    protected void showLoader() {
        mIndicatorHolder.setVisibility(VISIBLE);
        mProcessingIndicator.startAnimation();
    }

    protected void hideLoader() {
        mIndicatorHolder.setVisibility(GONE);
        mProcessingIndicator.stopAnimation();
    }

    protected void rent() {
        // The PIN is checked locally before any request, so a wrong PIN shows wrong_pin without
        // calling the subscription service.
        if (BackendProxy.getInstance().mProfilesManager.checkAdminPin(mPinCodeField.getValue())) {
            showLoader();
            mRentTask = BackendProxy.getInstance().mSubscriptionManager.subscribe(mProductId, mServiceId, mServiceType, mContinueType, -1, new OnJsonResult() {
                @Override
                public void onResult(final JSONObject result) {
                    mRentTask = null;
                    // Used only for shouldAskForRentPinCode, which decides how strictly the result
                    // is judged below.
                    final ProfileModel profileModel = new ProfileModel();
                    // A null result when a rent PIN is required shows an error.
                    if(result != null || !profileModel.shouldAskForRentPinCode()) {
                        // A null result still reaches this block when no rent PIN is asked for;
                        // then the loader is hidden and, with no result to read, nothing else
                        // happens.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoader();
                                if(result != null) {
                                    try {
                                        // Counts as success when retcode is 0, or for any result
                                        // when the profile does not ask for a rent PIN; the
                                        // delegate is told and the screen popped.
                                        if(result.getInt("retcode") == 0 || !profileModel.shouldAskForRentPinCode()) {
                                            if (mDelegate != null)
                                                mDelegate.onRentSuccess();
                                            popComponent(true);
                                        } else if(result.getInt("retcode") == 85983264){
                                            openPopupError(localize("quota_error"));
                                        } else {
                                            openPopupError("Unable to Rent / Error Code " + result.getInt("retcode"));
                                        }
                                    } catch (JSONException e) {
                                        // A result without an int "retcode" ends here with the
                                        // loader hidden and no message shown.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        // Runs outside the UI-thread wrapper; openPopupError does its own
                        // runOnUiThread and hides the loader.
                        openPopupError(localize("system_error"));
                    }
                }
            });
        }else{
            openPopupError(localize("wrong_pin"));
        }

    }

    /**
     * Wraps everything in runOnUiThread so request callbacks can call it directly, and hides the
     * loader so error paths need not. The popup has only an OK button, and both delegate callbacks
     * do nothing.
     */
    private void openPopupError(String finalMessageText){
        final String finalMessageText1 = finalMessageText;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoader();
                PopupContainer.getInstance().addPopup(PopupFactory.newPopupView(getContext()).setContentText(finalMessageText1, localize("ok")).setDelegate(new PopupFactory.PopupDelegate() {
                    @Override
                    public void onCancel(PopupFactory.PopupView component) {

                    }

                    @Override
                    public void onOK(PopupFactory.PopupView component) {

                    }
                }).animateIn());
            }
        });

    }

    /**
     * Implemented by the screen's owner; onRentSuccess is called after a successful subscription,
     * just before the screen pops.
     */
    public interface RentDelegate {
        void onRentSuccess();

        void onRentFailure();
    }
}
