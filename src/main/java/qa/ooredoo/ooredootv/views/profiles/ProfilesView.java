/*
 * Lists the account's profiles in a vertical RecyclerView with one extra trailing "add profile"
 * cell, and pins a logout button to the bottom. Each time the view appears, the adapter's array is
 * replaced with the profiles manager's current array. A tap leads to adding, editing or logging
 * into a profile, depending on whether the tapped profile is the current one and whether the
 * current profile is an admin. Logging in goes through an optional PIN prompt, a local hash check,
 * then the backend switch call. The switch call's success callback updates the login-PIN flag, the
 * last-logged profile id and the app's navigation through notifications.
 */
package qa.ooredoo.ooredootv.views.profiles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.MD5Helper;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.cells.profiles.ProfilesViewCell;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.Model;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.recommender.Applytics;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;

public class ProfilesView extends UniverseBase {

    private RecyclerView mProfilesList;
    private REDButton mLogoutBtn;
    /**
     * Adapter whose array is swapped in by loadData; until the first load the array is null and
     * the list shows no rows at all.
     */
    private ProfilesAdapter mProfilesAdapter;

    public ProfilesView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(final Context ctx) {
        super.init(ctx);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);

        mProfilesAdapter = new ProfilesAdapter();

        mProfilesList = new RecyclerView(ctx);
        mProfilesList.setAdapter(mProfilesAdapter);
        mProfilesList.setLayoutManager(layoutManager);

        // The touch listener is attached to mProfilesList, so the list must already exist when
        // this runs.
        initItemClickListener(ctx);

        mLogoutBtn = new REDButton(ctx);
        mLogoutBtn.setText(localize("log_out"));

        initLogoutButtonListener();

        // layoutView sets layout params on both mProfilesList and mLogoutBtn, so both must be
        // created before this call.
        layoutView();

        addView(mProfilesList);
        addView(mLogoutBtn);
    }

    private void layoutView() {
        // The whole view fills its parent below a 50dp top margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = dpToPx(50);

        setLayoutParams(layoutParams);

        FrameLayout.LayoutParams logoutParams;
        FrameLayout.LayoutParams listParams;

        int logoutHeight = dpToPx(40);
        int logoutWidth = getScreenWidth() - dpToPx(40);

        // The list is 60dp narrower than the screen and the logout button 40dp narrower, and both
        // are centred horizontally.
        int listWidth = getScreenWidth() - dpToPx(60);

        listParams = new FrameLayout.LayoutParams(listWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        listParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The list stops 60dp above the bottom: the 40dp button plus its 10dp bottom margin take
        // 50dp, leaving a 10dp gap between list and button.
        listParams.bottomMargin = logoutHeight + dpToPx(20);
        mProfilesList.setLayoutParams(listParams);

        logoutParams = new FrameLayout.LayoutParams(logoutWidth, logoutHeight);
        logoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        logoutParams.bottomMargin = dpToPx(10);
        logoutParams.topMargin = dpToPx(10);
        mLogoutBtn.setLayoutParams(logoutParams);
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);

        // The list is reloaded on every appearance, so it reflects the manager's array as of that
        // moment.
        loadData();
    }

    protected void loadData() {
        // Both the swap of the data source and notifyDataSetChanged run on the UI thread, where
        // RecyclerView requires adapter changes to happen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONArray arrProfiles = BackendProxy.getInstance().mProfilesManager.getProfilesArray();

                // The adapter keeps the returned array as it is; a null result gives getItemCount
                // 0 and an empty list.
                mProfilesAdapter.mDataSource =  arrProfiles;
                mProfilesAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initItemClickListener(final Context ctx) {
        mProfilesList.addOnItemTouchListener(new RecyclerItemClickListener(ctx, mProfilesList,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Every row is a ProfilesViewCell; the trailing add cell was bound with
                        // null data.
                        final JSONObject data = ((ProfilesViewCell)view).getData();

                        // A throwaway model is filled from the cell's JSON only to read its id.
                        // That id then fetches the manager's own ProfileModel, which is used for
                        // editing.
                        ProfileModel fakeProfileModel = new ProfileModel();
                        fakeProfileModel.setProfileValueObject(data);

                        final ProfileModel profileModel = BackendProxy.getInstance().mProfilesManager.getProfileWithId(fakeProfileModel.getId());

                        // the "add profile" cell carries no data
                        if(data == null){
                            // Only an admin current profile may add profiles; any other profile
                            // gets the admin_restriction error popup.
                            if (BackendProxy.getInstance().currentProfile.isAdmin()) {
                                AddProfileView view1 = new AddProfileView(ctx);
                                pushComponent(view1, true);
                            } else {
                                openPopupError("admin_restriction");
                            }
                            return;
                        }

                        // Tapping the profile that is already logged in opens its editor directly,
                        // with no login step.
                        if (Model.getInstance().isCurrentProfile(profileModel.getId())) {
                            EditProfileView view1 = new EditProfileView(ctx, profileModel);
                            pushComponent(view1, true);
                            return;
                        }

                        // An admin is asked to choose: OK edits the tapped profile and Cancel logs
                        // into it. A non-admin goes straight to the login flow.
                        if (BackendProxy.getInstance().currentProfile.isAdmin()) {
                            PopupContainer.getInstance().addPopup(
                                    PopupFactory
                                                .newAskView(getContext())
                                                .setContentText(
                                                        localize("would_you_like"),
                                                        localize("edit_profile"),
                                                        localize("login"))
                                                .setDelegate(new PopupFactory.PopupDelegate() {
                                                                 @Override
                                                                 public void onOK(PopupFactory.PopupView popup) {
                                                                     EditProfileView view1 = new EditProfileView(ctx, profileModel);
                                                                     pushComponent(view1, true);
                                                                 }

                                                                 @Override
                                                                 public void onCancel(PopupFactory.PopupView popup) {
                                                                     performProfileLogin(data);
                                                                 }
                                                             }
                                                )
                                                .animateIn()
                                );
                        } else {
                            performProfileLogin(data);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }
        ));
    }

    private void initLogoutButtonListener() {
        mLogoutBtn.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent comp) {
                // This view only posts LOGOUT; the logout itself is left to whatever observes that
                // notification.
                NotificationCenter.postNotification("LOGOUT");
            }
        });
    }

    /**
     * Shows a one-button popup with the localized titleId as text; both delegate callbacks do
     * nothing.
     */
    protected void openPopupError(String titleId) {
        PopupContainer.getInstance().addPopup(
                PopupFactory
                        .newPopupView(getContext())
                        .setContentText(
                                localize(titleId),
                                localize("ok"))
                        .setDelegate(new PopupFactory.PopupDelegate() {
                                         @Override
                                         public void onCancel(PopupFactory.PopupView popup) {

                                         }

                                         @Override
                                         public void onOK(PopupFactory.PopupView popup) {

                                         }
                                     }
                        )
                        .animateIn()
        );
    }

    /**
     * Entry point of the login flow for a tapped profile's JSON. It decides whether to prompt for
     * a PIN before calling the four-argument overload.
     */
    private void performProfileLogin(final JSONObject selectedProfile) {

        String tempKeyName = JSONHelper.getString(selectedProfile, "name");

        // The prompt text is the localized template with its $name placeholder replaced by the
        // profile's name field.
        final String enterPinMes = localize("enter_pin_code_for").replace("$name", tempKeyName);

        ProfileModel profileModel = new ProfileModel();
        profileModel.setProfileValueObject(selectedProfile);

        // Logging into the profile that is already current is refused with the already_logged_in
        // popup.
        if (Model.getInstance().isCurrentProfile(profileModel.getId())) {
            openPopupError("already_logged_in");
        } else {

            // When the profile requires a PIN, the entered text is checked as a non-admin login
            // and the profile is not marked as remembered. Cancel on the prompt drops the attempt.
            if(profileModel.shouldAskForLoginPinCode()){
                PopupContainer.getInstance().addPopup(
                                PopupFactory
                                        .newInputView(getContext())
                                        .setContentText(
                                                enterPinMes,
                                                localize("ok"),
                                                localize("cancel"))
                                        .setDelegate(new PopupFactory.PopupDelegate() {
                                                         @Override
                                                         public void onOK(PopupFactory.PopupView popup) {
                                                             String password = popup.getInputText();
                                                             performProfileLogin(selectedProfile, password, false, false);
                                                         }

                                                         @Override
                                                         public void onCancel(PopupFactory.PopupView popup) {

                                                         }
                                                     }
                                        )
                                        .animateIn()
                        );
            } else {
                // Without a PIN prompt, the profile's stored password is passed with isAdminLogin
                // true, which skips the local hash check, and with rememberProfile true.
                performProfileLogin(selectedProfile, profileModel.getPassword(), true, true);
            }
        }
    }

    /**
     * Validates the password, asks the profile login manager to switch to the profile, and applies
     * the result on success. isAdminLogin skips the local PIN check and is also forwarded to
     * switchProfile. rememberProfile decides the login-PIN flag written afterwards.
     */
    public void performProfileLogin(final JSONObject selectedProfile, String password, final boolean isAdminLogin, final boolean rememberProfile) {
        Boolean failedLogin = false;

        // A null or empty password always fails, even for an admin login.
        if (password == null || password.isEmpty()) {
            failedLogin = true;
        } else if(!isAdminLogin) {
            // For a PIN login, the MD5 hash of the entered text must equal the hash stored for the
            // profile's id. An id with no stored hash fails, since equals against null is false.
            String savedPass = BackendProxy.getInstance().mProfilesManager.profileIdToPassword.get(selectedProfile.optString("id"));
            if (!MD5Helper.encryptMD5(password).equals(savedPass)) {
                failedLogin = true;
            }
        }

        // On failure, OK on the wrong_pin popup restarts the single-argument flow, so the user is
        // prompted again; Cancel ends the attempt.
        if (failedLogin) {
            PopupContainer.getInstance().addPopup(
                            PopupFactory
                                    .newPopupView(getContext())
                                    .setContentText(
                                            localize("wrong_pin"),
                                            localize("ok"))
                                    .setDelegate(new PopupFactory.PopupDelegate() {
                                                     @Override
                                                     public void onOK(PopupFactory.PopupView popup) {
                                                         performProfileLogin(selectedProfile);
                                                     }

                                                     @Override
                                                     public void onCancel(PopupFactory.PopupView popup) {
                                                     }
                                                 }
                                    )
                                    .animateIn()
                    );
            return;
        }

        // The switch uses the manager's model for the id; if the manager has none, nothing happens
        // and no popup is shown.
        final ProfileModel profileModel = BackendProxy.getInstance().mProfilesManager.getProfileWithId(JSONHelper.getString(selectedProfile, "id"));

        if (profileModel != null) {
            // The loader is hidden at the start of the callback whatever the result, and hidden
            // once more after the UI updates on success.
            NotificationCenter.postNotification("SHOW_LOADER");

            BackendProxy.getInstance().mProfileLoginManager.switchProfile(profileModel, password, isAdminLogin, new OnJsonResult() {
                @Override
                public void onResult(final JSONObject result) {

                    NotificationCenter.postNotification("HIDE_LOADER");

                    if (result != null) {
                        int switchProfileStatus = JSONHelper.getInt(result, "retcode");

                        // A retcode of 0 counts as success; any other code, or a null result,
                        // shows the failed_to_login popup.
                        if (switchProfileStatus == 0) {
                            trackSwitchProfile();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    String loginPinValue = "1";

                                    if(rememberProfile){
                                        loginPinValue = "0";
                                    }

                                    // The flag is rewritten and sent to the backend only when
                                    // rememberProfile differs from the negation of
                                    // shouldAskForLoginPinCode. Example: remember true with a
                                    // profile that asks gives true != false, so "0" is stored and
                                    // sent. Remember false with a profile that asks gives false !=
                                    // false, so nothing is sent. The edit's result is ignored.
                                    if(rememberProfile != ! profileModel.shouldAskForLoginPinCode()){
                                        profileModel.setLoginPin(loginPinValue);
                                        BackendProxy.getInstance().mProfilesManager.editLoginPin(profileModel, new OnJsonResult() {
                                            @Override
                                            public void onResult(JSONObject result) {

                                            }
                                        });
                                    }

                                    Model.getInstance().refreshMenuData();

                                    // The id of the last non-admin profile is persisted, while an
                                    // admin login clears it to null.
                                    if (BackendProxy.getInstance().mProfilesManager.getProfileWithId(profileModel.getId()).isAdmin()) {
                                        LocalStorage.setString("lastLoggedIDProfile", null);
                                    } else {
                                        LocalStorage.setString("lastLoggedIDProfile", profileModel.getId());
                                    }
                                    // Observers refresh the drawer and open the home universe.
                                    NotificationCenter.postNotification("UPDATE_DRAWER");
                                    NotificationCenter.postNotification("OPEN_UNIVERSE", "home");
                                    NotificationCenter.postNotification("HIDE_LOADER");
                                }
                            });

                        } else {
                            openPopupError("failed_to_login");
                        }
                    } else {
                        openPopupError("failed_to_login");
                    }
                }
            });
        }
    }

    /**
     * Sends a profile-login analytics event whose name depends on whether BackendProxy's
     * currentProfile, as it stands when this runs, is a kid profile. With no current profile,
     * nothing is sent.
     */
    private void trackSwitchProfile() {

        ProfileModel currentProfile = BackendProxy.getInstance().currentProfile;

        JSONObject eventJson = new JSONObject();

        if(currentProfile != null) {

            if (currentProfile.isKidProfile()) {
                JSONHelper.put(eventJson, "name", "KIDS_PROFILE_LOGIN");
            } else {
                JSONHelper.put(eventJson, "name", "PROFILE_LOGIN");
            }

            Applytics.getInstance().track(eventJson);
        }
    }


    /**
     * Binds each mDataSource entry to a ProfilesViewCell row, plus one trailing add-profile row at
     * index length().
     */
    private class ProfilesAdapter extends RecyclerView.Adapter<ProfilesAdapter.CellViewHolder> {

        JSONArray mDataSource;

        class CellViewHolder extends RecyclerView.ViewHolder{
            ProfilesViewCell cell;

            CellViewHolder(View itemView) {
                super(itemView);
                cell = (ProfilesViewCell) itemView;
            }
        }

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CellViewHolder(new ProfilesViewCell(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {

            // Example: with 3 profiles, positions 0 to 2 get their JSON and position 3 becomes the
            // add cell with null data, which onItemClick relies on to tell it apart.
            if(position < mDataSource.length()){
                JSONObject data = mDataSource.optJSONObject(position);
                holder.cell.setData(data);
            } else if (position == mDataSource.length()){
                holder.cell.setData(null);
                holder.cell.setAddProfileCell();
            }
        }

        @Override
        public int getItemCount() {
            if(mDataSource != null){

                // The +1 is the add-profile row; with no data source yet there are no rows, not
                // even the add row.
                return mDataSource.length() + 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so a holder is only reused
            // for the same position.
            return position;
        }
    }
}
