/*
 * Delegate interface notified when a PIN edit text's content changes.
 */
package qa.ooredoo.ooredootv.backend.interfaces;

import qa.ooredoo.ooredootv.views.settings.EditPinView;

public interface TextChangeDelegate {
    void didChangeText(EditPinView.REDPinEditText pinEditText);
}
