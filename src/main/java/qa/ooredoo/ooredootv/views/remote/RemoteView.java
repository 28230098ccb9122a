/*
 * Remote-control screen: a RemoteMainMenu keypad sits above a button that picks the target box,
 * stacked in a vertical container. Device discovery lives in the RemoteUpnPManager singleton. This
 * view registers as its delegate, copies its device list into mDevicesList, and forwards each key
 * press to it as a message once any device is known. checkRooms rebuilds the
 * friendly-name-to-"Room N" label map and the button text. It runs on appearance, on list updates,
 * on a lost device and on a true APP_IN_PAUSE_STATE notification.
 */
package qa.ooredoo.ooredootv.views.remote;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.activities.Router;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.ssdp.GlobalDevice;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.views.remote.components.DevicesContainer;
import qa.ooredoo.ooredootv.views.remote.components.RemoteMainMenu;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;

public class RemoteView extends UniverseBase implements  RemoteMainMenu.RemoteKeyPressDelegate,
                                                        RemoteUpnPManager.DevicesChangeHandler,
                                                        NotificationCenter.NotificationListener{

    RemoteMainMenu mRemoteMainMenu;

    LinearLayout mContainer;

    REDButton mConnectButton;

    Timer mRoomsTimer;

    /**
     * Maps a device's friendly name to a display label such as "Room 2"; it is rebuilt by
     * checkRooms and handed to the devices popup.
     */
    HashMap< String, String> mReadableDeviceNames;

    /**
     * Last device list seen; onPress sends nothing while it is null or empty.
     */
    JSONArray  mDevicesList;

    /**
     * Friendly name of the selected device, which the devices popup uses to mark the current
     * choice.
     */
    String   mSelectedDeviceId;

    GlobalDevice mSelectedDevice;

    private boolean         mIsScreenOpen;

    public RemoteView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context ctx) {
        super.init(ctx);

        mContainer = new LinearLayout(ctx);
        mContainer.setOrientation(LinearLayout.VERTICAL);

        addView(mContainer);

        mRemoteMainMenu = new RemoteMainMenu(ctx);
        mContainer.addView(mRemoteMainMenu);

        mConnectButton = new REDButton(ctx);
        mContainer.addView(mConnectButton);

        mDevicesList = new JSONArray();

        // The tap handler opens the room chooser on the UI thread.
        mConnectButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent comp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openDevicesList();
                    }
                });
            }
        });

        // Key presses from the keypad arrive in onPress.
        mRemoteMainMenu.mRemoteDelegate = this;

        mConnectButton.setText(localize("choose_room"));

        layoutViews();

        // From here on, list changes and lost devices are reported to this view.
        RemoteUpnPManager.getInstance().setDelegate(this);
    }

    /**
     * Shows either a no-rooms prompt or the room chooser, built from the manager's current device
     * list.
     */
    private void openDevicesList() {

        if (mConnectButton.isHidden()) {
            mConnectButton.show();
        }

        DevicesContainer devicesPopup = new DevicesContainer(getContext());

        mDevicesList = RemoteUpnPManager.getInstance().getDevicesList();

        // With no devices, OK on the no_rooms prompt asks the manager to search again; Cancel does
        // nothing.
        if(mDevicesList == null || mDevicesList.length() == 0){
            PopupContainer.getInstance().addPopup(PopupFactory
                            .newAskView(getContext())
                            .setContentText(
                                    localize("no_rooms"),
                                    localize("ok"))
                            .setDelegate(new PopupFactory.PopupDelegate() {
                                             @Override
                                             public void onOK(PopupFactory.PopupView popup) {
                                        RemoteUpnPManager.getInstance().reSearch(null);
                                             }

                                             @Override
                                             public void onCancel(PopupFactory.PopupView popup) {

                                             }
                                         }
                            )
                            .animateIn()
            );

        } else if (mDevicesList != null && mDevicesList.length() > 0) {
            mSelectedDevice = RemoteUpnPManager.getInstance().getSelectedDevice();

            // The chooser identifies the current selection by friendly name, or gets null when
            // nothing is selected.
            mSelectedDeviceId =  mSelectedDevice != null ? mSelectedDevice.getFriendlyName() : null;
            devicesPopup.mNamesMap = mReadableDeviceNames;
            devicesPopup.setDataSource(mDevicesList, mSelectedDeviceId);
            devicesPopup.mDelegate = new DevicesContainer.DevicesListHandler() {
                @Override
                public void onDeviceSelectionEnded(JSONObject deviceJson) {
                    // A null result from the chooser leaves both the selection and the button text
                    // unchanged.
                    if (deviceJson != null) {
                        GlobalDevice device = (GlobalDevice) deviceJson.opt("value");

                        // set selected device as global selected device
                        RemoteUpnPManager.getInstance().setSelectedDevice(device);

                        // The button shows the room label when the map has one for this name,
                        // otherwise the raw friendly name.
                        String name = device.getFriendlyName();
                        if (mReadableDeviceNames != null && mReadableDeviceNames.containsKey(name)) {
                            name = mReadableDeviceNames.get(name);
                        }

                        mConnectButton.setText(name);
                    }
                }
            };

            PopupContainer.getInstance().addPopup(devicesPopup);
        }
    }

    private void sendAction(String action) {
        // send action
        RemoteUpnPManager.getInstance().sendMessage(action);
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);


        mIsScreenOpen = true;

        mNavigationView.hideAll();

        // Back is offered only when the navigation history holds at least two entries; otherwise
        // the menu button shows.
        if (mNavigationView.getHistoryLength() >= 2) {
            mNavigationView.showBack();
        } else {
            mNavigationView.showMenu();
        }
        mNavigationView.showTitle(localize("remote_control"));
        mNavigationView.showSearch();

        setBackgroundColor(D.colors.RC_BG);

        // Registers for pause-state notifications, which onNotification turns into a label
        // refresh.
        NotificationCenter.addObserver("APP_IN_PAUSE_STATE", this);

        // setup room names and the selected device name (if any)
        checkRooms();

        // re-layout when the menu reports a volume bar change
        if (mRemoteMainMenu.checkForVolumeBar()){
            layoutViews();
        }
    }

    /**
     * Rebuilds the label map from the manager's list and updates the button text. The map is built
     * on the calling thread and the text is set on the UI thread.
     */
    private void checkRooms() {
        // create a map of room names (Virtual)
        mReadableDeviceNames = new HashMap<>();
        mDevicesList = RemoteUpnPManager.getInstance().getDevicesList();
        if (mDevicesList != null && mDevicesList.length() > 0) {
            int i, size;
            for (i = 0, size = mDevicesList.length(); i < size; ++i) {
                JSONObject deviceJson = mDevicesList.optJSONObject(i);
                if (deviceJson != null)
                {
                    GlobalDevice device = (GlobalDevice) deviceJson.opt("value");
                    if (device != null) {
                        // Labels follow list order and are 1-based, so a two-entry list maps the
                        // first name to "Room 1" and the second to "Room 2". If two entries share
                        // a friendly name, the later index wins.
                        mReadableDeviceNames.put(device.getFriendlyName(), "Room " + (i + 1));
                    }
                }
            }
        }

        // set the connect button label value
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // if there is a selected device, then show its name on the button
                mSelectedDevice = RemoteUpnPManager.getInstance().getSelectedDevice();
                if (mSelectedDevice != null) {
                    String name = mSelectedDevice.getFriendlyName();
                    if (mReadableDeviceNames != null && mReadableDeviceNames.containsKey(name)) {
                        name = mReadableDeviceNames.get(name);
                    }
                    mConnectButton.setText(name);
                } else {
                    // With no selection, the text tells whether any device exists:
                    // search_for_devices when the list is null or empty, choose_room otherwise.
                    mDevicesList = RemoteUpnPManager.getInstance().getDevicesList();

                    if(mDevicesList == null || mDevicesList.length() == 0){
                        mConnectButton.setText(localize("search_for_devices"));
                    } else {
                        mConnectButton.setText(localize("choose_room"));
                    }
                }
            }
        });
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);

        mIsScreenOpen = false;

        // disable the timer
        if (mRoomsTimer != null)
        {
            mRoomsTimer.cancel();
            mRoomsTimer = null;
        }
    }

    @Override
    public JSONObject getData(){
        // mData is built lazily once and tagged with the menu id remote_control.
        if(mData == null){
            mData = new JSONObject();
            JSONHelper.put(mData, "menuId", "remote_control");
        }

        return mData;
    }
    /**
     * Tablets get a fixed 350dp column with a 320dp button that has only a top margin. Phones use
     * the full width, with a 15dp margin on the button's left, top and right. The button's height
     * is RemoteMainMenu.BUTTON_SIZE in dp.
     */
    private void layoutViews() {
        LinearLayout.LayoutParams params;
        FrameLayout.LayoutParams containerParams;

        if (isTablet()) {
            params = new LinearLayout.LayoutParams(
                    dpToPx(350),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            containerParams = new FrameLayout.LayoutParams(
                    dpToPx(350),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            containerParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        mRemoteMainMenu.setLayoutParams(params);
        LinearLayout.LayoutParams buttonParams = null;
        if (!isTablet()) {
            buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(RemoteMainMenu.BUTTON_SIZE));
            buttonParams.setMargins(dpToPx(15), dpToPx(15), dpToPx(15), 0);
        } else {
            buttonParams = new LinearLayout.LayoutParams(dpToPx(320), dpToPx(RemoteMainMenu.BUTTON_SIZE));
            buttonParams.setMargins(0, dpToPx(15), 0, 0);
        }
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;

        // The label's existing params are edited in place to give 5dp side margins; nothing
        // changes when the label has no params yet.
        FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) mConnectButton.getLabel().getLayoutParams();
        if (labelParams != null) {
            labelParams.leftMargin = dpToPx(5);
            labelParams.rightMargin = dpToPx(5);
        }
        mConnectButton.setLayoutParams(buttonParams);

        containerParams.gravity = Gravity.CENTER;
        mContainer.setLayoutParams(containerParams);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The whole view starts below the navigation bar, whose height is D.NAV_BAR_HEIGHT in dp.
        lp.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT), 0, 0);
        setLayoutParams(lp);
    }

    @Override
    public void onPress(String keyCode, UIComponent key) {

        // Keys do nothing until at least one device is known; this check does not require a
        // selected device.
        if(mDevicesList == null || mDevicesList.length() == 0){
            return;
        }

        sendAction(keyCode);
    }

    @Override
    public void onLostDevice(final GlobalDevice device) {
        // On the UI thread, labels are refreshed first, then observers hear of the lost device,
        // which is passed as the notification data.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkRooms();

                NotificationCenter.postNotification("BOX_CONNECTION_LOST", device);
            }
        });
    }

    @Override
    public void onDevicesListUpdated(JSONArray devices) {
        // The delegate's list is stored first, although checkRooms then re-reads the manager's
        // list.
        mDevicesList = devices;

        // update the connect button label with the selected device name
        checkRooms();

        // The no_near_boxes error appears only when nothing is selected, no device is known, this
        // view is the navigation's current view and the menu is closed. Updates that arrive while
        // the screen is not current therefore stay silent.
        if(   RemoteUpnPManager.getInstance().getSelectedDevice() == null
           && (mDevicesList == null || mDevicesList.length() == 0)
           && mNavigationView != null
           && mNavigationView.getCurrentView() == this
           && ! Router.getInstance().isMenuOpen()){
            openPopupError(localize("no_near_boxes"));
        }

    }
    /**
     * The message is shown as given, so callers pass text that is already localized. The topmost
     * popup is removed first, so the error takes its place.
     */
    private void openPopupError(String message) {
        PopupContainer.getInstance().removeLastPopup();

        // On the main thread, addPopup is called directly; from any other thread, it is posted
        // through runOnUiThread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            PopupContainer.getInstance().addPopup(PopupFactory
                    .newPopupView(getContext())
                    .setContentText(
                            message,
                            localize("ok")));

        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PopupContainer.getInstance().addPopup(PopupFactory
                            .newPopupView(getContext())
                            .setContentText(
                                    message,
                                    localize("ok")));

                }
            });
        }
    }
    @Override
    public void onNotification(String name, Object data) {
        // Only APP_IN_PAUSE_STATE is handled, and labels are refreshed only when its Boolean
        // payload is true.
        if (name != null && name.equals("APP_IN_PAUSE_STATE")) {
            if ((Boolean) data) {
                checkRooms();
            }
        }
    }
}
