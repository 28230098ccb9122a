package qa.ooredoo.ooredootv.views.universe;

import android.content.Context;
import android.support.annotation.NonNull;

import qa.ooredoo.ooredootv.backend.managers.CategoriesManager;

/**
 * LibraryView on the clubs category, whose branches in LibraryView are picked by the category id
 * and by isLibrary.
 */
public class ClubsView extends LibraryView {

    public ClubsView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void setupServices() {
        setupServices(CategoriesManager.CLUBS_CATEGORY);
    }

    @Override
    protected boolean isLibrary() {
        return false;
    }
}
