/*
 * Callback interface that receives a single integer load result.
 */
package qa.ooredoo.ooredootv.backend.interfaces;

public interface OnLoadResult {
    public void onLoadResult(int retJson);
}
