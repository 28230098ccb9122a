/*
 * Keeps one shared overlay that stacks popup views above a root layout, along with two ready-made
 * loading overlays. The container attaches itself to that root when the first popup is listed and
 * leaves it once the list empties. addPopup and removePopup keep the popup list and the child
 * views in step, and the show and hide calls for the loading overlays go through them, so those
 * overlays count as popups too. A dimmed full-screen background sits behind the popups and closes
 * the topmost one when tapped. setRootView must be called before popups arrive, or they are listed
 * without the container being shown.
 */
package qa.ooredoo.ooredootv.components.popup;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.indicators.LoadingBox;
import qa.ooredoo.ooredootv.components.indicators.ProcessingIndicator;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.notification.NotificationCenter;

public class PopupContainer extends UIComponent {

    /**
     * Upper bound on removal passes in removeAllPopups, so the loop ends even if the list does not
     * shrink while it runs.
     */
    private static final int MAX_POPUPS_LIMIT = 100;

    /**
     * Layout the container adds itself to when the first popup arrives and leaves when the list
     * empties; set through setRootView.
     */
    private FrameLayout mRootView;
    /**
     * Dimmed full-screen layer behind every popup; tapping it closes the topmost popup.
     */
    private FrameLayout mBackground;
    /**
     * Full-screen overlay with a centered platform spinner; shown through showNativeSpinner.
     */
    private FrameLayout mTransparentLoadingHolder;

    /**
     * Opaque black full-screen overlay holding the LoadingBox; shown through
     * showActivityIndicator.
     */
    private FrameLayout mActivityIndicatorHolder;
    private ProcessingIndicator mActivityIndicator;
    private LoadingBox mLoadingBox;

    /**
     * Shared container, set by the first init to run and cleared by destroy.
     */
    private static PopupContainer instance;

    /**
     * Popups in the order they were added; the last entry is the topmost one, which
     * removeLastPopup and background taps remove.
     */
    private ArrayList<View> mPopupList;

    private ProgressBar mNativeSpinner;

    /**
     * Creates the shared container on the first call and returns that same one afterwards, until
     * destroy clears it.
     */
    public static PopupContainer initialize(Context context) {

        if (instance == null) {
            instance = new PopupContainer(context);
        }

        return instance;
    }

    public PopupContainer(Context context) {
        super(context);

    }

    /**
     * Returns null before initialize or after destroy.
     */
    public static PopupContainer getInstance() {
        return instance;
    }


    /**
     * Setup runs only while no shared instance exists; the first container to reach this point
     * becomes the instance and builds the list and overlays.
     */
    @Override
    protected void init(Context context) {
        super.init(context);

        if (instance != null) return;

        instance = this;
        mPopupList = new ArrayList<>();

        mBackground = new FrameLayout(context);
        // Added before any popup, so it stays beneath all of them in the FrameLayout draw order.
        addView(mBackground);
        mBackground.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBackground.setBackgroundColor(Color.BLACK);
        // Clickable so that taps outside a popup land here instead of reaching views under the
        // container; sound is turned off for those taps.
        mBackground.setClickable(true);
        mBackground.setSoundEffectsEnabled(false);
        mBackground.setAlpha(0.2f);


        mActivityIndicatorHolder = new FrameLayout(context);
        mActivityIndicatorHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mActivityIndicatorHolder.setBackgroundColor(Color.BLACK);

        mActivityIndicator = ProcessingIndicator.newInstance(context);
        mLoadingBox = new LoadingBox(context);
        mActivityIndicatorHolder.addView(mLoadingBox);

        // Clickable so taps on the loading overlay are consumed and do not fall through to the
        // background, which would close the topmost popup.
        mActivityIndicatorHolder.setClickable(true);

        //Transparent spinner loading holder
        mTransparentLoadingHolder = new FrameLayout(context);
        mNativeSpinner = new ProgressBar(context);
        mTransparentLoadingHolder.setBackgroundColor(D.colors.INFO_VIEW_OVERLAY_BG);
        mTransparentLoadingHolder.addView(mNativeSpinner);
        // Consumes taps for the same reason as the activity indicator holder.
        mTransparentLoadingHolder.setClickable(true);
        mTransparentLoadingHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // Fixed 30dp square, centered in the overlay.
        int spinnerLoaderDim = dpToPx(30);
        FrameLayout.LayoutParams spinnerLoaderLP = new FrameLayout.LayoutParams(spinnerLoaderDim,spinnerLoaderDim);
        spinnerLoaderLP.gravity = Gravity.CENTER;
        mNativeSpinner.setLayoutParams(spinnerLoaderLP);



        mBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                // A tap on the dimmed area closes only the topmost popup.
                removeLastPopup();
            }
        });




    }

    /**
     * Clears only the shared reference, so the next initialize builds a new container.
     */
    @Override
    public void destroy() {
        instance = null;
    }


    /**
     * Asks for the keyboard to close even when no popup is open, then removes the last-added popup
     * through removePopup. Returns true when the list held a popup and false when it was empty.
     */
    public boolean removeLastPopup()
    {

        NotificationCenter.postNotification("CLOSE_KEYBOARD");
        if (mPopupList.size() > 0)
        {

            removePopup(mPopupList.get(mPopupList.size()-1));
            return true;
        }


        return false;
    }

    /**
     * True while either loading overlay has a parent, which addPopup gives it and removePopup
     * takes away.
     */
    public boolean isInActivityIndicator() {
        return (mActivityIndicatorHolder != null && mActivityIndicatorHolder.getParent() != null)
                || (mTransparentLoadingHolder!= null && mTransparentLoadingHolder.getParent() != null);
    }

    /**
     * The parent check makes repeat calls no-ops, so the LoadingBox animation starts once per
     * showing and the overlay is never added twice.
     */
    public void showActivityIndicator() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivityIndicatorHolder != null)
                {

                    if (mActivityIndicatorHolder.getParent() == null) {
                        if (mLoadingBox != null) {
                            mLoadingBox.startAnimating();
                        }
                        addPopup(mActivityIndicatorHolder);
                    }
                }
            }
        });
    }

    /**
     * Same guard as showActivityIndicator, with no animation to start.
     */
    public void showNativeSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTransparentLoadingHolder != null)
                {

                    if (mTransparentLoadingHolder.getParent() == null) {

                        addPopup(mTransparentLoadingHolder);
                    }
                }
            }
        });
    }

    /**
     * Detaches the spinner overlay only if it is currently shown.
     */
    public void hideNativeSpinner() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTransparentLoadingHolder != null)
                {
                    if (mTransparentLoadingHolder.getParent() != null)
                    {
                        removePopup(mTransparentLoadingHolder);
                    }
                }
            }
        });


    }



    /**
     * Stops the LoadingBox animation before removing the overlay; does nothing if the overlay is
     * not shown.
     */
    public void hideActivityIndicator() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivityIndicatorHolder != null)
                {

                    if (mActivityIndicatorHolder.getParent() != null) {
                        if (mLoadingBox != null) {
                            mLoadingBox.stopAnimating();
                        }
                        removePopup(mActivityIndicatorHolder);
                    }
                }
            }
        });

    }

    /**
     * Stops the LoadingBox animation without removing its overlay.
     */
    public void resetLoadingBox()
    {
        if (mLoadingBox != null)
        {
            mLoadingBox.stopAnimating();
        }
    }

    public void setRootView(FrameLayout view) {
        mRootView = view;
    }


    /**
     * Lists and adds each view once, so a popup that is already listed is not added again. The
     * container joins the root when this is the only popup and the container has no parent yet.
     */
    public void addPopup(final View popup) {


        final PopupContainer self = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mPopupList.contains(popup)) {

                    mPopupList.add(popup);
                    addView(popup);
                }

                if (mPopupList.size() == 1 && getParent() == null) {
                    if (null != mRootView) {
                        mRootView.addView(self);
                    }

                }

                // plain popup views close themselves after a short delay
                if((popup instanceof PopupFactory.PopupView)&& popup.getClass() == PopupFactory.PopupView.class){

                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    removePopup(popup);
                                }
                            }, 3000);
                }
            }
        });

    }

    /**
     * Calls viewWillDisappear(false) on UIComponent popups before detaching them and ignores views
     * that are not in the list.
     */
    public void removePopup(final View popup) {

        PopupContainer self = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPopupList.contains(popup)) {
                    if (popup instanceof UIComponent) {
                        ((UIComponent) popup).viewWillDisappear(false);
                    }




                    mPopupList.remove(popup);
                    removeView(popup);

                }

                // The container leaves the root only when the list is empty and the root is its
                // current parent.
                if (mPopupList.size() == 0 && mRootView != null && mRootView == getParent()) {
                    mRootView.removeView(self);
                }
            }
        });

    }


    /**
     * Removes popups oldest first through removePopup, at most MAX_POPUPS_LIMIT times. Example:
     * with three popups that leave the list as they are removed, the loop runs three times and the
     * fallback below is skipped.
     */
    public void removeAllPopups() {
        int counter = 0;
        while(mPopupList.size() > 0 && counter < MAX_POPUPS_LIMIT){
            ++counter;
            removePopup(mPopupList.get(0));
        }
        // Fallback for popups still listed. removeAllViews also drops the background, so it is
        // added back before the list is cleared and the container is detached. Popups removed this
        // way get no viewWillDisappear call.
        if (mPopupList.size() > 0) {
            removeAllViews();
            addView(mBackground);
            mPopupList.clear();
            if (mRootView != null && mRootView == getParent()) {
                mRootView.removeView(this);
            }
        }
    }
}
