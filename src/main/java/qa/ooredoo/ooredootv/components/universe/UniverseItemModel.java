/*
 * Holds one universe row's settings: its titles, the service that supplies its content, its cell
 * size, which cell renders it, and its click handlers. Each constructor fills a different subset,
 * and fields it skips stay null or zero.
 */
package qa.ooredoo.ooredootv.components.universe;

import android.graphics.Point;

import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.components.cells.catchup.CatchupDateCell;
import qa.ooredoo.ooredootv.defines.D;

//model of a universe row
public class UniverseItemModel {

    //model items here...
    public String title;
    public AbstractService service;
    public String mRowId;
    public Point mCellSize;
    public String localizedTitle;
    public int mTitleIcon;
    /**
     * The default matches the REDContentViewCell case in UniverseCellFactory.newCell.
     */
    public String mCellRenderId = "REDContentViewCell"; // name of the cell to render
    public RecyclerItemClickListener.OnItemClickListener mItemClickHandler;

    public CatchupDateCell.DateItemClicked mDelegate;
    public String mCellTag;

    //empty constructor
    public UniverseItemModel() {

    }

    //model constructor
    public UniverseItemModel(String title, AbstractService service) {
        this.title = title;
        this.service = service;

        //localized title
        this.localizedTitle = D.localize(this.title);

    }

    //model constructor for any cell
    public UniverseItemModel(String mRowId, Point mCellSize, AbstractService service) {
        this.mRowId = mRowId;
        // The row id also serves as the title, so the row id is what gets localized below.
        this.title = mRowId;
        this.service = service;

        //localized title
        this.localizedTitle = D.localize(this.title);
        this.mCellSize = mCellSize;
    }

    //constructor with cell size
    public UniverseItemModel(String title, AbstractService service, String mCellTag, Point mCellSize) {
        this.title = title;
        this.service = service;
        // Unlike the other constructors, this one keeps the title as given and does not pass it
        // through D.localize.
        this.localizedTitle = this.title;
        this.mCellSize = mCellSize;
        this.mCellTag = mCellTag;
    }

}
