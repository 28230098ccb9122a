/*
 * Keeps a stack of screen components and shows the top one inside a full-screen container, under a
 * shared navigation bar, a dimming overlay and a holder for soft notification popups. pushView and
 * popView change the stack in mHistory and move views in and out of mContainer, sliding them
 * horizontally when animated. While a slide runs, mAnimating blocks further pushes and pops, so
 * they must wait until it ends. Clicks from the tab bar and nav bar are passed to the top view,
 * and most other methods pass straight through to the NavigationBar.
 */
package qa.ooredoo.ooredootv.components.navigation;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDFilterView;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.SoftPopupContainer;
import qa.ooredoo.ooredootv.components.popup.SoftPopupFactory;
import qa.ooredoo.ooredootv.defines.D;

public class NavigationView extends UIComponent
{
    private final static String TAG = "NavigationView";

    public UIComponent mContainer;
    public UIComponent mOverlay;
    public NavigationBar mNavigationBar;
    /**
     * Stack of pushed views, with the current view last. Outside a transition, only the top view
     * is normally a child of mContainer, since each push removes the one beneath.
     */
    private ArrayList<UIComponent> mHistory;
    private UIComponent mRootView;
    SoftPopupContainer mSoftPopupContainer;
    private FrameLayout mSoftPopupHolder;


    /**
     * While true, pushView ignores every call; pops still work.
     */
    public Boolean mSessionExpired = false;


    /**
     * Slide length in milliseconds, used for both push and pop animations.
     */
    private int mAnimDuration = 250;

    /**
     * Set while a push or pop slide is running and cleared in its end listener. setRootView,
     * pushView and popView return at once while it is set.
     */
    public Boolean mAnimating = false;
    /**
     * The view most recently chosen by popView. The pop end listener checks it before taking that
     * view off mContainer.
     */
    private UIComponent mViewToPop;
    /**
     * Together with isFilterViewDisplayed, picks what hideSearchBar restores in the middle of the
     * bar: logo first, then the filter view, otherwise the title.
     */
    private boolean isLogoDisplayed;
    private boolean isFilterViewDisplayed;
    public boolean searchBarVisible;

    public NavigationView(Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        // Captured so the overlay's anonymous listener can reach the outer onNavBarClick.
        final NavigationView self = this;

        mHistory = new ArrayList<UIComponent>();

        mContainer = new UIComponent(context);
        mSoftPopupContainer = SoftPopupContainer.initialize(context);
        mSoftPopupHolder = new FrameLayout(context);
        mOverlay = new UIComponent(context);
        mNavigationBar = new NavigationBar(context);
        mNavigationBar.mNavigationView = this;
        mNavigationBar.mSearchBar.mNavigationView = this;

        mContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mSoftPopupHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mSoftPopupContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOverlay.setBackgroundColor(Color.BLACK);
        mOverlay.setAlpha(0.5f);
        mOverlay.hide();

        // A tap on the dim overlay hides it and sends button id 6 with empty data through
        // onNavBarClick, which also passes it on to the top view.
        mOverlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mOverlay.hide();
                JSONObject data = new JSONObject();
                self.onNavBarClick(6, data);
            }
        });

        // The order of addView sets the z-order: screens at the bottom, then popups, then the
        // overlay, with the navigation bar drawn on top of everything.
        this.addView(mContainer);
        this.addView(mSoftPopupHolder);
        this.addView(mOverlay);
        this.addView(mNavigationBar);

        this.setBackgroundColor(D.colors.APP_BG);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Returning false while a slide runs means touches that reach this view itself are not
        // consumed.
        if (mAnimating)
            return false;

        return super.onTouchEvent(motionEvent);
    }

    public int getStackLength(){
        return mHistory.size();
    }

    /**
     * Returns null when the stack is empty.
     */
    public UIComponent getCurrentView()
    {
        if( mHistory.size() >= 1 )
        {
            return mHistory.get(mHistory.size()-1 );
        }
        return null;
    }


    /**
     * Unwinds the stack to one view and makes rootView the single entry. If rootView is already
     * that entry, it is not re-added, but it is still told to appear and is stored as mRootView.
     */
    public void setRootView(UIComponent rootView){

        if (mAnimating)
            return;

        popToRootView();

        // With an empty stack this is null, the popView call below does nothing, and rootView is
        // simply added.
        if (getCurrentView() != rootView)
        {
            this.popView(false);
            mContainer.addView(rootView);
            rootView.setX(0);
            mHistory.add(rootView);
        }

        rootView.mNavigationView = this;
        rootView.viewWillAppear(false);
        mRootView = rootView;
    }

    @Override
    public UIComponent getRootView(){
        return mRootView;
    }

    /**
     * An empty stack turns a push into setRootView. A component already on the stack is never
     * added twice. If it is not on top, only one level is popped, with animation.
     */
    public void pushView(final UIComponent componet, boolean animated){

        if (mSessionExpired || mAnimating)
            return;

        if (mHistory.size() == 0)
        {
            setRootView(componet);
            return;
        }

        final UIComponent currentView = mHistory.get(mHistory.size() - 1);

        if( mHistory.contains(componet) ) {
            if(!currentView.equals(componet)){
                popView(true);
            }
            return;
        }

        int screenWidth = this.getCurrentScreenWidth();

        // Slides go 1.3 times the screen width so views start and end fully off screen. For
        // example, 1080 px gives 1404 px.
        final int animateDistance = (int)((double)screenWidth * 1.3);

        mHistory.add(componet);
        mContainer.addView(componet);

        componet.mNavigationView = this;

        // Without animation, the view beneath is taken off mContainer at once. The listener below
        // does the same job for the animated case.
        if(!animated){
            componet.setX(0);
            currentView.viewWillDisappear(true);
            componet.viewWillAppear(false);

            int prevIndex = mHistory.size() - 2;
            if (prevIndex >= 0)
            {
                final UIComponent prevComp = mHistory.get(prevIndex);
                mContainer.removeView(prevComp);
                mAnimating = false;
            }

            return;
        }else{
            componet.setX(animateDistance);
        }

        // The old top slides left and off screen while the new one slides in from the right to x =
        // 0. Both views stay attached until the end listener runs.
        currentView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(mAnimDuration).translationX(-animateDistance);
        currentView.viewWillDisappear(true);
        componet.viewWillAppear(false);

        mAnimating = true;

        componet.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(mAnimDuration).translationX(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the add above, the stack holds at least two entries, so size minus 2 is
                // the view that slid out. Removing it also clears mAnimating.
                int prevIndex = mHistory.size() - 2;
                if (prevIndex >= 0)
                {
                    final UIComponent prevComp = mHistory.get(prevIndex);
                    mContainer.removeView(prevComp);
                    mAnimating = false;
                }
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Removes the top view and makes the one beneath current again. With a single entry, that
     * entry is detached and removed, leaving the stack empty. With an empty stack, nothing
     * happens.
     */
    public void popView(boolean animated) {


        Log.d(TAG, "popView:animated:"+animated);
        if (mAnimating)
            return;


        int index = mHistory.size() - 1;
        if (index > -1)
        {
            final UIComponent currentView = mHistory.get(index);
            mViewToPop = currentView;
            if (index == 0)
            {
                currentView.viewWillDisappear(false);
                currentView.mNavigationView = null;

                // The last entry leaves mHistory only if it is really a child of mContainer;
                // otherwise it stays on the stack.
                if( currentView.getParent() == mContainer){
                    mContainer.removeView(currentView);
                    mHistory.remove(index);
                }
                return;
            }

            final UIComponent prevView = mHistory.get(index - 1);
            mHistory.remove(index);

            // Appear and disappear are signalled before the views move, in the same order pushView
            // uses.
            currentView.viewWillDisappear(false);
            prevView.viewWillAppear(true);

            // The view beneath was taken off mContainer when it was covered, so it must be
            // re-added. addView throws if it still has a parent. Being added last, it sits above
            // the outgoing view.
            mContainer.addView(prevView);
            prevView.mNavigationView = this;
            currentView.mNavigationView = null;


            if(!animated){
                currentView.clearAnimation();
                if( currentView.getParent() == mContainer){
                    mContainer.removeView(currentView);
                }

                // setX(0) puts back the position left at minus the slide distance by the earlier
                // push animation.
                prevView.setX(0);
            }else{
                mAnimating = true;


                int screenWidth = this.getCurrentScreenWidth();
                final int animateDistance = (int)((double)screenWidth * 1.3);

                // Starts the returning view off screen to the left and slides it to 0, while the
                // popped view slides right by the same distance. Any earlier animation on either
                // view is cancelled first.
                prevView.setX(-animateDistance);
                prevView.clearAnimation();
                prevView.animate().cancel();
                prevView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(mAnimDuration).translationX(0);

                currentView.clearAnimation();
                currentView.animate().cancel();
                currentView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(mAnimDuration).translationX(animateDistance).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        Log.d(TAG, "animationStart:" + currentView.getClass().getSimpleName());
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Log.d(TAG, "animationEnd:" + currentView.getClass().getSimpleName());
                        // The popped view is removed only if it is still the one popView last
                        // chose.
                        if (mViewToPop.equals(currentView)) {
                            mContainer.removeView(currentView);
                        }
                        mAnimating = false;
                        animator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        Log.d(TAG, "animationCancel:" + currentView.getClass().getSimpleName());

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        Log.d(TAG, "animationRepeat" + currentView.getClass().getSimpleName());
                    }
                });
            }
        }
    }

    public void showOverlay(){
        mOverlay.show();
    }

    public void showCloseButton(){
        mNavigationBar.showCloseButton();
    }

    public void showCastButton(){
        mNavigationBar.showCastButton();
    }

    public void hideCastButton(){
        mNavigationBar.hideCastButton();
    }

    public void enableCastButton(boolean enable){
        mNavigationBar.enableCastButton(enable);
    }

    public void hideOverlay(){
        mOverlay.hide();
    }

    /**
     * Beyond hiding the bar's contents, this resets the popup container's margins to zero when it
     * has FrameLayout params.
     */
    public void hideAll(){
        mNavigationBar.hideAll();

        if (mSoftPopupContainer.getLayoutParams() != null)
            ((FrameLayout.LayoutParams)mSoftPopupContainer.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    public void setNavigationBarSkin(int skin){
        mNavigationBar.setBackgroundColor(skin);
    }

    /**
     * Detaches the popup container from any current parent before adding it to the holder, because
     * addView throws if a view already has a parent. The notification's appear and disappear
     * callbacks do nothing.
     */
    public void showNotification(String text)
    {
        if (mSoftPopupContainer == null)
            return;

        mSoftPopupContainer.removeFromParent();
        mSoftPopupHolder.addView(mSoftPopupContainer);
        mSoftPopupContainer.addNotification(SoftPopupFactory.newSoftNotification(getContext())
                .render(text, new SoftPopupFactory.SoftNotificationDelegate() {
                    @Override
                    public void onNotificationAppear() {

                    }

                    @Override
                    public void onNotificationDisappear() {

                    }
                }));
    }

    public void setTitle(String title){
        mNavigationBar.setTitle(title);
    }

    public void updateTitle(String title){
        mNavigationBar.updateTitle(title);
    }

    public void setTitle(String title, int alignment){
        mNavigationBar.setTitle(title, alignment);
    }

    public TextView getTitleLabel(){
        return mNavigationBar.mTitleLabel;
    }

    public void showMenu(){
        mNavigationBar.showMenu();
    }

    public void enableMenu(Boolean enable){
        mNavigationBar.enableMenu(enable);
    }

    public void showExtra(){
        mNavigationBar.showExtra();
    }

    public void showSearch(){
        mNavigationBar.showSearch();
    }

    public void showLockButton(boolean isLock){
        mNavigationBar.showLockButton(isLock);
    }

    public void showAgeRate(String rating){
        mNavigationBar.showAgeRate(rating);
    }

    public void showPriceLabel(String text){
        mNavigationBar.showPriceLabel(text);
    }

    public int getPriceLabelWidth()
    {
        return mNavigationBar.getPriceLabelWidth();
    }

    public void hideSearch(){
        mNavigationBar.hideSearch();
    }

    /**
     * Sets the search icon's mIndex back to 4, the value the logo and title paths also use, then
     * restores the middle view by flag priority.
     */
    public void hideSearchBar(){
        searchBarVisible = false;
        mNavigationBar.hideSearchBar();
        ((MenuImageButton)mNavigationBar.mSearchIcon).mIndex = 4;
        if (isLogoDisplayed) {
            showLogo();
        }
        else if (isFilterViewDisplayed) {
            showFilterView();
        }
        else {
            showTitle();
        }
    }

    /**
     * While the bar is open, mIndex is 10 and the middle view is hidden. The logo, filter and
     * title flags are left as they were, so hideSearchBar can restore them.
     */
    public void showSearchBar(boolean animate){
        searchBarVisible = true;
        mNavigationBar.showSearchBar();
        ((MenuImageButton)mNavigationBar.mSearchIcon).mIndex = 10;
        mNavigationBar.hideMiddleView();
        mNavigationBar.mSearchBar.toggleSearch(animate);
    }

    public void hideDone(){mNavigationBar.mDoneButton.hide();}

    public void hideExtra(){
        mNavigationBar.mExtraButton.hide();
    }

    public void showSearchFilter(){
        mNavigationBar.showSearchFilter();
    }

    public void setSearchInputText(String text){
        mNavigationBar.setSearchInputText(text);
    }

    public String getSearchInputText(){
        return mNavigationBar.getSearchInputText();
    }

    public void showBack(){
        mNavigationBar.hideMenu();
        mNavigationBar.showBack();
    }

    public void showDone(String text){
        mNavigationBar.showDone(text);
    }

    /**
     * Pops without animation, one entry at a time, until only the bottom entry is left.
     */
    public void popToRootView(){
        while( mHistory.size() > 1  ) {
            popView(false);
        }
    }

    @Override
    public void onTabBarClick(int buttonId, JSONObject data){
        super.onTabBarClick(buttonId, data);

        // The click is handled by the superclass first, then passed to the view on top of the
        // stack, if there is one.
        if( mHistory.size() > 0 ){
            UIComponent currentView;
            currentView = mHistory.get(mHistory.size() -1);
            currentView.onTabBarClick(buttonId, data);
        }
    }

    @Override
    public void onNavBarClick(int buttonId, JSONObject data){
        super.onNavBarClick(buttonId, data);
        if( mHistory.size() > 0 ){
            UIComponent currentView;
            currentView = mHistory.get(mHistory.size() -1);
            currentView.onNavBarClick(buttonId, data);
        }
    }

    /**
     * Sets the flags so a later hideSearchBar brings the logo back.
     */
    public void showLogo() {
        ((MenuImageButton)mNavigationBar.mSearchIcon).mIndex = 4;
        isLogoDisplayed = true;
        isFilterViewDisplayed = false;
        mNavigationBar.showLogo();
    }

    /**
     * Clears both flags, so a later hideSearchBar falls back to showing the title.
     */
    public void showTitle(String titleText) {
        isLogoDisplayed = false;
        isFilterViewDisplayed = false;
        ((MenuImageButton)mNavigationBar.mSearchIcon).mIndex = 4;
        mNavigationBar.showTitle(titleText);
    }

    /**
     * Unlike the overload with text, this leaves isLogoDisplayed and isFilterViewDisplayed
     * unchanged.
     */
    public void showTitle() {
        ((MenuImageButton)mNavigationBar.mSearchIcon).mIndex = 4;
        mNavigationBar.showTitle();
    }

    public void setFilterViewTitle(String title){
        mNavigationBar.setFilterViewTitle(title);
    }

    public void setFilterViewDelegate(REDFilterView.REDFilterDelegate delegate){
        mNavigationBar.setFilterViewDelegate(delegate);
    }

    /**
     * Sets the flags so a later hideSearchBar brings the filter view back, unless a later showLogo
     * or showTitle with text changes them.
     */
    public void showFilterView(){
        isLogoDisplayed = false;
        isFilterViewDisplayed = true;
        mNavigationBar.showFilterView();
    }

    public void showRemoteButton(int highlightedIndex)
    {
        mNavigationBar.showRemoteButton(highlightedIndex);
    }

    public void hideRemoteButton()
    {
        mNavigationBar.hideRemoteButton();
    }

    /**
     * Gives the same count as getStackLength.
     */
    public int getHistoryLength()
    {
        return mHistory.size();
    }

    /**
     * These tab bar methods have empty bodies here, so calling them changes nothing.
     */
    public void showTabBar(JSONArray tabBarConfig, int highlightedTabIndex) { }
    public void setSelectedTab (int highlightedTabIndex) { }
    public void showTabBar() { }
}
