/*
 * Shows a popup list of devices from a JSON array and reports the one the user picked. The inner
 * adapter creates a DeviceCell for each row and binds each row's JSON object to it. A tap on a row
 * stores that row's object in mSelectedDevice and moves the highlight through the adapter's
 * setSelectedId. The OK button passes mSelectedDevice to mDelegate and then removes this view from
 * the PopupContainer singleton. setDataSource resizes the popup to the row count and picks the
 * initially highlighted row by id.
 */
package qa.ooredoo.ooredootv.views.remote.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.DOld;

public class DevicesContainer extends UIComponent {

    /**
     * Callback run when the OK button is tapped. The argument is null if no row was tapped since
     * the popup was built.
     */
    public interface DevicesListHandler {
        void onDeviceSelectionEnded(JSONObject selecteddevice);
    }

    /**
     * One 45dp row with an icon and a label on the reading-start side, mirrored when isArabic() is
     * true.
     */
    public class DeviceCell extends UIComponent {
        private TextView mLabel;
        private ImageView mIcon;

        public DeviceCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            mIcon = new ImageView(context);
            mLabel = new TextView(context);
            mLabel.setTextColor(Color.BLACK);
            addView(mIcon);
            addView(mLabel);
            setLayout();
            setWillNotDraw(false);
        }

        public void setLayout(){
            boolean isArabic = isArabic();
            // The row's own height is fixed at 45dp, which DevicesContainer.setDataSource also
            // uses as its row height.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(45));
            setLayoutParams(lp);
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (!isArabic) {
                // The label fills the row but is pushed 35dp in from the start side, so it clears
                // the 30dp icon placed on that same side.
                lp.setMargins(dpToPx(35),0,0,0);
                lp.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
            }else {
                lp.setMargins(0,0,dpToPx(35),0);
                lp.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
            }

            mLabel.setLayoutParams(lp);
            if (isArabic) {
                mLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            }else {
                mLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            }

            int tvwidth = dpToPx(30);

            lp = new FrameLayout.LayoutParams(tvwidth, tvwidth);
            if (isArabic) {
                lp.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
            }
                else {
                lp.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
            }

            mIcon.setLayoutParams(lp);
        }
        /**
         * Selected rows get the red background with white text. Others get white with black text.
         * The adapter calls this on every bind.
         */
        @Override
        public void setSelected(boolean selected) {
            if (selected) {
                setBackgroundColor(DOld.colors.RED_COLOR);
                mLabel.setTextColor(Color.WHITE);
            } else {
                setBackgroundColor(Color.WHITE);
                mLabel.setTextColor(Color.BLACK);
            }
        }

        @Override
        public void setData(JSONObject data) {
            super.setData(data);
            if (data != null) {
                // optString gives an empty string when "id" is absent, so such a row shows an
                // empty label unless the map has an entry for "".
                String id = data.optString("id");
                String label = id;
                // mNamesMap is read from the outer container at bind time, so names added later
                // show only after the rows are bound again.
                if (mNamesMap != null && mNamesMap.containsKey(id)) {
                    label = mNamesMap.get(id);
                }

                mLabel.setText(label);
            }
        }

    }

    private ImageView mBackGroundImage;
    private ImageView mLine;
    public HashMap<String,String> mNamesMap;
    public DevicesListHandler mDelegate;

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.CellViewHolder> {
        private JSONArray mDataSource;
        /**
         * Index of the highlighted row. It starts at 0, so the first row is highlighted until a
         * matching id is set.
         */
        private int mSelectedPosition;

        public class CellViewHolder extends RecyclerView.ViewHolder {
            DeviceCell mDeviceCell;
            public CellViewHolder(View itemView) {
                super(itemView);
                mDeviceCell = (DeviceCell)itemView;
            }
        }

        public DeviceAdapter() {
            mDataSource = new JSONArray();
        }

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final DeviceCell cell = new DeviceCell(getContext());

            CellViewHolder holder = new CellViewHolder(cell);
            return holder;
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int i) {
            JSONObject data = mDataSource.optJSONObject(i);
            // The highlight is recomputed on each bind because RecyclerView reuses cells, and a
            // reused cell keeps its old colours otherwise.
            holder.mDeviceCell.setSelected(mSelectedPosition == i);
            holder.mDeviceCell.setData(data);
        }

        public void setDataSource(JSONArray dataSource) {
            System.out.println(dataSource);
            mDataSource = dataSource;
            notifyDataSetChanged();
        }

        /**
         * Scans for the first object whose "id" equals the argument and highlights it. If nothing
         * matches, or id is null, the previous position stays. For example, with ids [a, b, c] and
         * "b", position 1 is highlighted.
         */
        public void setSelectedId(String id) {
            if (mDataSource != null && mDataSource.length() > 0) {
                int length = mDataSource.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = mDataSource.optJSONObject(i);
                    if (object != null) {
                        String cellId = object.optString("id");
                        if (cellId.equals(id)) {
                            mSelectedPosition = i;
                            break;
                        }
                    }
                }

                // Rebinding every row clears the old highlight as well as drawing the new one.
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // A null data source is accepted and simply shows no rows.
            if (mDataSource != null) {
                return mDataSource.length();
            }

            return 0;
        }
    }

    private RecyclerView mDeviceList;
    private DeviceAdapter mDeviceAdapter;
    private REDSimpleButton mButton;
    private JSONObject mSelectedDevice;

    public DevicesContainer(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mDeviceList = new RecyclerView(context);
        mDeviceAdapter = new DeviceAdapter();
        mDeviceList.setAdapter(mDeviceAdapter);
        mButton = new REDSimpleButton(context);
        mBackGroundImage = new ImageView(context);
        mLine = new ImageView(getContext());

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mDeviceList.setLayoutManager(llm);
        // Item taps come through a touch listener rather than per-cell click handlers. The touched
        // view is the DeviceCell created by the adapter, so the cast holds.
        mDeviceList.addOnItemTouchListener(new RecyclerItemClickListener(context, mDeviceList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DeviceCell cell = (DeviceCell)view;
                // The tapped cell's JSON object is kept as the current choice. It is handed to the
                // delegate only when OK is tapped.
                mSelectedDevice = cell.getData();
                mDeviceAdapter.setSelectedId(mSelectedDevice.optString("id"));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // self is captured because inside the anonymous listener, this refers to the listener and
        // not the container.
        final DevicesContainer self = this;
        mButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                if (mDelegate != null) {
                    mDelegate.onDeviceSelectionEnded(mSelectedDevice);
                }
                // The popup closes after the delegate call, whether or not a delegate is set.
                PopupContainer.getInstance().removePopup(self);
            }
        });

        mButton.setClickable(true);
        // FrameLayout stacks children in the order they are added, so the background image goes
        // first and stays behind the list, button and line.
        addView(mBackGroundImage);
        addView(mDeviceList);
        addView(mButton);
        addView(mLine);
        setLayout();
    }

    /**
     * Shrinks the popup for short lists. With fewer than 4 items the height is 45dp per item, plus
     * one 45dp slot for the button, plus 15dp. For example, 2 items give 45×3+15 = 150dp.
     * Otherwise the height is the full 270dp. An empty or null array leaves the height unchanged.
     */
    public void setDataSource(JSONArray dataSource, String selectedId) {
        FrameLayout.LayoutParams lp;
        if(dataSource != null && dataSource.length() > 0) {
            lp = (FrameLayout.LayoutParams)getLayoutParams();
            int length = dataSource.length();

            if (lp != null && length<4) {
                lp.height = dpToPx(45) * (length + 1) + dpToPx(15);
            } else {
                lp.height = dpToPx(270);
            }
        }
        mDeviceAdapter.setDataSource(dataSource);
        mDeviceAdapter.notifyDataSetChanged();
        // The selection is applied after the new data is set, because setSelectedId searches the
        // current data source.
        mDeviceAdapter.setSelectedId(selectedId);
    }

    public void setLayout() {
        {
            // The popup is 320×270dp and centred in its parent. setDataSource later lowers the
            // height for short lists.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dpToPx(320), dpToPx(270));
            lp.gravity = Gravity.CENTER;
            setLayoutParams(lp);
            {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(45));
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lp.setMargins(dpToPx(5), 0, dpToPx(5), dpToPx(5));
                mButton.setLayoutParams(lp);
                mButton.setText(localize("ok"));
                mButton.setTextColor(Color.BLACK);
                mButton.setTextGravity(Gravity.CENTER);
                mButton.setBackgroundColor(Color.WHITE);
            }

            {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // The 50dp bottom margin keeps the list clear of the 45dp button plus its 5dp
                // bottom margin.
                lp.setMargins(dpToPx(5), dpToPx(10), dpToPx(5), dpToPx(50));
                mDeviceList.setLayoutParams(lp);
            }

            {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(1));
                lp.gravity = Gravity.BOTTOM;
                // The 1dp line sits exactly at the top edge of the button area, 50dp from the
                // bottom. It is transparent, so it takes up space but shows nothing.
                lp.setMargins(0, 0, 0, dpToPx(50));
                mLine.setLayoutParams(lp);
                mLine.setBackgroundColor(Color.TRANSPARENT);
            }

            {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mBackGroundImage.setLayoutParams(lp);
                paint(mBackGroundImage);
            }
        }
    }

    /**
     * Draws a white rounded rectangle as the popup background. The stroke is 5 raw pixels while
     * the corner radius is 5dp. The argument must be an ImageView, or the cast throws
     * ClassCastException.
     */
    public void paint(View v) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(5, Color.BLACK);
        shape.setColor(Color.WHITE);
        shape.setCornerRadius(dpToPx(5));
        ((ImageView)v).setImageDrawable(shape);
    }
}
