package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * LiveTVPlayerContainer for box mode: the channel plays on the box, so the container shows the
 * channel thumbnail with the no-preview note. The inherited init sets mLivePlayer, which
 * LiveTVView links back to itself.
 */
public class BoxPlayerContainer extends LiveTVPlayerContainer {

    public BoxPlayerContainer(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        showNoPreviewAvailable(true);
    }
}
