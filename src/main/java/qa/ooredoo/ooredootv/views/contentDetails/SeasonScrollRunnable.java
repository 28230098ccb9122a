/*
 * Scrolls the season view's episodes list to the current season's position, read when run.
 */
package qa.ooredoo.ooredootv.views.contentDetails;

class SeasonScrollRunnable implements Runnable {
    final ContentDetailsSeason seasonView;
    SeasonScrollRunnable(ContentDetailsSeason season){
        seasonView = season;
    }
    @Override
    public void run(){
        seasonView.mEpisodesList.scrollSeasonTo(seasonView.mCurrentSeasonPosition);
    }
}
