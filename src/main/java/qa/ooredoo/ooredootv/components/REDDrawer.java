/*
 * Builds a slide-out side menu: a fixed rear panel holds a header cell, a shadow strip and a
 * scrolling list of rows, and a front container covers it and slides right by the drawer width to
 * reveal it. setDataArray turns a JSON array into rows, with the first entry feeding the header,
 * and reuses row views between calls. Opening, closing and row taps report to the delegate, and a
 * darkening overlay attached to the front container catches taps that close the drawer. Selection
 * highlights the row whose JSON object matches by reference, and mList keeps each row at the same
 * index as its data entry.
 */
package qa.ooredoo.ooredootv.components;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.navigation.NavigationView;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.views.profiles.EditProfileView;

public class REDDrawer extends UIComponent{

    /**
     * Callbacks from the drawer: onItemSelection gets the data-array index and that row's JSON
     * object, and shouldHandleClick decides whether a tapped row becomes selected.
     */
    public interface DrawerDelegate{
        void onItemSelection(int index,JSONObject data);
        void onOpen();
        void onClose();
        boolean shouldHandleClick();
    }

    /**
     * Sizes are in dp and go through dpToPx before use. DRAWER_ROW_HEIGHT and DRAWER_HEADER_HEIGHT
     * are static and init overwrites them on a 7-inch tablet, so the change reaches every instance
     * and every reader of these public fields.
     */
    private static int DRAWER_WIDTH = 255;
    public static int DRAWER_ROW_HEIGHT = 60;
    public static int DRAWER_HEADER_HEIGHT = 120;


    public DrawerDelegate delegate;
    private FrameLayout mRearViewController;
    private FrameLayout mFrontViewContainer;
    private FrameLayout mListHolder;
    private ImageView mShadow;
    private FrameLayout mHolder;
    private JSONObject mSelectedItem;
    private FrameLayout mCloseView;
    private ScrollView mContainer;
    /**
     * Detached row views waiting to be reused by setDataArray.
     */
    private ArrayList<DrawerCell> mRecycler;
    /**
     * One cell per data entry, in data order, so a cell's position here equals its data index;
     * entry 0 holds null data because the header shows that entry.
     */
    private ArrayList<DrawerCell> mList;
    private DrawerHeader mHeaderCell;
    private Boolean isDrawerOpen = false;

    public REDDrawer(Context context) {
        super(context);
        init(context);
    }


    protected void init(Context context){
        super.init(context);
        //data
        mSelectedItem = null;
        mRecycler = new ArrayList<>();
        mList = new ArrayList<>();



        // detect size
        if(is7inchTablet()){
            // Smaller rows and header on a 7-inch tablet; this must run before any of the layout
            // below reads these values.
            DRAWER_ROW_HEIGHT = 50;
            DRAWER_HEADER_HEIGHT = 70;
        }

        // rearViewController background
        mRearViewController = new FrameLayout(context);
        mRearViewController.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mRearViewController);
        mRearViewController.setBackgroundColor(DOld.colors.DRAWER_BG);

        //scrollview holder
        mContainer = new ScrollView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list starts below the header plus the 20 dp shadow strip, for example at 140 dp with
        // the default 120 dp header.
        params.setMargins(0, dpToPx(DRAWER_HEADER_HEIGHT + 20), 0, 0);
        mContainer.setLayoutParams(params);
        this.addView(mContainer);

        mListHolder = new FrameLayout(context);

        mHeaderCell = new DrawerHeader(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(dpToPx(DRAWER_WIDTH), dpToPx(DRAWER_HEADER_HEIGHT));
        mHeaderCell.setLayoutParams(params1);
        // Header and shadow are added after the scroll view, so they draw over rows that scroll up
        // beneath them.
        this.addView(mHeaderCell);


        mShadow = new ImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(dpToPx(DRAWER_WIDTH), dpToPx(20));
        params2.setMargins(0, dpToPx(DRAWER_HEADER_HEIGHT), 0, 0);
        mShadow.setLayoutParams(params2);
        setShadow();
        this.addView(mShadow);

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListHolder.setLayoutParams(params3);
        mContainer.addView(mListHolder);
        mContainer.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

        // front view container
        mFrontViewContainer = new FrameLayout(context);
        mFrontViewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so it covers the whole drawer until it is translated; being clickable stops
        // taps on it from reaching the rows beneath, and its click sound is turned off.
        this.addView(mFrontViewContainer);
        mFrontViewContainer.setBackgroundColor(DOld.colors.DRAWER_BG);
        mFrontViewContainer.setClickable(true);
        mFrontViewContainer.setSoundEffectsEnabled(false);



        //close view: black view used to darken the front view and close the drawer on tap
        mCloseView = new FrameLayout(context);
        // Built once here but attached only while the drawer is open: openDrawer adds it and the
        // fade-out in closeDrawer removes it.
        mCloseView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCloseView.setBackgroundColor(Color.BLACK);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });



    }


    /**
     * Rebuilds the rows from a JSON array whose first object describes the header and whose
     * remaining objects each describe one row. Every current row is first moved into mRecycler,
     * always taking child 0 because the child list shrinks with each removal. Rows are then taken
     * from the recycler or newly created. Each row is stacked by top margin inside the FrameLayout
     * holder: with 60 dp rows, entries 1, 2 and 3 sit at 0, 60 and 120 dp.
     */
    public void setDataArray(JSONArray data){
        mContainer.scrollTo(0,0);
        int childCount = mListHolder.getChildCount();
        DrawerCell cell;
        for(int i = 0;i<childCount;i++){
            cell = (DrawerCell) mListHolder.getChildAt(0);
            mListHolder.removeView(cell);

            mRecycler.add(cell);
        }

        int length = data.length();
        mList.clear();
        int height = 0;
        for(int i =0;i<length;i++){
            if(mRecycler.size()>0){
                cell = mRecycler.get(0);
                mRecycler.remove(cell);
            }else{
                cell  = null;
            }

            // Only new cells need the click listener; recycled cells still have theirs.
            if(cell == null){
                cell = new DrawerCell(getContext());
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DrawerCell cell1 = (DrawerCell) v;
                        handleItemClick(cell1.mData);

                    }
                });
            }

            mList.add(cell);
            // Entry 0 goes to the header. Its placeholder cell stays out of the view tree and has
            // null data, so id lookups and selection skip it while the later indices stay aligned
            // with the data.
            if(i == 0){
                cell.mData = null;
                mHeaderCell.index = i;
                mHeaderCell.setData(JSONHelper.getJSONObject(data, i));
                mHeaderCell.setSelected(false);
                mHeaderCell.setLineVisibility(false,false);
            }else{
                mListHolder.addView(cell);
                cell.index = i;
                cell.setSelected(false);

                JSONObject json = JSONHelper.getJSONObject(data, i);
                // An object that has an enableSeparator key, whatever its value, passes true as
                // the second line flag; all other objects pass false.
                if(json.has("enableSeparator"))
                    cell.setLineVisibility(false,true);
                else
                    cell.setLineVisibility(false,false);
                cell.setData(json);
                // setup receives the data index, which is at least 1 here, so every row gets the
                // small icon and a title font of size 16.
                cell.setup(i, DRAWER_ROW_HEIGHT, height);

                height += DRAWER_ROW_HEIGHT;
            }
        }


    }


    public void toggleDrawer(){
        if(isDrawerOpen)
            closeDrawer();
        else
            openDrawer();

    }


    /**
     * Notifies the delegate first, then slides the front view right by the drawer width and fades
     * the overlay in to 0.65 alpha.
     */
    public void openDrawer(){
        Context mContext = this.mContext;
        if(delegate != null)delegate.onOpen();
        isDrawerOpen = true;
        mFrontViewContainer.animate().translationX(dpToPx(DRAWER_WIDTH));

        // The overlay is attached at zero alpha only when it is absent, so reopening during a
        // close fade reuses it from its current alpha.
        if(mCloseView.getParent() == null){
            mFrontViewContainer.addView(mCloseView);
            mCloseView.setAlpha(0);
        }
        mCloseView.setClickable(true);
        // Clearing the listener matters: closeDrawer leaves a listener that removes the overlay
        // when its animation ends, and without this line the fade-in would detach the overlay as
        // it finishes.
        mCloseView.animate().setListener(null).alpha((float)0.65);

    }


    /**
     * Marks the drawer closed before notifying the delegate, which is the reverse of the order in
     * openDrawer, then slides the front view back to 0.
     */
    public void closeDrawer(){
        isDrawerOpen = false;
        if(delegate != null)delegate.onClose();
        mFrontViewContainer.animate().translationX(0);

        // Only an attached overlay is faded. It stops taking clicks at once so taps reach the
        // front view during the fade, and it is detached when the fade ends.
        if(mCloseView.getParent() == mFrontViewContainer){

            mCloseView.setClickable(false);
            mCloseView.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFrontViewContainer.removeView(mCloseView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }


    }


    public void setSelectedItemWithId(String id){
        setSelectedItemWithId(id,false);
    }

    /**
     * Selects the first cell whose data has the given id, skipping the header placeholder, and
     * passes that cell's own object on, because setSelectedItem matches by reference. If any
     * cell's data lacks an id, getString throws and the search ends with nothing selected; an
     * unknown or null id also selects nothing.
     */
    public void setSelectedItemWithId(String id,boolean supressEvent){
        try {

            for(int i = 0 ;i<mList.size();i++){
                DrawerCell cell = mList.get(i);

                if(cell.mData != null){
                    if(cell.mData.getString("id").equals(id)){
                        setSelectedItem(cell.mData,supressEvent);
                        return;
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void setSelectedItem(JSONObject object){
        setSelectedItem(object,false);
    }
    /**
     * Records the object as the current item. Only for objects with a parentView key or the id
     * remote_control does it highlight the cell holding that same instance and clear every other
     * cell; any other object leaves the highlight unchanged. An equal copy of a row's JSON selects
     * nothing. Unless the event is suppressed, the delegate gets the cell's mList index, which is
     * its data index. A null object fails at optString.
     */
    public void setSelectedItem(JSONObject object,boolean supressEvent){
        DrawerCell cell;
        mSelectedItem = object;
        String id = mSelectedItem.optString("id");

        if(mSelectedItem.has("parentView") || id.equals("remote_control")){
            for(int i = 0; i< mList.size(); i++){
                cell = mList.get(i);
                if(cell.mData == object){
                    if(!supressEvent)
                        if(delegate != null)
                            delegate.onItemSelection(i, object);

                    cell.setSelected(true);
                }else{
                    cell.setSelected(false);

                }
            }
        }
    }


    /**
     * Every row tap toggles the drawer; the row is selected only when a delegate exists and its
     * shouldHandleClick returns true.
     */
    private void handleItemClick(JSONObject object){
        toggleDrawer();

        if(delegate != null && delegate.shouldHandleClick())
            setSelectedItem(object);


    }


    /**
     * Replacing the front content also detaches the overlay if the drawer is open. v must be a
     * NavigationView, or the cast throws ClassCastException after v has already been added; the
     * header keeps the reference.
     */
    public void setFrontView(FrameLayout v){
        mFrontViewContainer.removeAllViews();
        mFrontViewContainer.addView(v);
        mHeaderCell.mNavigationView = (NavigationView) v;
    }

    /**
     * Tiles the shadow bitmap horizontally so it fills the 255 dp strip under the header.
     */
    public void setShadow(){
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.shadow);
        BitmapDrawable boxShadow = new BitmapDrawable(getContext().getResources(), bmp);
        boxShadow.setTileModeX(Shader.TileMode.REPEAT);
        mShadow.setImageDrawable(boxShadow);
    }


    /**
     * One drawer row: a hidden selection background with a 1 dp red bar on its left edge, an icon
     * centred in a 50 dp left column and a white title beside it. mData is the row's JSON object,
     * which selection compares by reference.
     */
    public class DrawerCell extends REDView{
        /**
         * Widths and icon sizes are in dp.
         */
        protected final static int ICON_FRAME_WIDTH = 50,ROW_ICON_SIZE = 17,HEADER_ICON_SIZE = 50;
        protected REDRoundMaskImageView mIcon;
        protected JSONObject mData;
        protected View mRedView;
        public int index;
        public FrameLayout mSelectionView;
        public TextView title;
        public DrawerCell(Context context) {
            super(context);
            init(context);
        }


        public void setSelected(boolean selected){
            if(selected){
                mSelectionView.setVisibility(View.VISIBLE);
            }else{
                mSelectionView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the name and the icon resolved from the id. A missing name or id throws
         * JSONException, which is printed and skips the remaining steps, leaving the old icon and
         * indent in place. Objects with a parentView key get their title 15 dp further right, at
         * 65 dp instead of 50 dp.
         */
        public void setData(JSONObject object){
            mData = object;
            try{
                title.setText(mData.getString("name"));

                int icon = DOld.getResourceId(mData.getString("id"));

                mIcon.setImageResource(icon);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) title.getLayoutParams();
                if(params != null){
                    if(object.has("parentView")){
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.setMargins(dpToPx(ICON_FRAME_WIDTH + 15), 0, 0, 0);
                    }else{
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.setMargins(dpToPx(ICON_FRAME_WIDTH), 0, 0, 0);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        /**
         * Acts only when the data has a pictureUrl key: a non-empty value is passed to the icon
         * view, and an empty one falls back to the resource for the id. Without the key the icon
         * is left as it is.
         */
        public void checkForGreenIcon(){
            if(mData != null && mData.has("pictureUrl")){
                if(!mData.optString("pictureUrl").isEmpty()){
                    mIcon.setImageResource(mData.optString("pictureUrl"));
                }else{
                    int icon = DOld.getResourceId(mData.optString("id"));
                    mIcon.setImageResource(icon);
                }
            }



        }
        protected void init(Context context){
            super.init(context);
            // Added first so the selection background draws beneath the icon and the title; it
            // stays hidden until setSelected(true).
            mSelectionView = new FrameLayout(context);
            this.addView(mSelectionView);


            title = new TextView(context);
            title.setTextColor(Color.WHITE);

            mIcon = new REDRoundMaskImageView(context);
            this.addView(mIcon);
            this.addView(title);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(dpToPx(ICON_FRAME_WIDTH), 0, 0, 0);


            title.setLayoutParams(params);

            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSelectionView.setLayoutParams(params);
            mSelectionView.setBackgroundColor(DOld.colors.DRAWER_CELL_BG);


            mRedView = new View(context);
            // A full-height red bar, 1 dp wide, on the left edge of the selection background.
            params = new FrameLayout.LayoutParams(dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT);
            mRedView.setLayoutParams(params);
            mRedView.setBackgroundColor(Color.RED);
            mSelectionView.addView(mRedView);

            mSelectionView.setVisibility(View.GONE);

        }
        // lays out the cell at the given vertical offset and sizes its icon
        public void setup(int index,int height,int margin){
            int size;
            int iconSize;

            // height and margin are in dp, and the top margin places the cell inside the
            // FrameLayout holder.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(height));
            params.setMargins(0, dpToPx(margin), 0, 0);
            this.setLayoutParams(params);


            // Index 0 selects header sizing; setDataArray only calls this with index 1 and above.
            if(index != 0) {
                iconSize = ROW_ICON_SIZE;
                applyFont(title, FontManager.OOREDOO_REGULAR, 16, Color.WHITE);

            }else{
                iconSize = HEADER_ICON_SIZE;
                applyFont(title, FontManager.OOREDOO_REGULAR, 18, Color.WHITE);

            }

            size = dpToPx(iconSize);

            params = new FrameLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER_VERTICAL;
            // Centres the icon in the 50 dp column: with a 17 dp icon at density 2, the left
            // margin is (100 - 34) / 2 = 33 px.
            params.setMargins((dpToPx(ICON_FRAME_WIDTH) - size) / 2, 0, 0, 0);

            mIcon.setLayoutParams(params);

        }
    }


    /**
     * Header version of the cell: a larger icon, a title that ends in an ellipsis and a settings
     * button that opens profile editing. It is not in mList, so selection never highlights it.
     */
    public class DrawerHeader extends DrawerCell{
        protected ImageView mBackground;
        protected REDImageButton mEditIcon;
        public DrawerHeader(Context context) {
            super(context);
        }

        /**
         * Runs from the init call in the DrawerCell constructor, so the base views already exist
         * before the edit button is added and the layout is redone.
         */
        protected void init(final Context context){

            super.init(context);

            mEditIcon = new REDImageButton(getContext());
            mEditIcon.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    // Opens the editor for the backend's current profile, then toggles the drawer.
                    EditProfileView EditProfileView = new EditProfileView(context, BackendProxy.getInstance().currentProfile);
                    pushComponent(EditProfileView, true);
                    toggleDrawer();
                }
            });
            this.addView(mEditIcon);


            mIcon.setImageResource(R.drawable.processing_background);
            mIcon.setBackgroundColor(Color.TRANSPARENT);
            layoutViews();

        }

        /**
         * Header layout: a 50 dp icon at 50 dp from the left, and a title starting at 115 dp (the
         * icon's edge plus 15 dp). The title keeps 65 dp free on the right for the 50 dp edit
         * button and its 15 dp margin.
         */
        public void layoutViews(){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(50), dpToPx(50));
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(dpToPx(50), 0, 0, 0);
            mIcon.setLayoutParams(params);

            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(dpToPx(115), 0, dpToPx(65), 0);
            title.setLayoutParams(params);
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);

            // edit
            params = new FrameLayout.LayoutParams(dpToPx(50), dpToPx(50));
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            params.setMargins(0, 0, dpToPx(15), 0);
            mEditIcon.setLayoutParams(params);
            mEditIcon.setImageSize(dpToPx(15), dpToPx(15), Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            mEditIcon.setStates(R.drawable.picto_settings_profil, R.drawable.picto_settings_profil);

        }

        /**
         * Overrides the row version: it sets only the title, using optString so a missing name
         * shows empty text instead of throwing, and it keeps the placeholder icon.
         */
        public void setData(JSONObject data){
            mData = data;
            title.setText(mData.optString("name"));
        }
    }


}
