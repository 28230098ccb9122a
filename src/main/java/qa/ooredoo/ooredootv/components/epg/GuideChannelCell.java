/*
 * Phone guide row for one channel, extending the live TV cell with a reminder image in the bottom
 * right corner. setData shows either a program (name, time label and progress) or a channel with
 * the no-program text. It takes the image from the program thumbnail or the channel logo. update
 * refreshes only the progress bar on the UI thread, using the date that GuideCellWrapper puts in
 * mSelectedDate before setData.
 */
package qa.ooredoo.ooredootv.components.epg;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Date;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.components.livetv.LiveTvCell;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;

public class GuideChannelCell extends LiveTvCell {

    /**
     * URL of the image last sent to mProgramImage; a load starts only when the chosen URL differs
     * from it.
     */
    private String mLastLoadedUrl;

    /**
     * Set by the caller before setData; update reads it to skip channel rows when the date is not
     * today.
     */
    public Date mSelectedDate;
    protected ImageView mReminderImage;

    public GuideChannelCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mReminderImage = new ImageView (context);

        addView(mReminderImage);

        FrameLayout.LayoutParams reminderLayout = new FrameLayout.LayoutParams(
                dpToPx (30), dpToPx (30));

        reminderLayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        reminderLayout.setMargins(0, 0, 0, dpToPx(5));
        mReminderImage.setLayoutParams(reminderLayout);
    }


    @Override
    public void setData(JSONObject jsonObject) {
        super.setData(jsonObject);

        ContentModel model = new ContentModel ();
        model.data = jsonObject;
        model.initImages();

        /*
            Show the program thumbnail, or the channel logo when there is none
        */
        String url =  model.iconMedium;
        boolean shouldLoadInside = false;

        // Without a program thumbnail, the channel logo is used and is centered inside the image
        // view rather than loaded the plain way.
        if (url == null){
            url = model.getChannelLogo();
            shouldLoadInside = true;
        }

        if(mLastLoadedUrl == null || !mLastLoadedUrl.equals(url)){
            mLastLoadedUrl = url;

            if (shouldLoadInside){
                ImageLoader.loadAndCenterInside(mLastLoadedUrl, mProgramImage);
            }else {
                ImageLoader.load(mLastLoadedUrl, mProgramImage);
            }
        }

        mChannelName.setText(model.getChannelName());

        if (model.isChannel ()){

            // A channel object with its own thumbnail gets the channel logo instead. It is loaded
            // on every call, without the URL check above, and recorded as the last URL.
            if (model.iconMedium != null){
                mLastLoadedUrl = model.getChannelLogo();
                ImageLoader.load(mLastLoadedUrl, mProgramImage);
            }

            mProgramName.setText(localize ("no_available_program"));
            mProgressBar.hide();
            mProgramTime.setText("");
        }else {
            mProgramName.setText(model.getContentName());
            mProgramTime.setText(model.getStartEndDateLabel());

            updateProgressBar (model);
        }
    }

    protected void updateProgressBar(ContentModel model){
        if (model == null || model.isChannel ())
            return;

        if (model.getContentProgress () == 0 || model.isFutureProgram () ||  model.isCatchupProgram ()){
            mProgressBar.hide();
        }else {
            mProgressBar.show();
            mProgressBar.setProgress (model.getContentProgress ());
        }
    }

    @Override
    public void update() {
        if (mData == null){
            return;
        }

        // A fresh model over the stored data is built on each call; the final local lets the
        // posted runnable read it.
        final ContentModel model = new ContentModel();
        model.data = mData;

        if (model.isChannel() && !DateHelper.isToday(mSelectedDate)){
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgressBar(model);
            }
        });
    }
}
