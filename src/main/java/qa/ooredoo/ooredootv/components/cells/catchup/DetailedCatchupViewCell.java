/*
 * Content cell for a catch-up program. It shows a poster from the medium icon, or the channel logo
 * if there is none, a bold program name, and the start date and time in the time stamp, on an info
 * banner with an overlay background. The constructor shows the banner and places the title and
 * time stamp once. setData calls the inherited setData first and then overwrites the poster, title
 * and time stamp.
 */
package qa.ooredoo.ooredootv.components.cells.catchup;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import java.util.Date;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;

public class DetailedCatchupViewCell extends REDContentViewCell{
    public DetailedCatchupViewCell(@NonNull Context context) {
        super(context);

        showInfoBanner();
        layoutViewsRight();
    }

    @Override
    public void setData(JSONObject jsonObject) {
        super.setData(jsonObject);

        ContentModel model = ContentModel.getSharedModel();
        model.data = jsonObject;
        model.initImages();

        String url = model.iconMedium;
        // Falls back to the channel logo when the medium icon is null or empty.
        if(url == null || url.isEmpty())
            url = model.getChannelLogo();

        ImageLoader.load(url, mPoster);
        mContentTitle.setText(model.getProgramName());
        mContentTitle.getLabel().setTypeface(null, Typeface.BOLD);
        // The Date constructor treats the start value as milliseconds since the epoch.
        Date date = new Date(model.getProgramStartDate());

        // The date and time are separated by a tab.
        String start = DateHelper.getProgramDate(date) + "\t" + DateHelper.getProgramTime(date);

        mTimeStamp.setText(start);

        showInfoBanner();
        mInfoHolder.setBackgroundColor(D.colors.PLAYER_OVERLAY_BG);
        // setTextSize with a bare number uses sp units, and it is applied again on every setData
        // call.
        mTimeStamp.getLabel().setTextSize(11);
    }

    protected void layoutViewsRight() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(17));
        params.leftMargin = dpToPx(10);
        params.rightMargin = dpToPx(10);
        mContentTitle.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(17));
        params.leftMargin = dpToPx(10);
        params.rightMargin = dpToPx(10);
        // A top margin equal to the 17 dp title height places the time stamp directly under the
        // title.
        params.topMargin = dpToPx(17);
        mTimeStamp.setLayoutParams(params);
    }
}
