/*
 * Builds a 50dp top navigation bar: init creates the buttons, title, logo, price label, age badge,
 * search bar and filter view and adds them as children, then layoutSubViews places each one with
 * FrameLayout.LayoutParams, gravity and right margins. Callers switch parts on and off with the
 * show/hide methods. Several of these also move neighbours: showExtra shifts the search icon, and
 * the age badge margin depends on the lock button. Button taps arrive in onTap, and search
 * submit/cancel arrive from REDSearchBar; both are passed on to mNavigationView.onNavBarClick with
 * an action code. onDraw paints a 1dp separator along the bottom edge.
 */
package qa.ooredoo.ooredootv.components.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDAgeRate;
import qa.ooredoo.ooredootv.components.REDFilterView;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDSearchBar;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;

public class NavigationBar extends UIComponent implements REDImageButton.OnTapListener, REDSimpleButton.OnTapListener, View.OnClickListener, REDSearchBar.SearchInputDelegate {

    /**
     * Side of the age badge in dp. It is centred inside a BUTTON_SIZE slot, leaving (BUTTON_SIZE -
     * AGE_SIZE) / 2 on each side.
     */
    public static final int AGE_SIZE = 25;
    /**
     * Action codes passed to onNavBarClick. The button codes are stored in each button's mIndex in
     * init, and PERFORM_SEARCH and CANCEL_SEARCH are sent by the search callbacks, so every value
     * must stay distinct.
     */
    public static final int BACK = 0;
    public static final int DONE = 1;
    public static final int EXTRA = 2;
    public static final int MENU = 3;
    public static final int OPEN_SEARCH = 4;
    public static final int PERFORM_SEARCH = 5;
    public static final int CANCEL_SEARCH = 6;
    public static final int FILTER = 7;
    public static final int NEW_MESSAGE = 8;
    public static final int LIVE_TV = 9;
    public static final int CLOSE_SEARCH = 10;
    public static final int CLOSE_BUTTON = 11;
    public static final int CAST_BUTTON = 12;
    public static final int RCU_BUTTON = 13;
    /**
     * Width in dp of one icon slot. Right margins elsewhere are whole multiples of it, which
     * stacks the icons in slots counted from the right edge.
     */
    public static final int BUTTON_SIZE = 40;
    /**
     * Reused by onDraw for every frame instead of allocating a new Rect each time.
     */
    private Rect mRect = new Rect();
    protected MenuImageButton mNewMessage;
    protected MenuImageButton mExtraButton;
    protected MenuImageButton mMenuButton;
    protected MenuImageButton mBackButton;
    protected MenuImageButton mCastButton;
    protected MenuImageButton mSearchIcon;
    protected MenuImageButton mLockButton;
    protected MenuImageButton mRemoteButton;
    protected MenuImageButton mCloseButton;
    protected REDAgeRate mAgeRate;
    protected TextView mTitleLabel;
    protected ImageView mTitleLogo;
    /**
     * This bar is set as its delegate in init, so submit and cancel come back to onSearchSubmit
     * and onSearchCancel.
     */
    public REDSearchBar mSearchBar;
    public REDFilterView mFilterView;
    protected REDSimpleButton mDoneButton;
    protected REDLabel mPriceLabel;
    /**
     * Colour of the bottom separator line. hideSeparator makes it transparent.
     */
    private Paint mPaint;
    public NavigationBar(Context context) {
        super(context);
    }
    @Override
    protected void init(Context context) {
        super.init(context);

        mPaint = new Paint();

        mPaint.setColor(D.colors.NAV_BAR_LINE);
        // Fixed bar height of 50dp across the full parent width.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50)));

        setBackgroundColor(D.colors.NAV_BAR_BG);

        mMenuButton = new MenuImageButton(context);
        mMenuButton.setImageSize(dpToPx(20),dpToPx(13), Gravity.CENTER);
        mSearchIcon = new MenuImageButton(context);
        mSearchIcon.setImageSize(dpToPx(20),dpToPx(20), Gravity.CENTER);
        mCastButton = new MenuImageButton(context);
        mCastButton.setImageSize(dpToPx(23),dpToPx(15), Gravity.CENTER);
        mBackButton = new MenuImageButton(context);
        mBackButton.setImageSize(dpToPx(15),dpToPx(20), Gravity.CENTER);
        mNewMessage = new MenuImageButton(context);
        mNewMessage.setImageSize(dpToPx(15),dpToPx(15), Gravity.CENTER);
        mExtraButton = new MenuImageButton(context);
        mExtraButton.setImageSize(dpToPx(3),dpToPx(30), Gravity.CENTER);
        mLockButton = new MenuImageButton(context);
        // The lock button shows no touch highlight and is not clickable; it also gets no tap
        // listener below.
        mLockButton.mShouldDisplayTouch = false;
        mLockButton.setClickable(false);
        mLockButton.setImageSize(dpToPx(20),dpToPx(20), Gravity.CENTER);
        mDoneButton = new REDSimpleButton(context);
        mDoneButton.setTextGravity(Gravity.RIGHT|Gravity.CENTER);
        mCloseButton = new MenuImageButton(context);
        mCloseButton.setStates(R.drawable.exit,0);

        mRemoteButton = new MenuImageButton(context);
        mRemoteButton.setStates(R.drawable.rcu_nav_bar,0);

        mSearchBar = new REDSearchBar(context);
        // Routes the search bar's submit and cancel events back to this bar.
        mSearchBar.mDelegate = this;

        // Keeps 70dp free at each edge so the centred title does not run under the side buttons;
        // long titles are cut with an ellipsis on one line.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dpToPx(70), 0, dpToPx(70), 0);
        lp.gravity = Gravity.CENTER_VERTICAL;
        mTitleLabel = new TextView(context);
        mTitleLabel.setSingleLine(true);
        mTitleLabel.setMaxLines(1);
        mTitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        mTitleLabel.setLayoutParams(lp);
        mTitleLabel.setGravity(Gravity.CENTER);
        applyFont(mTitleLabel, FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

        mPriceLabel = new REDLabel(context);
        // Children added later are drawn above earlier ones, so the price label sits beneath every
        // view added afterwards.
        addView(mPriceLabel);
        applyFont(mPriceLabel.getLabel(), FontManager.OOREDOO_HEAVY, 10, Color.WHITE);

        mTitleLogo = new ImageView(context);
        // Tablets get a slightly larger logo box than phones.
        if (isTablet()){
            lp = new FrameLayout.LayoutParams(dpToPx(120), dpToPx(24));
        }else{
            lp = new FrameLayout.LayoutParams(dpToPx(113), dpToPx(20));
        }
        lp.gravity = Gravity.CENTER;
        mTitleLogo.setLayoutParams(lp);
        mTitleLogo.setImageResource(R.drawable.ooredoo_big_logo);
        mFilterView = new REDFilterView(context);

        mBackButton.setStates(R.drawable.big_back, 0);
        mMenuButton.setStates(R.drawable.big_menu, 0);
        mSearchIcon.setStates(R.drawable.big_search, 0);
        mExtraButton.setStates(R.drawable.big_extra_icon,0);
        mLockButton.setStates(R.drawable.lock,0);
        mCastButton.setStates(R.drawable.menu_chromecast,0);
        mAgeRate = new REDAgeRate(context);

        addView(mTitleLogo);
        addView(mTitleLabel);
        addView(mSearchIcon);
        // The lock button becomes a child only when D.DISABLE_LOCK_OPTION is true. layoutSubViews
        // and showAgeRate check getParent() to know whether it takes up a slot.
        if(D.DISABLE_LOCK_OPTION)
            addView(mLockButton);
        addView(mAgeRate);
        addView(mBackButton);
        addView(mDoneButton);
        addView(mExtraButton);
        addView(mMenuButton);
        addView(mSearchBar);
        addView(mFilterView);
        addView(mCloseButton);
        addView(mCastButton);

        addView(mRemoteButton);


        // Must run after every child above exists, because it sets layout params on each of them.
        layoutSubViews();

        mBackButton.setOnTapListener(this);
        mDoneButton.setOnTapListener(this);
        mExtraButton.setOnTapListener(this);
        mMenuButton.setOnTapListener(this);
        mSearchIcon.setOnTapListener(this);
        mNewMessage.setOnTapListener(this);
        mCloseButton.setOnTapListener(this);
        mCastButton.setOnTapListener(this);
        mRemoteButton.setOnTapListener(this);

        // onTap forwards mIndex, so these codes identify which button was pressed.
        mBackButton.mIndex = BACK;
        mDoneButton.mIndex = DONE;
        mExtraButton.mIndex = EXTRA;
        mMenuButton.mIndex = MENU;
        mSearchIcon.mIndex = OPEN_SEARCH;
        mNewMessage.mIndex = NEW_MESSAGE;
        mCloseButton.mIndex = CLOSE_BUTTON;
        mCastButton.mIndex = CAST_BUTTON;
        mRemoteButton.mIndex = RCU_BUTTON;

    }

    /**
     * Assigns layout params to every child. Running it again resets the margins changed by
     * showExtra, showRemoteButton, showAgeRate and showPriceLabel, and sets the title text back to
     * the localized "ooredoo".
     */
    public void layoutSubViews() {
        int backButtonWidth = dpToPx(BUTTON_SIZE);
        int backImageWidth = dpToPx(15);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(backButtonWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT;
        mBackButton.setLayoutParams(lp);
        mBackButton.setBorderRadius(backImageWidth);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(backButtonWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        lp2.gravity = Gravity.RIGHT;
        lp2.setMargins(0, 0, 0, 0);
        // The extra button and the search icon share the rightmost slot with zero margin;
        // showExtra moves the search icon one slot left.
        mExtraButton.setLayoutParams(lp2);
        mExtraButton.setBorderRadius(backImageWidth);

        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(dpToPx(BUTTON_SIZE), FrameLayout.LayoutParams.MATCH_PARENT);
        lp4.gravity = Gravity.RIGHT;
        mSearchIcon.setLayoutParams(lp4);
        mSearchIcon.setBorderRadius(backImageWidth);

        FrameLayout.LayoutParams lp10 = new FrameLayout.LayoutParams(dpToPx(BUTTON_SIZE), dpToPx(BUTTON_SIZE));
        // The cast button sits one slot in from the right edge, vertically centred.
        lp10.setMargins(0, 0, dpToPx(BUTTON_SIZE), 0);
        lp10.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mCastButton.setLayoutParams(lp10);
        mCastButton.setBorderRadius(backImageWidth);

        FrameLayout.LayoutParams lp9 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp9.setMargins(0, 0, dpToPx(50), 0);
        lp9.gravity = Gravity.RIGHT;

        FrameLayout.LayoutParams lp7 = new FrameLayout.LayoutParams(dpToPx(BUTTON_SIZE), FrameLayout.LayoutParams.MATCH_PARENT);
        lp7.gravity = Gravity.LEFT;
        mMenuButton.setLayoutParams(lp7);
        mMenuButton.setBorderRadius(backImageWidth);


        // The done button is a 100dp text area, 10dp from the right edge.
        FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(dpToPx(100), FrameLayout.LayoutParams.MATCH_PARENT);
        lp5.setMargins(0, 0, dpToPx(10), 0);
        lp5.gravity = Gravity.RIGHT;
        mDoneButton.setLayoutParams(lp5);

        FrameLayout.LayoutParams lp6 = new FrameLayout.LayoutParams(dpToPx(50), FrameLayout.LayoutParams.MATCH_PARENT);
        lp6.gravity = Gravity.RIGHT;
        mNewMessage.setLayoutParams(lp6);

        mTitleLabel.setText(localize("ooredoo"));

        // The filter view is 250dp wide and centred, so it takes the place of the title or logo.
        FrameLayout.LayoutParams filterLP = new FrameLayout.LayoutParams(dpToPx(250), FrameLayout.LayoutParams.MATCH_PARENT);
        filterLP.gravity = Gravity.CENTER;
        mFilterView.setLayoutParams(filterLP);

        FrameLayout.LayoutParams lp8 = new FrameLayout.LayoutParams(dpToPx(300), dpToPx(35));
        lp8.gravity = Gravity.RIGHT| Gravity.CENTER_VERTICAL;
        lp8.setMargins(0,0,dpToPx(15),0);

        // Default position is one slot from the right; showPriceLabel later changes this to 40dp
        // or 80dp.
        FrameLayout.LayoutParams lp11 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(BUTTON_SIZE));
        lp11.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp11.setMargins(0,0,dpToPx(BUTTON_SIZE),0);
        mPriceLabel.setLayoutParams(lp11);

        // Centres the badge in a slot. At density 1: slot 40, badge 25, so marginRight = 15/2 = 7
        // (integer division) and the right margin is 7 + 40 = 47, placing it in the second slot.
        // With the lock button attached and not hidden the margin is 7 + 80 = 87, the third slot.
        int ageRateSize = dpToPx(AGE_SIZE);
        int marginRight = (backButtonWidth-ageRateSize)/2;
        int buttonsCount = 1;
        if(!mLockButton.isHidden() && mLockButton.getParent()!=null)
            buttonsCount = 2;

    FrameLayout.LayoutParams ageRateParams = new FrameLayout.LayoutParams(ageRateSize, ageRateSize);
        ageRateParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ageRateParams.setMargins(0,0,marginRight+buttonsCount*backButtonWidth,0);
        mAgeRate.setLayoutParams(ageRateParams);

        // The lock button takes the second slot, which is why the age badge moves one slot further
        // left when the lock button is present.
        FrameLayout.LayoutParams lockButtonParams = new FrameLayout.LayoutParams(backButtonWidth, backButtonWidth);
        lockButtonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lockButtonParams.setMargins(0,0,backButtonWidth,0);
        mLockButton.setLayoutParams(lockButtonParams);

        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(backButtonWidth, backButtonWidth);
        closeParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mCloseButton.setLayoutParams(closeParams);
        mCloseButton.setImageSize(backImageWidth,backImageWidth,Gravity.CENTER);
        mCloseButton.setBorderRadius(backImageWidth);

        // The search bar fills the whole bar except the left 40dp slot used by the back or menu
        // button.
        FrameLayout.LayoutParams sl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        sl.setMargins(backButtonWidth, 0, 0, 0);
        sl.gravity = Gravity.CENTER_VERTICAL;
        mSearchBar.setLayoutParams(sl);

        // Defaults to the second slot from the right; showRemoteButton can replace this margin.
        FrameLayout.LayoutParams rcuParams = new FrameLayout.LayoutParams(backButtonWidth, backButtonWidth);
        rcuParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        rcuParams.rightMargin = (backButtonWidth);
        mRemoteButton.setLayoutParams(rcuParams);
        mRemoteButton.setBorderRadius(backImageWidth);
        mRemoteButton.setImageSize(dpToPx(20),dpToPx(25),Gravity.CENTER);
    }

    /**
     * Tap handler for every button given this listener. Taps are dropped while the navigation view
     * is animating. The menu button additionally posts TOGGLE_DRAWER, and every tap is then
     * forwarded with the button's mIndex and data; if mNavigationView is null, only the drawer
     * notification is sent.
     */
    @Override
    public void onTap(UIComponent component) {
        Log.d("TARGET TAG", String.valueOf(component.mIndex));

        if(mNavigationView!=null && mNavigationView.mAnimating)
            return;
        if(component == mMenuButton){
            NotificationCenter.postNotification("TOGGLE_DRAWER");
        }
        if(mNavigationView!=null){
            mNavigationView.onNavBarClick(component.mIndex,component.getData());
        }
    }

    /**
     * Draws the separator as a 1dp rectangle along the bottom edge. The paint colour is read at
     * draw time, so hideSeparator takes effect on the next redraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        mRect.set(0,height-dpToPx(1),getWidth(),height);
        canvas.drawRect(mRect,mPaint);
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * Hides every child and the bar itself and clears the search text. The extra button goes
     * through hideExtraButton so that the search icon also returns to its slot.
     */
    public void hideAll(){
        mBackButton.setVisibility(GONE);
        mDoneButton.setVisibility(GONE);
        hideExtraButton();
        mSearchIcon.setVisibility(GONE);
        mMenuButton.setVisibility(GONE);
        mTitleLogo.setVisibility(GONE);
        mTitleLabel.setVisibility(GONE);
        mSearchBar.setVisibility(GONE);
        mSearchBar.setSearchText("");
        mFilterView.setVisibility(GONE);
        mPriceLabel.hide();
        mAgeRate.hide();
        mLockButton.hide();
        mCloseButton.hide();
        mCastButton.hide();
        mRemoteButton.hide();
        setVisibility(GONE);
    }

    /**
     * Moves the search icon back to the rightmost slot that the extra button frees, then hides the
     * extra button.
     */
    private void hideExtraButton() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mSearchIcon.getLayoutParams();
        lp.rightMargin = 0;
        mSearchIcon.setLayoutParams(lp);
        mExtraButton.hide();
    }

    /**
     * Moves the label to 80dp from the right when the age badge is showing, so the two do not
     * overlap, and to 40dp otherwise. The margin is changed on the existing params object.
     */
    public void showPriceLabel(String price){
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) mPriceLabel.getLayoutParams();
        if(!mAgeRate.isHidden())
            para.rightMargin = dpToPx(80);
        else
            para.rightMargin = dpToPx(40);
        mPriceLabel.setText(price);
        mPriceLabel.show();
    }
    /**
     * Returns 0 when hidden; otherwise returns the label's natural width, measured with no size
     * limit.
     */
    public int getPriceLabelWidth(){
        if(mPriceLabel.isHidden()){
            return 0;
        }else{
        mPriceLabel.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
        int width = mPriceLabel.getMeasuredWidth();
        return width;}
    }

    public void showCloseButton(){
        mCloseButton.show();
    }
    public void showCastButton(){
        mCastButton.show();
    }

    public void hideSeparator(){
        mPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Besides setting the text, this also makes the title and the whole bar visible. updateTitle
     * only changes the text.
     */
    public void setTitle(String title){
        mTitleLabel.setText(title);
        mTitleLabel.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
    public void updateTitle(String title){
        mTitleLabel.setText(title);
    }

    /**
     * The colour is applied before the text; the shared setTitle then makes the title and bar
     * visible.
     */
    public void setTitle(String title, int color){
        mTitleLabel.setTextColor(color);
        setTitle(title);
    }
    public void showMenu(){
        mMenuButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
    /**
     * Disabling leaves the button visible but dimmed to 60% and sets bDisabled. Passing a null
     * Boolean throws when it is unboxed.
     */
    public void enableMenu(Boolean mMEnable)
    {
        if(mMEnable)
        {
            mMenuButton.setAlpha(1.f);
            mMenuButton.bDisabled = false;
        }
        else
        {
            mMenuButton.setAlpha(0.6f);
            mMenuButton.bDisabled = true;
        }
    }
    /**
     * Shifts the search icon one slot (40dp) to the left so it and the extra button both fit at
     * the right edge.
     */
    public void showExtra(){
        int backButtonWidth = dpToPx(BUTTON_SIZE);
        FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams)mSearchIcon.getLayoutParams();
        lp4.rightMargin = backButtonWidth;
        mSearchIcon.setLayoutParams(lp4);
        mExtraButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
    /**
     * The margin is used directly as pixels, not converted from dp.
     */
    public void showRemoteButton(int margin){
        FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams)mRemoteButton.getLayoutParams();
        lp4.rightMargin = margin;
        mRemoteButton.setLayoutParams(lp4);
        mRemoteButton.show();
    }
    public void hideRemoteButton(){
        mRemoteButton.hide();
    }

    /**
     * Unlike most show methods, this does not make the bar itself visible.
     */
    public void showDone(String title){
        mDoneButton.setVisibility(VISIBLE);
        mDoneButton.setText(title);
    }

    public void showNewMessage(){
        mNewMessage.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
    public void showDone(){
        showDone(localize("done"));
    }

    public void showSearch(){
        mSearchIcon.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hideSearch(){
        mSearchIcon.hide();
    }
    public void hideSearchBar() {
        mSearchBar.hide();
    }
    public void hideCastButton(){
        mCastButton.hide();
    }
    /**
     * Changes only the enabled state; visibility is handled by showCastButton and hideCastButton.
     */
    public void enableCastButton(boolean enable){
        mCastButton.setEnabled(enable);
    }
    /**
     * Only makes the bar visible; the filter view itself is shown by showFilterView.
     */
    public void showSearchFilter(){
        setVisibility(VISIBLE);
    }

    public void showBack()
    {
        mBackButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }






    /**
     * Hides the price label because the search bar covers the right side of the bar.
     */
    public void showSearchBar(){
        mPriceLabel.hide();
        mSearchBar.setVisibility(VISIBLE);
    }
    public void setSearchInputText(String text){
        mSearchBar.setSearchText(text);
    }
    public String getSearchInputText(){
        return mSearchBar.getSearchText();
    }
    /**
     * The logo, title and filter share the centre, so showing one hides the other two. This
     * overload does not change the bar's visibility.
     */
    public void showLogo(){
        mTitleLogo.setVisibility(VISIBLE);
        mTitleLabel.setVisibility(GONE);
        mFilterView.setVisibility(GONE);
    }
    /**
     * Goes through setTitle, which also makes the bar visible.
     */
    public void showTitle(String title){
        mTitleLogo.setVisibility(GONE);
        mTitleLabel.setVisibility(VISIBLE);
        mFilterView.setVisibility(GONE);
        setTitle(title);
    }

    public void showTitle(){
        mTitleLogo.setVisibility(GONE);
        mTitleLabel.setVisibility(VISIBLE);
        mFilterView.setVisibility(GONE);
    }

    /**
     * Repeats the margin calculation from layoutSubViews, so calling it after the lock button's
     * state changes moves the badge to match (47 or 87 px at density 1).
     */
    public void showAgeRate(String ageRateText){
        mAgeRate.setText(ageRateText);
        mAgeRate.show();
        int backButtonWidth = dpToPx(BUTTON_SIZE);
        int ageRateSize = dpToPx(AGE_SIZE);
        int marginRight = (backButtonWidth-ageRateSize)/2;
        int buttonsCount = 1;
        if(!mLockButton.isHidden() && mLockButton.getParent()!=null)
            buttonsCount = 2;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mAgeRate.getLayoutParams();
        lp.setMargins(0,0,marginRight+buttonsCount*backButtonWidth,0);
        mAgeRate.setLayoutParams(lp);
    }

    public void showLockButton(boolean enable){
        mLockButton.setEnabled(false);
        mLockButton.setAlpha(0.5f);
    }

    /**
     * Clears the centre area by hiding all three middle views.
     */
    public void hideMiddleView() {
        mTitleLabel.setVisibility(GONE);
        mTitleLogo.setVisibility(GONE);
        mFilterView.setVisibility(GONE);

    }

    /**
     * Wraps the query as {"searchText": keys} and forwards it with PERFORM_SEARCH. If put fails,
     * the stack trace is printed and an empty object is sent.
     */
    @Override
    public void onSearchSubmit(String keys) {
        Log.d("SEARCH_KEYS",keys);
        JSONObject searchObject = new JSONObject();
        try {
            searchObject.put("searchText",keys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mNavigationView.onNavBarClick(PERFORM_SEARCH,searchObject);
    }

    /**
     * Hides the navigation view's overlay first, then reports CANCEL_SEARCH with no data.
     */
    @Override
    public void onSearchCancel() {
        mNavigationView.hideOverlay();
        mNavigationView.onNavBarClick(CANCEL_SEARCH,null);
    }

    public void setFilterViewTitle(String title){
        mFilterView.setLabelTitle(title);
    }
    /**
     * The delegate receives the filter view's own events; this bar only passes it through.
     */
    public void setFilterViewDelegate(REDFilterView.REDFilterDelegate delegate){
        mFilterView.mDelegate = delegate;
    }

    /**
     * Shows the filter in place of the logo and title, and makes the bar visible.
     */
    public void showFilterView() {
        mFilterView.setVisibility(VISIBLE);
        mTitleLogo.setVisibility(GONE);
        mTitleLabel.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void hideMenu() {
        mMenuButton.setVisibility(GONE);
    }
}
