package qa.ooredoo.ooredootv.views.contentDetails.pad;

import android.content.Context;
import android.support.annotation.NonNull;

import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsProgramView;

/**
 * We extend ContentDetailsProgramView class to implement pad specific layout/logics only.
 */
public class ContentDetailsPadProgramView extends ContentDetailsProgramView{

    /**
     * Only forwards the context; layout and logic come unchanged from ContentDetailsProgramView.
     */
    public ContentDetailsPadProgramView(@NonNull Context context) {
        super(context);
    }
}
