/*
 * Content cell that, for live or program records, shows a separate landscape poster instead of the
 * inherited poster, plus a TV or catch-up icon tinted black. layoutCell widens the cell to the
 * landscape aspect ratio at the inherited cell height. setData decides which poster and icon are
 * visible. Live records are also queued with RefreshManager as an IRefresh, but update does
 * nothing here.
 */
package qa.ooredoo.ooredootv.components.cells;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.interfaces.IRefresh;
import qa.ooredoo.ooredootv.backend.managers.RefreshManager;
import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;

public class ForYouContentCell extends REDContentViewCell implements IRefresh {
    protected ImageView mLivePoster;

    public ForYouContentCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // Built before super.init so the view already exists whenever the inherited setup reaches
        // addLivePoster.
        mLivePoster = new ImageView(context);
        mLivePoster.setBackgroundColor(D.colors.APP_DARK_BG);

        super.init(context);
    }

    @Override
    protected void addLivePoster() {
        addView(mLivePoster);
    }

    @Override
    protected void layoutCell() {
        super.layoutCell();

        // The float cast avoids integer division. For a 16 by 9 size and a 180 px cell height, the
        // width becomes 320 px.
        float ratio = D.BACKEND_LANDSCAPE_SIZE.x / (float)D.BACKEND_LANDSCAPE_SIZE.y;
        mCellWidth = (int)(ratio * mCellSize.y);

        // The poster height leaves out the overlay height, which is converted from dp.
        FrameLayout.LayoutParams theParams = new FrameLayout.LayoutParams(mCellWidth, mCellSize.y - dpToPx(D.OVERLAY_HEIGHT));
        mLivePoster.setLayoutParams(theParams);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        ContentModel entry = new ContentModel();
        entry.data = data;
        // iconMedium and iconLarge are read below only after initImages has run on this record.
        entry.initImages();
        boolean isLive = entry.isLive();

        // The cell is queued on every setData call that receives a live record.
        if (isLive)
            RefreshManager.getInstance().addToQueue(this);

        if (isLive || entry.isProgram()) {
            String resource = entry.iconMedium;
            // With no medium icon, the channel logo is centred inside the poster instead of
            // filling it.
            if (resource == null)
                ImageLoader.loadAndCenterInside(entry.getChannelLogo(), mLivePoster);
            else
                ImageLoader.load(entry.iconMedium, mLivePoster);

            mLivePoster.setVisibility(VISIBLE);
            mPoster.setVisibility(GONE);

            if (entry.isCatchupProgram()) {
                mTVIcon.setImageResource(R.drawable.catch_up);
            } else {
                mTVIcon.setImageResource(R.drawable.tv);
            }

            mTVIcon.setColorFilter(Color.BLACK);
            mTVIcon.setVisibility(VISIBLE);
        } else {
            // Any other record uses the large icon on the inherited poster and hides the live
            // poster and the TV icon.
            ImageLoader.load(entry.iconLarge, mPoster);
            mPoster.setVisibility(VISIBLE);
            mLivePoster.setVisibility(GONE);
            mTVIcon.setVisibility(GONE);
        }
    }

    /**
     * Left empty, so queued refreshes change nothing in this cell.
     */
    @Override
    public void update() {
    }
}
