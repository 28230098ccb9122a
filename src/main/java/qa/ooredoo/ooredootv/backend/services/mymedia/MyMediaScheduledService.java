/*
 * Runs MyMediaRecordedService's PVR load with mIsScheduled set, so only scheduled records are
 * listed.
 */
package qa.ooredoo.ooredootv.backend.services.mymedia;

public class MyMediaScheduledService extends MyMediaRecordedService {

    @Override
    public void loadContent() {
        mIsScheduled = true;
        super.loadContent();
    }

}
