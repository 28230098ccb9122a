/*
 * Loads a library row for section "FAMILY" by setting mSectionId before running
 * LibraryRowService's normal loading.
 */
package qa.ooredoo.ooredootv.backend.services.myTV;

import qa.ooredoo.ooredootv.backend.services.library.LibraryRowService;

public class MyTVMyMovieListService extends LibraryRowService {

    @Override
    public void loadContent() {
        mSectionId = "FAMILY";
        super.loadContent();
    }
}
