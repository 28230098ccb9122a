/*
 * Callback interface with a single no-argument update notification.
 */
package qa.ooredoo.ooredootv.backend.interfaces;

public interface IRefresh {
    void update();
}
