package qa.ooredoo.ooredootv.views.contentDetails;

import android.content.Context;
import android.support.annotation.NonNull;

import qa.ooredoo.ooredootv.components.UIComponent;

/**
 * The frame in the details views that holds the content image and, while playing, the player.
 */
public class PlayerContainer extends UIComponent {

    public PlayerContainer(@NonNull Context context) {
        super(context);
    }
}
