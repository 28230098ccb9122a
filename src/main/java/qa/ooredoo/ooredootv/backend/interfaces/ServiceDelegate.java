/*
 * Delegate interface notified when loading starts, when it finishes and when data updates.
 */
package qa.ooredoo.ooredootv.backend.interfaces;

public interface ServiceDelegate {
	
	void serviceWillStartLoading();

	void serviceDidFinishLoading();
	
	void serviceDataUpdate();
	
}
