/*
 * Content cell whose title shows the content name after ContentModel.excludeNameFromSeason has
 * processed it.
 */
package qa.ooredoo.ooredootv.components.cells;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.model.ContentModel;

public class REDClubsCell extends REDContentViewCell {

    public REDClubsCell(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setData(JSONObject jsonObject) {
        super.setData(jsonObject);

        ContentModel entry = new ContentModel();
        entry.data = jsonObject;

        String name = entry.getContentName();
        name = entry.excludeNameFromSeason(name);

        // Set after super.setData, so this text is the one that remains.
        mContentTitle.setText(name);
    }
}
