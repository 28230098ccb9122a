/*
 * Builds the home screen's rows from the "sub_menu" array in the view's data and keeps the
 * navigation bar and orientation set for that screen. Each entry names a service from
 * ServiceFactory and a tag id. Rows are kept only when the service exists and has data, and each
 * row gets a cell renderer and a size chosen from the tag. viewWillAppear sets up the bar, the
 * orientation and the remote button, and viewWillDisappear resets the shared RefreshManager.
 */
package qa.ooredoo.ooredootv.views.universe;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.RefreshManager;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.backend.services.ServiceFactory;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;

public class HomeView extends UniverseView {

    public HomeView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);

        // Drops the top popup left open when the home screen comes back into view.
        PopupContainer.getInstance().removeLastPopup();

        mNavigationView.hideAll();
        mNavigationView.showMenu();
        mNavigationView.showSearch();
        mNavigationView.showLogo();

        // Phones are held in portrait, while tablets follow the device orientation.
        if(!isTablet()){
            requestPortraitOnly();
        }
        else{
            requestAutoOrientation();
        }

        // Toggle remote button
        JSONArray array = RemoteUpnPManager.getInstance().getDevicesList();
        // Hidden when the UPnP manager reports no devices, whether the list is null or empty.
        toggleRemoteButton((array == null || array.length() == 0));
    }

    @Override
    public void toggleRemoteButton(boolean hide) {
        if(mNavigationView != null){
            if(hide){
                mNavigationView.hideRemoteButton();
            }
            else{
                mNavigationView.showRemoteButton(dpToPx(40));
            }
        }
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);

        // Resets the shared refresh manager each time the home screen is left.
        RefreshManager.getInstance().reset();
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);
    }

    @Override
    protected void reloadData(boolean onlyCheck) {
        // The previous row count is kept so that an onlyCheck pass can tell whether the list
        // changed size.
        int oldSize = 0;
        if(mDataArray != null){
            oldSize = mDataArray.size();
        }

        mDataArray = new ArrayList<>();

        if(mData != null){
            try {
                // Every entry needs string "service" and "id" keys. A missing key throws
                // JSONException, which ends the loop, so the list is not updated on that pass.
                JSONArray array = mData.getJSONArray("sub_menu");
                for(int i = 0; i < array.length(); i++){
                    JSONObject jsonObject = array.getJSONObject(i);
                    String serviceId = jsonObject.getString("service");
                    String tagId = jsonObject.getString("id");

                    // Catch-up entries are always left out of the home rows, before their service
                    // is looked up.
                    if(tagId.equals("catchup")){
                        continue;
                    }

                    // An id that ServiceFactory does not know produces no row.
                    AbstractService service = ServiceFactory.getServiceById(serviceId);
                    if(service == null){
                        continue;
                    }
                    // Reload service if should
                    if(service.shouldUpdate()){
                        // A stale service is reset before hasData is checked, so a reset service
                        // may have no data on this pass.
                        service.reset();
                    }

                    // Check data to include the row
                    if(service.hasData()){
                        // Tags not matched below keep this default renderer. for_you and
                        // resume_viewing use ForYouContentCell, and clubs uses REDClubsCell.
                        String renderId = "REDContentViewCell";
                        Point size;
                        switch (tagId){
                            case "pager":
                                int h = dpToPx(250);
                                // The pager row is skipped on tablets or when disabled
                                if(isTablet() || D.REMOVE_PAGER){
                                    dpToPx(370);
                                    continue;
                                }

                                // The pager spans the full screen width at a height of 250dp.
                                size = new Point(getScreenWidth(), h);
                                break;
                            case "for_you":
                                renderId = "ForYouContentCell";
                                size = new Point(dpToPx(100), dpToPx(D.OVERLAY_HEIGHT + 148));
                                break;
                            case "livetv":
                                size = new Point(dpToPx(150), dpToPx(D.OVERLAY_HEIGHT + 100));
                                break;
                            case "catchup":
                                size = new Point(dpToPx(150), dpToPx(D.OVERLAY_HEIGHT + 100));
                                break;
                            case "resume_viewing":
                                renderId = "ForYouContentCell";
                                size = new Point(dpToPx(100), dpToPx(D.OVERLAY_HEIGHT + 148));
                                break;
                            case "clubs":
                                renderId = "REDClubsCell";
                                size = new Point(dpToPx(100), dpToPx(D.OVERLAY_HEIGHT + 148));
                                break;
                            default:
                                size = new Point(dpToPx(100), dpToPx(D.OVERLAY_HEIGHT + 148));
                        }

                        // On tablets both sides grow by 1.3 and are truncated. For example, a
                        // livetv cell of 300 px becomes 390 px, and 301 px becomes 391.
                        if(isTablet()){
                            size = new Point((int)(size.x * 1.3), (int)(size.y * 1.3));
                        }

                        UniverseItemModel itemModel = new UniverseItemModel(tagId, size, service);
                        // The row icon is looked up by the tag id.
                        itemModel.mTitleIcon = D.getResourceId(tagId);
                        itemModel.mCellRenderId = renderId;
                        mDataArray.add(itemModel);
                    }

                }
                // Set data
                if(!onlyCheck || oldSize != mDataArray.size()){
                    mUniverseList.setDataArray(mDataArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void forceReload() {
        // Passes false, so the list always receives the rebuilt rows.
        reloadData(false);
    }
}
