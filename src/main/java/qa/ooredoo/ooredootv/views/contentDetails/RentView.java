/*
 * Shows a PIN-confirmed rental popup for one content item, described by the JSON passed to
 * setData. A submit tap or the keyboard Done action calls rent, which checks the admin PIN and
 * then chains three backend calls. fetchProductId takes the first timelist id as the product id.
 * fetchProductById reads price object id, type and continueable from the first productlist entry.
 * doRent subscribes with those values. Each callback hops to the UI thread before touching views.
 * mProductFetcher holds whichever of the two lookups is in flight and mRentTask holds the
 * subscription, so cancelLoading, run on close and on disappear, aborts all pending work. setData
 * must come before rent, or fetchProductId reports failure straight away.
 */
package qa.ooredoo.ooredootv.views.contentDetails;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDEditText;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;

public class RentView extends UIComponent implements TextView.OnEditorActionListener {
    /**
     * onRentSuccess fires only for retcode 0, and onRentFailure fires when data is missing or a
     * request yields no usable result. Neither fires for a wrong PIN or a non-zero retcode, which
     * only show an error popup.
     */
    public interface RentDelegate {
        void onRentSuccess();
        void onRentFailure();
    }

    public RentDelegate mDelegate;

    protected REDLabel mViewTitle;
    protected MenuImageButton mCloseButton;
    protected TextView mRentDescription;
    protected REDEditText mPinInput;
    protected MenuImageButton mSubmitButton;
    protected ProgressBar mSpinner;

    /**
     * Built in setData from the raw JSON, and still null if setData was never called.
     */
    private ContentModel mContentModel;
    private URLLoader mProductFetcher;
    private URLLoader mRentTask;

    /**
     * These three values and mProductId come from the lookups and are passed unchanged to
     * subscribe.
     */
    private String mServiceId;
    private String mProductId;
    private String mServiceType;
    private int mContinueType;

    public RentView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The popup itself is offered focus before the PIN field.
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        mViewTitle = new REDLabel(context);
        this.addView(mViewTitle);
        mViewTitle.setText(localize("rent"));
        applyFont(mViewTitle.getLabel(), FontManager.OOREDOO_HEAVY, 18, Color.WHITE);

        mCloseButton = new MenuImageButton(context);
        this.addView(mCloseButton);
        mCloseButton.setStates(R.drawable.exit, 0);
        mCloseButton.setImageSize(dpToPx(15), dpToPx(15), Gravity.CENTER);
        mCloseButton.setBorderRadius(dpToPx(20));

        mRentDescription = new TextView(context);
        this.addView(mRentDescription);
        mRentDescription.setText(localize("rent_message"));
        applyFont(mRentDescription, FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

        mPinInput = new REDEditText(context);
        this.addView(mPinInput);
        mPinInput.setHint(localize("enter_your_pin_to_confirm"));
        mPinInput.setSecureField();
        mPinInput.clearFocus();
        mPinInput.getTextField().setOnEditorActionListener(this);
        applyFont(mPinInput.getHintLabel(), FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
        applyFont(mPinInput.getTextField(), FontManager.OOREDOO_REGULAR, 14, Color.WHITE);

        mSubmitButton = new MenuImageButton(context);
        this.addView(mSubmitButton);
        mSubmitButton.setImageSize(dpToPx(15), dpToPx(20), Gravity.CENTER);
        mSubmitButton.setText("Submit");
        mSubmitButton.setBorderRadius(dpToPx(20));
        mSubmitButton.setStates(R.drawable.big_next, 0);

        mSpinner = new ProgressBar(context);
        this.addView(mSpinner);
        mSpinner.setVisibility(GONE);

        // A tap on the popup background closes it the same way the close button does: it cancels
        // requests, closes the keyboard and removes the popup.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelLoading();
                NotificationCenter.postNotification("CLOSE_KEYBOARD");
                PopupContainer.getInstance().removePopup(RentView.this);
            }
        });
        this.setBackgroundColor(D.colors.RENT_VIEW_BG);

        mCloseButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                cancelLoading();
                NotificationCenter.postNotification("CLOSE_KEYBOARD");
                PopupContainer.getInstance().removePopup(RentView.this);
            }
        });

        mSubmitButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                rent();
            }
        });
    }

    /**
     * Any new layout params lay the children out again, since their positions are fixed margins
     * inside this frame.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        layoutSubViews();
    }

    /**
     * Children are stacked with a running top margin, in dp: the title sits at 50, the description
     * at 20+20+50=90 and the input at 90+70+20=180. The submit button sits at 190, right of the
     * input at x=25+200=225 (275 on tablets), and the spinner at 180+50+20=250.
     */
    protected void layoutSubViews() {
        int titleHeight = dpToPx(20);
        int buttonSize = dpToPx(50);
        int titleMargin = dpToPx(25);
        int verticalPadding = dpToPx(20);
        int descHeight = dpToPx(70);
        int inputHeight = dpToPx(50);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, titleHeight);
        params.setMargins(titleMargin, buttonSize, 0, 0);
        mViewTitle.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        params.gravity = Gravity.RIGHT;
        mCloseButton.setLayoutParams(params);

        int topMargin = titleHeight + verticalPadding + buttonSize;
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, descHeight);
        params.setMargins(titleMargin, topMargin, 0, 0);
        mRentDescription.setLayoutParams(params);

        topMargin += descHeight + verticalPadding;

        int inputWidth = dpToPx(200);
        if (isTablet()) {
            inputWidth = dpToPx(250);
        }

        params = new FrameLayout.LayoutParams(inputWidth, inputHeight);
        params.setMargins(titleMargin, topMargin, 0, 0);
        mPinInput.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        params.setMargins(inputWidth + titleMargin, topMargin + verticalPadding/2 , 0, 0);
        mSubmitButton.setLayoutParams(params);

        topMargin += inputHeight + verticalPadding;

        params = new FrameLayout.LayoutParams(dpToPx(30), dpToPx(30));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, topMargin, 0, 0);
        mSpinner.setLayoutParams(params);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        mContentModel = new ContentModel();
        mContentModel.data = data;

        // Replaces the init text with the localized message, with $price filled from the content's
        // price.
        String description = localize("rent_message").replace("$price", mContentModel.getQRPrice());

        mRentDescription.setText(description);
    }

    protected void fetchProductId() {
        if (mContentModel == null || mContentModel.data == null) {
            if (mDelegate != null) {
                mDelegate.onRentFailure();
            }
            PopupContainer.getInstance().removePopup(this);
            return;
        }

        showLoader();

        // Loader and inputs stay locked until one of the callbacks below hides them or removes the
        // popup.
        mProductFetcher = BackendProxy.getInstance().mAuthorizationManager.authorization(mContentModel.getContentId(), mContentModel.getTrueType(), 1, 1, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {
                mProductFetcher = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         if (result != null) {
                            // A null result, a missing or empty timelist, or a null first entry
                            // all end in rentFailed, which closes the popup.
                            JSONArray timeList = JSONHelper.getJSONArray(result, "timelist");
                            if (timeList != null) {
                                if (timeList.length() > 0) {
                                    JSONObject timeObject = JSONHelper.getJSONObject(timeList, 0);
                                    if (timeObject != null) {
                                        mProductId = JSONHelper.getString(timeObject, "id");
                                        fetchProductById();
                                    } else {
                                        rentFailed();
                                    }
                                } else {
                                    rentFailed();
                                }
                            } else {
                                rentFailed();
                            }
                        } else {
                            rentFailed();
                        }
                     }
                });
            }
        });
    }

    /**
     * Returns at once when no product id was found, and the loader state is left unchanged.
     */
    protected void fetchProductById() {
        if (mProductId == null) {
            return;
        }

        JSONArray array = new JSONArray();
        array.put(mProductId);

        mProductFetcher = BackendProxy.getInstance().mProductManager.getProductById(array, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {
                mProductFetcher = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first product entry is used, and its optString fields become
                        // empty strings when absent.
                        if (result != null && result.has("productlist") && result.optJSONArray("productlist") != null
                                && result.optJSONArray("productlist").length() > 0) {
                            mServiceId = result.optJSONArray("productlist").optJSONObject(0).optString("priceobjectid");
                            mServiceType = result.optJSONArray("productlist").optJSONObject(0).optString("priceobjecttype");
                            mContinueType = result.optJSONArray("productlist").optJSONObject(0).optInt("continueable");
                            doRent();
                        } else {
                            hideLoader();
                            if (mDelegate != null) {
                                mDelegate.onRentFailure();
                            }
                            PopupContainer.getInstance().removePopup(RentView.this);
                        }

                    }
                });
            }
        });
    }

    /**
     * The PIN is checked locally before any request. A wrong PIN shows an error popup and leaves
     * the view open for another try.
     */
    protected void rent() {
        if (BackendProxy.getInstance().mProfilesManager.checkAdminPin(mPinInput.getValue())) {
            showLoader();
            fetchProductId();
        } else {
            openPopupError(localize("wrong_pin"));
        }

    }

    protected void doRent() {
        mRentTask = BackendProxy.getInstance().mSubscriptionManager.subscribe(mProductId, mServiceId, mServiceType,mContinueType, -1, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {
                // Cleared before posting to the UI thread, so a later cancelLoading does not abort
                // a finished task.
                mRentTask = null;
                if (result != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loader is hidden first, so the inputs are enabled again for
                            // every outcome, including a retry after an error popup.
                            hideLoader();

                            try {
                                // getInt throws if retcode is missing, and the catch turns that
                                // into rentFailed. One specific code shows the localized
                                // quota_error message, and any other code shows it in the text.
                                if (result.getInt("retcode") == 0) {
                                    if (mDelegate != null) {
                                        mDelegate.onRentSuccess();
                                    }
                                    PopupContainer.getInstance().removePopup(RentView.this);
                                } else if (result.getInt("retcode") == 85983264) {
                                    openPopupError(localize("quota_error"));
                                }  else {
                                    openPopupError("Unable to Rent / Error Code "+ result.getInt("retcode"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                rentFailed();
                            }

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rentFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * The shared failure end: it unlocks the inputs, tells the delegate and removes this popup.
     * Here it is always reached on the UI thread.
     */
    private void rentFailed() {
        hideLoader();
        if (mDelegate != null) {
            mDelegate.onRentFailure();
        }
        PopupContainer.getInstance().removePopup(RentView.this);
    }
    /**
     * Posts to the UI thread itself, so it can be called from any thread. Its popup has an empty
     * delegate, so dismissing it only closes the message and leaves the rent view open.
     */
    private void openPopupError(final String finalMessageText) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSpinner.setVisibility(GONE);
                PopupContainer.getInstance().addPopup(PopupFactory.newPopupView(getContext())
                        .setContentText(finalMessageText, localize("ok"))
                        .setDelegate(new PopupFactory.PopupDelegate() {
                            @Override
                            public void onCancel(PopupFactory.PopupView popup) {

                            }

                            @Override
                            public void onOK(PopupFactory.PopupView popup) {

                            }
                        }).animateIn());
            }
        });

    }
    private void showLoader() {
        NotificationCenter.postNotification("CLOSE_KEYBOARD");
        // The close button, submit button and PIN field are disabled while requests run, so no
        // second rent can start.
        mCloseButton.setEnabled(false);
        mSubmitButton.setEnabled(false);
        mPinInput.getTextField().setEnabled(false);
        mSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showLoader, and it also closes the keyboard again.
     */
    private void hideLoader() {
        NotificationCenter.postNotification("CLOSE_KEYBOARD");
        mCloseButton.setEnabled(true);
        mSubmitButton.setEnabled(true);
        mPinInput.getTextField().setEnabled(true);
        mSpinner.setVisibility(GONE);
    }

    /**
     * Only the Done action starts a rent. Other actions return false so the text field's default
     * handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean retValue = true;
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                rent();
                break;
            default:
                retValue = false;
        }

        return retValue;
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);
        cancelLoading();
    }

    /**
     * Aborts whichever lookup or subscription is pending and clears its field. Loader state is not
     * restored here, because the callers then remove or hide the view.
     */
    @Override
    public void cancelLoading() {
        super.cancelLoading();

        if (mProductFetcher != null) {
            mProductFetcher.abort();
            mProductFetcher = null;
        }

        if (mRentTask != null) {
            mRentTask.abort();
            mRentTask = null;
        }
    }
}
