/*
 * Base FrameLayout for the app's screens and widgets. Every constructor calls the overridable
 * init, so subclasses build their child views there, before their own constructor bodies and field
 * initializers run. It supplies dp/px conversion, screen size helpers keyed to orientation, an
 * optional frame rectangle whose getters return 0 when it is unset, and empty lifecycle hooks for
 * subclasses to fill in. Navigation goes through mNavigationView when it is set, and keyboard
 * visibility is inferred on each global layout pass. Orientation requests share one static timer
 * across all instances, which can hand rotation back to the sensor five seconds later.
 */
package qa.ooredoo.ooredootv.components;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.navigation.NavigationView;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.utils.FontManager;

public class UIComponent extends FrameLayout {
    private Rect mRect;
    /**
     * Static, so the screen size class worked out once by checkScreen is shared by every instance.
     */
    protected static boolean mTablet7Inch;
    protected static boolean mTablet10Inch;
    protected static boolean mScreenChecked;
    protected JSONObject mData = null;

    public static Activity mActivity;
    protected Context mContext;
    protected KeyBoardListener mListener;
    protected ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /**
     * A single timer shared by all components; it is created, replaced and cancelled under the
     * UIComponent class lock.
     */
    private static Timer mResetTimer;

    public UIComponent(@NonNull Context context) {
        super(context);
        init(context);
    }

    public UIComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UIComponent(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor, so it runs while subclass fields are still at their defaults.
     * Overrides call super first so that mContext is set before the screen helpers read it.
     */
    protected void init(Context context){
        mRect = null;
        mContext = context;
    }

    public boolean isHidden(){
        return (getVisibility() == GONE || getVisibility() == INVISIBLE);
    }

    public void hide(){
        setVisibility(GONE);
    }

    public void show(){
        setVisibility(VISIBLE);
    }

    public int pxToDp(final int px){
        // Truncates the result: at density 2.625, 100 px is 38.09 dp and is returned as 38.
        return (int) (px / getContext().getResources().getDisplayMetrics().density);
    }

    public int dpToPx(final int dp){
        // Also truncates toward zero: 5 dp at density 2.625 is 13.125 px and is returned as 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * isPortrait is false for any orientation other than portrait, so those states are measured as
     * landscape.
     */
    public int getCurrentScreenHeight(){
        return getScreenHeight(isPortrait());
    }

    public int getCurrentScreenWidth(){
        return getScreenWidth(isPortrait());
    }

    public int getScreenHeight(){
        return getScreenHeight(true);
    }

    /**
     * Needs an Activity context to reach the display; any other context returns 0. The result
     * ignores the current rotation: on a 1080 x 1920 display, true gives the longer side, 1920,
     * and false gives 1080.
     */
    public int getScreenHeight(Boolean portrait){
        if(mContext instanceof Activity){
            Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            try {
                display.getSize(size);
            }catch (NoSuchMethodError e){
                display.getSize(size);
            }
            return portrait? Math.max(size.x, size.y) : Math.min(size.x, size.y);
        }
        return 0;
    }

    public int getScreenWidth(){
        return getScreenWidth(true);
    }

    /**
     * Mirrors getScreenHeight: on 1080 x 1920, portrait gives 1080 and landscape gives 1920.
     */
    public int getScreenWidth(Boolean portrait){
        if(mContext instanceof Activity){
            Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            try {
                display.getSize(size);
            }catch (NoSuchMethodError e){
                display.getSize(size);
            }
            return portrait? Math.min(size.x, size.y) : Math.max(size.x, size.y);
        }
        return 0;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the system dimension is not found, and 0 is then returned.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setFrameRect(Rect aRect){
        mRect = aRect;
    }

    public void setFrame_2(int left, int top, int width, int height){
        LayoutParams lp = new LayoutParams(width, height);
        lp.setMargins(left, top, 0, 0);
        setLayoutParams(lp);
    }

    /**
     * Positions the view through left and top margins inside a FrameLayout parent; the right and
     * bottom margins are 0.
     */
    public void setFrame(int left, int top, int width, int height, int gravity){
        LayoutParams lp = new LayoutParams(width, height);
        lp.setMargins(left, top, 0, 0);
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    protected void runOnUiThread(Runnable r){
        // Posts to the main looper even when already on the main thread, so r always runs later
        // and never inline.
        new Handler(Looper.getMainLooper()).post(r);
    }

    protected boolean isArabic(){
        return false;
    }

    public String localize(String id){
        return DOld.localize(id);
    }

    public int getNumOfColumns(int column_width, int x_margin){
        return getNumofColumns(getScreenWidth(isPortrait()), column_width, x_margin);
    }

    /**
     * Uses integer division: (1080 - 2 x 20) / 300 gives 3 columns, and the leftover width is
     * dropped. A column_width of 0 throws ArithmeticException.
     */
    public int getNumofColumns(int forWidth, int column_width, int x_margin){
        return (forWidth - (x_margin * 2)) / column_width;
    }

    public void setData(JSONObject data){
        mData = data;
    }

    public JSONObject getData(){
        return mData;
    }


    public int getFrameWidth(){
        if(mRect != null) return mRect.width();
        return 0;
    }

    public int getFrameHeight(){
        if(mRect != null) return mRect.height();
        return 0;
    }

    public int getFrameX(){
        if(mRect != null) return mRect.left;
        return 0;
    }

    public int getFrameY(){
        if(mRect != null) return mRect.top;
        return 0;
    }

    /**
     * The base versions of these hooks do nothing, and onBackPressed returns false; subclasses
     * override the ones they need.
     */
    public void setText(String text){}

    public void toggleRemoteButton(boolean hide){}

    public boolean onBackPressed(){
        return false;
    }

    protected void updateLayout(){}

    public void onTabBarClick(int index, JSONObject data){}

    public void onNavBarClick(int index, JSONObject data){}

    public void updateFont(){}

    public void cancelLoading(){}

    public void destroy(){}

    public void viewWillAppear(Boolean animated){}

    public void viewWillDisappear(Boolean animated){}

    public NavigationView mNavigationView;

    public int mIndex;

    protected void pushComponent(UIComponent aView, boolean hideTabSideBar){
        // Does nothing when no NavigationView has been assigned.
        if(mNavigationView != null) mNavigationView.pushView(aView, hideTabSideBar);
    }

    protected void popComponent(boolean showTabSideBar){
        if(mNavigationView != null) mNavigationView.popView(showTabSideBar);
    }

    public void removeFromParent(){
        ViewParent parent = getParent();
        // Only a ViewGroup parent supports removeView; any other ViewParent leaves the view
        // attached.
        if(parent != null && ViewGroup.class.isInstance(parent)){
            ((ViewGroup) parent).removeView(this);
        }
    }

    public void removeViewFromParent(View view){
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if(parent != null && ViewGroup.class.isInstance(parent)){
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Each call replaces the previous layout listener, kept in mLayoutListener.
     * removeKeyboardListener removes the current one.
     */
    public void setKeyboardListener(KeyBoardListener listener){
        removeKeyboardListener();
        mListener = listener;
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // The visible frame is the window area not covered by system windows such as the
                // soft keyboard.
                getWindowVisibleDisplayFrame(r);
                int screenHeight = getRootView().getHeight();

                // Root height minus visible height. A 1920 px root with a frame of 72 to 1920
                // gives 72, which is not above 100, so disappear is reported. A keyboard that
                // pulls the bottom up to 1100 gives 892, so appear is reported. This runs on every
                // layout pass, so either callback can repeat.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                if(keypadHeight > 100){
                    if(mListener != null) mListener.onKeyboardAppear();
                }else {
                    if(mListener != null) mListener.onKeyboardDisappear();
                }
            }
        };

        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void removeKeyboardListener(){
        mListener = null;
        if(mLayoutListener != null){
            // removeOnGlobalLayoutListener exists from API 16 on; earlier versions only offer
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
            }
        }
    }

    protected void checkScreen(){
        // Runs once per process; after that the static flags are reused.
        if(mScreenChecked) return;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        float wi = width / xdpi;
        float hi = height / ydpi;
        // Diagonal in inches from pixel size and dpi. For example, 1200 x 1920 px at 240 dpi is 5
        // x 8 in, about 9.43 in, which falls in the range from 6 up to 10.
        double screenInches = Math.sqrt(wi * wi + hi * hi);
        if(screenInches >= 10){
            mTablet7Inch = false;
            mTablet10Inch = true;
        }else if(screenInches >= 6){
            mTablet7Inch = true;
            mTablet10Inch = false;
        }else {
            mTablet7Inch = false;
            mTablet10Inch = true;
        }
        mScreenChecked = true;
    }

    public boolean is7inchTablet(){
        checkScreen();
        // The size flags only count when smallestScreenWidthDp is at least 600; otherwise the
        // result is false.
        if(isTablet())
            return mTablet7Inch;
        return false;
    }

    public boolean is10inchTablet(){
        checkScreen();
        if(isTablet())
            return mTablet10Inch;
        return false;
    }

    public boolean isTablet(){
        return getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    protected boolean isLandscape(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isPortrait(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isDebug(){
        return Debug.isDebuggerConnected();
    }

    protected int getPlayerHeight(){
        // A 16:9 height from the portrait width: 1080 x 9 / 16 = 607 after integer division.
        return (getScreenWidth() * 9) / 16;
    }


    /**
     * Requires mResetTimer to be non-null; the callers create it under the class lock just before
     * calling. The task first runs after 5 s and then every 5 s.
     */
    protected void startResetTimerTask(){
        final Timer timer = mResetTimer;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Skips the run if the timer was cancelled or replaced in the meantime.
                synchronized (UIComponent.class) {
                    if(mResetTimer == timer){
                        // This call cancels and clears the shared timer, so the task fires once.
                        // Java locks are reentrant, so the nested synchronized block in
                        // cancelResetTimer does not block.
                        requestAutoOrientation();
                    }
                }
            }
        }, 5000, 5000);
    }

    protected void cancelResetTimer(){
        synchronized (UIComponent.class) {
            if(mResetTimer != null){
                mResetTimer.cancel();
                // purge drops cancelled tasks from the queue. Nulling the field makes any pending
                // run of this timer see a mismatch and skip.
                mResetTimer.purge();
                mResetTimer = null;
            }
        }
    }

    protected void requestPortraitOnly(){
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Keeps the portrait lock with no automatic return to sensor rotation, and stops any
        // pending reset.
        cancelResetTimer();
    }

    protected void requestPortrait(){
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        synchronized (UIComponent.class) {
            // Cancelling the old timer inside the same lock keeps at most one timer alive.
            // Portrait stays locked until the new timer restores sensor rotation 5 s later.
            cancelResetTimer();
            mResetTimer = new Timer();
            startResetTimerTask();
        }
    }

    protected void requestLandscape(){
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        synchronized (UIComponent.class) {
            // Same as requestPortrait: landscape now, and sensor rotation again after 5 s unless
            // something cancels the timer first.
            cancelResetTimer();
            mResetTimer = new Timer();
            startResetTimerTask();
        }
    }

    protected void requestLandscapeOnly(){
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        cancelResetTimer();
    }

    public void requestAutoOrientation(){
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        cancelResetTimer();
    }


    public void applyFont(TextView textView, int style, int size, int color){
        applyFont(textView, style, size, color, true);
    }

    public void applyFont(TextView textView, int style, int size, int color, boolean multiply){
        FontManager.apply(textView, Boolean.valueOf(false).booleanValue() ? 13 : style);
        // On tablets the size is scaled by 1.3 unless multiply is false: 14 sp becomes (int) 18.2,
        // which is 18 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet() && multiply? (int) (size * 1.3) : size);
        textView.setTextColor(color);
    }

    public void dealloc(){
        mData = null;
        mRect = null;
        // With mContext null, the screen size helpers fail their Activity check and return 0.
        mContext = null;
    }

    /**
     * Receives the two keyboard states detected by the listener that setKeyboardListener installs.
     */
    public interface KeyBoardListener{
        void onKeyboardAppear();
        void onKeyboardDisappear();
    }

}
