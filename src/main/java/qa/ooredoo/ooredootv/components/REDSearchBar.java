/*
 * A search bar on the navigation-bar background holding a single-line text field with a clear
 * button on its right. Pressing the keyboard's search key hands the field's text to
 * mDelegate.onSearchSubmit. Gaining focus shows the navigation view's overlay and posts
 * SHOW_KEYBOARD, losing it hides the overlay and posts CLOSE_KEYBOARD. The clear button empties
 * the field and requests focus for it.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.utils.Logger;

public class REDSearchBar extends  UIComponent implements TextView.OnEditorActionListener{
    private FrameLayout mSearchContainer;
    private REDImageButton mClearButton;
    public EditText mSearchField;
    /**
     * Receives submitted text; when null, the search key is still consumed but nothing is
     * notified.
     */
    public SearchInputDelegate mDelegate;

    public REDSearchBar(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setBackgroundColor(D.colors.NAV_BAR_BG);

        setFocusable(true);
        setFocusableInTouchMode(true);

        mSearchContainer = new FrameLayout(context);
        addView(mSearchContainer);

        mSearchField = new EditText(context);
        mSearchField.setSingleLine(true);
        applyFont(mSearchField, FontManager.OOREDOO_HEAVY, 14, Color.WHITE);
        mSearchField.setHint(localize("search"));
        mSearchField.setPadding(0,0,0,0);
        mSearchField.setIncludeFontPadding(false);
        mSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Plain text input with keyboard suggestions turned off.
        mSearchField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mSearchField.setOnEditorActionListener(this);
        mSearchField.setTextColor(Color.WHITE);
        mSearchField.setHintTextColor(D.colors.SEARCH_HINT_COLOR);
        mSearchField.setBackgroundColor(Color.TRANSPARENT);
        mSearchContainer.addView(mSearchField);

        //use reflection to set a restricted field and change the cursor drawable
        try {
            // Sets TextView's private cursor-resource field by reflection so the caret uses
            // R.drawable.cursor; any failure leaves the default caret.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mSearchField, R.drawable.cursor);
        } catch (Exception e) {
                /*ignore*/
        }

        mClearButton = new REDImageButton(context);
        mClearButton.setImageSize(dpToPx(12), dpToPx(12), Gravity.CENTER);
        mClearButton.setStates(R.drawable.clear, Color.TRANSPARENT);
        mClearButton.getIcon().setColorFilter(D.colors.SEARCH_HINT_COLOR);
        mClearButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                clearHandler();
            }
        });
        mSearchContainer.addView(mClearButton);

        mSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Relies on the inherited mNavigationView being set by the time the field
                    // gains or loses focus.
                    mNavigationView.showOverlay();
                    NotificationCenter.postNotification("SHOW_KEYBOARD");
                }else {
                    mNavigationView.hideOverlay();
                    NotificationCenter.postNotification("CLOSE_KEYBOARD");
                }
            }
        });

        layoutSubViews();
    }

    private void layoutSubViews(){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(35));
        lp.gravity = Gravity.CENTER;
        lp.setMargins(0, 0, 0, 0);
        mSearchContainer.setLayoutParams(lp);

        // The field's right margin equals the button's 40dp width, so typed text stops before the
        // button.
        int clearButtonWidth = dpToPx(40);
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(35));
        slp.setMargins(dpToPx(20),0,clearButtonWidth,0);
        slp.gravity = Gravity.LEFT;
        mSearchField.setLayoutParams(slp);

        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(clearButtonWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        clp.gravity = Gravity.RIGHT;
        mClearButton.setLayoutParams(clp);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled and consumed; other actions return false and keep
        // their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String textToSearch = mSearchField.getText().toString();
            mSearchField.setText(textToSearch);

            if(mDelegate != null){
                mDelegate.onSearchSubmit(textToSearch);
            }
            return true;
        }
        return false;
    }

    private void clearHandler() {
        mSearchField.setText("");
        toggleSearch(true);
    }

    /**
     * Only true has an effect; false leaves focus as it is.
     */
    public void toggleSearch(boolean toggle){
        if(toggle){
            mSearchField.setFocusable(true);
            mSearchField.requestFocus();
        }
    }

    public String getSearchText(){
        return mSearchField.getText().toString();
    }

    public void setSearchText(String text){
        mSearchField.setText(text);
    }

    /**
     * Turns space-separated words into a comma list, e.g. "tom and jerry" becomes "tom,and,jerry",
     * and a single word is returned as it is. Double spaces are collapsed first, so "a  b" gives
     * "a,b".
     */
    private String joinString(String text){
        String[] names;
        if(text.contains("  ")){
            Logger.d("-->","double space");
            text = text.replace("  "," ");
            names = text.split(" ");
        }else {
            names = text.split(" ");
        }
        return names.length > 1 ? TextUtils.join(",",names) : text;
    }

    /**
     * Callback for the bar's owner; onSearchSubmit gets the text exactly as typed, without
     * trimming.
     */
    public interface SearchInputDelegate{
        void onSearchSubmit(String textToSearch);
        void onSearchCancel();
    }
}
