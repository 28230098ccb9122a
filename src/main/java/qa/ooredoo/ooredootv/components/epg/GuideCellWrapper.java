/*
 * Wraps one guide row for a channel, building a tablet or a phone cell depending on the device. It
 * passes that cell the JSON to show: the channel's current or next program, or the channel itself
 * when no program fits. setData(model, date) picks the program from the channel's programs array
 * against the selected date, then calls setData(JSONObject), which forwards it to the cell; the
 * phone cell also receives the selected date first. TabletGuideCell fills the tablet layout's
 * logo, title, time and progress bar from either a program or a channel object.
 */
package qa.ooredoo.ooredootv.components.epg;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.livetv.LiveTvTabletCell;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;

public class GuideCellWrapper extends UIComponent {

    /**
     * Only one of the two cells is created, chosen by isTablet in init; the other stays null, so
     * setData must take the same branch.
     */
    protected TabletGuideCell mTabletLiveCell;
    protected GuideChannelCell mPhoneLiveCell;

    public GuideCellWrapper(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        if (isTablet()){
            mTabletLiveCell = new TabletGuideCell(context);

            // The cell size is stored in dp and converted to pixels here.
            mTabletLiveCell.setCellSize(new Point(dpToPx(D.LIVE_CELL_SIZE.x), dpToPx(D.LIVE_CELL_SIZE.y)));
            addView(mTabletLiveCell);

        }else {
            mPhoneLiveCell = new GuideChannelCell(context);
            addView(mPhoneLiveCell);
        }

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(JSONObject jsonObject) {
        super.setData(jsonObject);

        if (isTablet()){
            mTabletLiveCell.setData(jsonObject);
        }else {
            // The date is passed before setData so that the phone cell's update check sees the
            // date that belongs to this data.
            mPhoneLiveCell.mSelectedDate = mSelectedDate;
            mPhoneLiveCell.setData(jsonObject);
        }
    }

    private Date mSelectedDate;
    public void setData(JSONObject model, Date selectedDate){
        // The date is stored even when model is null, so a later single-argument setData still
        // forwards it to the phone cell.
        mSelectedDate = selectedDate;

        if (model == null)
            return;

        Date date = selectedDate;

        if (date == null){
            date = DateHelper.editDate (new Date (), 0, 0, 0);
        }

        JSONArray programs = model.optJSONArray("programs");

        if (programs == null || programs.length() == 0){
            setData(model.optJSONObject("channel"));
            return;
        }

        int count = programs.length();
        JSONObject currentProgram  = null;
        ContentModel contentModel = new ContentModel ();

        boolean isTodaySelected = DateHelper.isToday(date);

        // Takes the first program that matches. When today is selected, the program must be
        // running at date: at 10:00, a 09:00 to 10:30 program matches but a 10:30 to 11:00 one
        // does not. On other days, the first program that ends after date is taken. Programs with
        // no dates, no id or id -1 are skipped.
        for (int i = 0; i < count; i++){
            JSONObject program =  programs.optJSONObject(i);
            JSONObject cModel = program;

            contentModel.data = cModel;

            Date startDate = contentModel.getStartDate();
            Date endDate = contentModel.getEndDate();

            boolean status = endDate != null && startDate != null && ((isTodaySelected && startDate.before(date) && endDate.after(date) || (!isTodaySelected && endDate.after(date))));

            if (status && contentModel.getId() != null && !contentModel.getId().equals("-1")){
                currentProgram = cModel;
                setData(program);

                break;
            }
        }

        // With no matching program, the row shows the channel object instead.
        if(currentProgram == null || (currentProgram.optString("id") != null && currentProgram.optString("id").equals("-1"))){
            setData(model.optJSONObject("channel"));
        }
    }

    public class TabletGuideCell extends LiveTvTabletCell{

        protected String mLastLoadedUrl = "";

        public TabletGuideCell(@NonNull Context context) {
            super(context);
        }

        @Override
        public void setData(JSONObject jsonObject) {
            super.setData(jsonObject);

            ContentModel model = new ContentModel ();
            model.data = jsonObject;
            model.initImages();

           String url =  model.iconMedium;

            mChannelName.setText(model.getChannelName());

            if (model.isChannel ()){
                String channelLogo = model.getChannelLogo();

                // The logo is reloaded whenever its URL changes, including a change to null.
                // mLastLoadedUrl starts as "", so the first logo always loads.
                if (mLastLoadedUrl == null || !mLastLoadedUrl.equals(channelLogo)){
                    mLastLoadedUrl = channelLogo;
                    ImageLoader.loadAndCenterInside(mLastLoadedUrl, mPoster);
                }

                mContentTitle.setText (localize ("no_available_program"));
                mTimeStamp.setText ("");
                mProgressBar.hide();
            }else {
                mContentTitle.setText(model.getContentName());
                mTimeStamp.setText(model.getStartEndDateLabel());

                updateProgressBar (model);
            }

            mInfoHolder.setVisibility(VISIBLE);
        }

        /**
         * The bar is hidden for zero progress and for future and catch-up programs, and is shown
         * with the progress value otherwise; channel objects leave it as setData set it.
         */
        protected void updateProgressBar(ContentModel model){
            if(model == null || model.isChannel ()){
                return;
            }

            if (model.getContentProgress () == 0 || model.isFutureProgram () ||  model.isCatchupProgram ()){
                mProgressBar.hide();
            }else {
                mProgressBar.show();
                mProgressBar.setProgress (model.getContentProgress ());
            }
        }
    }
}
