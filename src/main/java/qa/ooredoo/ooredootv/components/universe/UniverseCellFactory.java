/*
 * Turns a cell name into a new content cell for a universe row: each known name gets an instance
 * of its own cell class, and any other name falls back to a plain REDContentViewCell.
 */
package qa.ooredoo.ooredootv.components.universe;

import android.content.Context;

import qa.ooredoo.ooredootv.components.cells.ForYouContentCell;
import qa.ooredoo.ooredootv.components.cells.REDClubsCell;
import qa.ooredoo.ooredootv.components.cells.catchup.CatchupViewCell;
import qa.ooredoo.ooredootv.components.cells.catchup.DetailedCatchupViewCell;

public class UniverseCellFactory {

    //create a new cell based on name
    public static REDContentViewCell newCell(String name, Context context) {

        //pick the cell class by its name
        switch (name) {
            case "REDContentViewCell":
                return new REDContentViewCell(context);
            case "ForYouContentCell":
                return new ForYouContentCell(context);
            case "CatchupViewCell":
                return new CatchupViewCell(context);
            case "DetailedCatchupViewCell":
                return new DetailedCatchupViewCell(context);
            case "REDClubsCell":
                return new REDClubsCell(context);

        }

        // Reached for names matching no case, such as an empty string; a null name never gets
        // here, since switching on a null String throws NullPointerException.
        return new REDContentViewCell(context);  // default cell
    }

}
