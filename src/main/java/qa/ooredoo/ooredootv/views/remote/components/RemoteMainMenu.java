/*
 * Builds an on-screen remote control that stacks a volume and power bar, an upper bar, a circular
 * direction pad, a lower bar and a player bar top to bottom, and sends each button tap to one
 * RemoteKeyPressDelegate as a key string. init creates the children and wires their listeners.
 * layoutViews turns dp sizes into pixel sizes and top margins; it runs whenever layout params are
 * set, and again from checkForVolumeBar when the volume bar is attached or detached to match the
 * backend user type. The number button opens a RemoteNumBoard popup whose taps come back through
 * onNumClick. The inner circular menu sends its taps through the same outer delegate field.
 */
package qa.ooredoo.ooredootv.views.remote.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.defines.D;

public class RemoteMainMenu extends UIComponent implements RemoteNumBoard.NumPadDelegate {

    /**
     * Sizes in dp, converted on each layoutViews call; being static and mutable, a change affects
     * every instance at its next layout.
     */
    public static int BUTTON_SIZE = 50;
    public static int VOLUME_SIZE = 50;
    
    protected FrameLayout mContainer;
    protected RemoteVolumeBar mVolumeBar;
    protected RemoteCircularMenu mCircleMenu;
    protected RemotePlayerBarControl mPlayerBar;
    protected MiddleBottomBar mCircleBottomBar;
    protected MiddleUpperBar mCircleUpperBar;

    public interface RemoteKeyPressDelegate {
        void onPress(String key, UIComponent sender);
    }

    /**
     * Each listener reads this field at tap time, so taps are dropped while it is null and a
     * delegate set after init still receives them.
     */
    public RemoteKeyPressDelegate mRemoteDelegate;

    public RemoteMainMenu(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mVolumeBar = new RemoteVolumeBar(context);
        mCircleUpperBar = new MiddleUpperBar(context);
        mCircleMenu = new RemoteCircularMenu(context);
        mCircleBottomBar = new MiddleBottomBar(context);
        mPlayerBar = new RemotePlayerBarControl(context);

        // The volume bar is always created and its listeners always wired, even when it is not
        // attached, so checkForVolumeBar can attach it later without rebuilding anything.
        if(!BackendProxy.getInstance().isSagemUser()) {
            addView(mVolumeBar);
        }
        
        addView(mCircleUpperBar);
        addView(mCircleMenu);
        addView(mCircleBottomBar);
        addView(mPlayerBar);

        mVolumeBar.mVolumeMute.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.MUTE_KEY, sender);
                }
            }
        });
        mVolumeBar.mVolumeUp.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.VOLUME_UP_KEY, sender);
                }
            }
        });
        mVolumeBar.mVolumeDown.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.VOLUME_DOWN_KEY, sender);
                }
            }
        });
        mVolumeBar.mPowerButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.POWER_KEY, sender);
                }
            }
        });
        mCircleUpperBar.mHomeButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.HOME_KEY, sender);
                }
            }
        });
        mCircleUpperBar.mMenuButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.MENU_KEY, sender);
                }
            }
        });
        mCircleBottomBar.mBackButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.BACK_KEY, sender);
                }
            }
        });
        // Unlike the other buttons, this one sends no key; it opens the numeric keypad popup.
        mCircleBottomBar.mNumButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                openNumPad();
            }
        });

        // Forward and rewind send RIGHT_KEY and LEFT_KEY, the same keys as the circular menu's
        // next and previous buttons; only the fast variants use FFWD_KEY and FBWD_KEY.
        mPlayerBar.mForwardButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.RIGHT_KEY, sender);
                }
            }
        });
        mPlayerBar.mFastForwardButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.FFWD_KEY, sender);
                }
            }
        });
        mPlayerBar.mPlayPauseButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.PAUSEPLAY_KEY, sender);
                }
            }
        });
        mPlayerBar.mRewindButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.LEFT_KEY, sender);
                }
            }
        });
        mPlayerBar.mFastRewindButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mRemoteDelegate != null) {
                    mRemoteDelegate.onPress(D.remoteKeys.FBWD_KEY, sender);
                }
            }
        });
    }

    public void setDelegate(RemoteKeyPressDelegate delegate) {
        mRemoteDelegate = delegate;
    }

    /**
     * Matches the volume bar's attachment to the current user type. It returns true only when it
     * attached or detached the bar and relaid out, and false when the bar was already in the right
     * state or is null. Example: for a Sagem user with the bar attached, it removes the bar,
     * relays out and returns true; a second call then returns false.
     */
    public boolean checkForVolumeBar() {
        if(mVolumeBar != null) {
            if(BackendProxy.getInstance().isSagemUser()) {
                if(mVolumeBar.getParent() != null) {
                    mVolumeBar.removeFromParent();
                    layoutViews();
                    return true;
                }
            } else {
                if(mVolumeBar.getParent() == null) {
                    addView(mVolumeBar);
                    layoutViews();
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Any new params relayout the children, but layoutViews takes its sizes from the screen and
     * tablet check, not from these params.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        layoutViews();
    }

    /**
     * Positions the children in this FrameLayout by top margin alone, adding up each row's bottom
     * edge to get the next row's top. It reads mVolumeBar, so it must not run before init has
     * created it.
     */
    protected void layoutViews() {
        int BUTTON_SIZE_P = dpToPx(BUTTON_SIZE);
        int VOLUME_SIZE_P = dpToPx(VOLUME_SIZE);
        int PLAYER_BAR_HEIGHT_P = dpToPx(60);
        int SIDE_PADDING_P = dpToPx(15);

        int BUTTONS = mVolumeBar.getButtonNumbers();
        // Volume bar width is n buttons plus n-1 gaps; with 4 buttons, 50dp each and 15dp padding,
        // that is 4*50 + 3*15 = 245dp in pixels.
        int BUTTON_W_P = (BUTTON_SIZE_P * BUTTONS + (BUTTONS - 1) * SIDE_PADDING_P);
        FrameLayout.LayoutParams volParams = new FrameLayout.LayoutParams(BUTTON_W_P, VOLUME_SIZE_P);
        volParams.gravity = Gravity.CENTER_HORIZONTAL;
        mVolumeBar.setLayoutParams(volParams);

        int TOTAL_W_Width;
        int CIRCLE;
        // A tablet uses a fixed 320dp column, giving a 290dp circle. A phone fills the width, and
        // the circle is the screen width minus padding and one button on each side; a 360dp screen
        // gives 360 - 2*(15+50) = 230dp.
        if(isTablet()) {
            TOTAL_W_Width = dpToPx(320);
            CIRCLE = TOTAL_W_Width - 2 * SIDE_PADDING_P;
            // Sets a static field shared by every RemotePlayerBarControl before the player bar
            // gets its params below. On a tablet this is (290 - 260) / 4, about 7dp, kept as
            // integer pixels.
            RemotePlayerBarControl.PADDING = (CIRCLE - dpToPx(260)) / 4;
        } else {
            int screenWidth = getScreenWidth();
            RemotePlayerBarControl.PADDING = (screenWidth - 2 * SIDE_PADDING_P - dpToPx(260)) / 4;
            TOTAL_W_Width = FrameLayout.LayoutParams.MATCH_PARENT;
            CIRCLE = screenWidth - (SIDE_PADDING_P + BUTTON_SIZE_P) * 2;
        }

        int TOP_HEIGHT = VOLUME_SIZE_P + CIRCLE + BUTTON_SIZE_P + PLAYER_BAR_HEIGHT_P;
        int BOTTOM_PADDING_P = dpToPx(20);

        // The remaining height is computed but not used by the layout below.
        int TOTAL_REMAIN = 0;
        if(getScreenHeight() - TOP_HEIGHT > 0) {
            TOTAL_REMAIN = (getScreenHeight() - TOP_HEIGHT)/5;
        }

        // With the volume bar attached, rows start just below it with no gaps. Without it, a
        // quarter-button gap (about 12dp for 50dp buttons, integer division in pixels) is used
        // both as the top offset and between each row.
        int SPACE_BETWEEN = 0;
        int startLevel = VOLUME_SIZE_P;
        if(mVolumeBar.getParent() == null) {
            SPACE_BETWEEN = BUTTON_SIZE_P/4;
            startLevel = SPACE_BETWEEN;
        }

        FrameLayout.LayoutParams circleBarLayout = new FrameLayout.LayoutParams(
                TOTAL_W_Width, BUTTON_SIZE_P
        );
        circleBarLayout.setMargins(SIDE_PADDING_P, startLevel, SIDE_PADDING_P, 0);
        mCircleUpperBar.setLayoutParams(circleBarLayout);

        // continueLevel1 is the previous row's bottom edge; continueLevel2 adds the gap to give
        // the next row's top margin.
        int continueLevel1 = startLevel + BUTTON_SIZE_P;
        int continueLevel2 = continueLevel1 + SPACE_BETWEEN;

        FrameLayout.LayoutParams circularMenuLayout = new FrameLayout.LayoutParams(CIRCLE, CIRCLE);
        circularMenuLayout.gravity = Gravity.CENTER_HORIZONTAL;
        circularMenuLayout.setMargins(0, continueLevel2,0,0);
        // WIDTH must be set before setLayoutParams, because the circular menu's override
        // immediately calls layoutSubViews, which sizes the OK button from it.
        mCircleMenu.WIDTH = CIRCLE;
        mCircleMenu.setLayoutParams(circularMenuLayout);
        // A corner radius of half the side turns the square gradient background into a circle.
        mCircleMenu.setBorderRadius(CIRCLE/2);

        continueLevel1 = continueLevel2 + CIRCLE;
        continueLevel2 = continueLevel1 + SPACE_BETWEEN;

        FrameLayout.LayoutParams bottomMenuLayout = new FrameLayout.LayoutParams(
                TOTAL_W_Width, BUTTON_SIZE_P
        );
        bottomMenuLayout.setMargins(SIDE_PADDING_P, continueLevel2,SIDE_PADDING_P,0);
        mCircleBottomBar.setLayoutParams(bottomMenuLayout);

        continueLevel1 = continueLevel2 + BUTTON_SIZE_P;
        continueLevel2 = continueLevel1 + SPACE_BETWEEN;

        FrameLayout.LayoutParams playerbarLayout = new FrameLayout.LayoutParams(
                TOTAL_W_Width, PLAYER_BAR_HEIGHT_P
        );
        playerbarLayout.setMargins(SIDE_PADDING_P, continueLevel2, SIDE_PADDING_P,0);
        mPlayerBar.setLayoutParams(playerbarLayout);
    }

    /**
     * Builds a fresh 320dp-high, full-width keypad pinned to the bottom on each call and passes it
     * to the shared PopupContainer. This view becomes its delegate, so digit taps return through
     * onNumClick.
     */
    public void openNumPad() {
        int NUM_BOARD_HEIGHT = 320;

        RemoteNumBoard numBoard = new RemoteNumBoard(this.getContext());
        FrameLayout.LayoutParams numBoardParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(NUM_BOARD_HEIGHT));
        numBoardParams.gravity = Gravity.BOTTOM;
        numBoard.setLayoutParams(numBoardParams);

        numBoard.setBackgroundColor(D.colors.RC_BG);
        numBoard.mDelegate = this;

        PopupContainer.getInstance().addPopup(numBoard);
    }

    /**
     * The position argument is ignored. The key comes from the sender's JSON "id", which
     * RemoteNumBoard sets to a remoteKeys constant; org.json's optString yields an empty string if
     * it is absent, and that is still forwarded.
     */
    @Override
    public void onNumClick(UIComponent sender, int position) {
        JSONObject json = sender.getData();
        if(json != null && mRemoteDelegate != null) {
            String keyNo = json.optString("id");
            mRemoteDelegate.onPress(keyNo, sender);
        }
    }

    /**
     * This is a non-static inner class so its listeners can read the outer mRemoteDelegate; it is
     * a direction pad with OK in the centre.
     */
    public class RemoteCircularMenu extends UIComponent {

        /**
         * Diameter in pixels, assigned by the outer layoutViews; layoutSubViews reads it to size
         * the OK button.
         */
        public int WIDTH;

        protected MenuImageButton mUpButton;
        protected MenuImageButton mDownButton;
        protected MenuImageButton mPrevButton;
        protected MenuImageButton mNextButton;
        protected MenuImageButton mOkButton;

        protected GradientDrawable mGradient;
        protected ImageView mBackground;

        public RemoteCircularMenu(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mUpButton = new MenuImageButton(context);
            mDownButton = new MenuImageButton(context);
            mPrevButton = new MenuImageButton(context);
            mNextButton = new MenuImageButton(context);
            mOkButton = new MenuImageButton(context);

            mBackground = new ImageView(context);
            mGradient = new GradientDrawable();
            mGradient.setColor(D.colors.RC_CIRCLE_BG);
            mBackground.setImageDrawable(mGradient);
            // The background is added before the buttons so it is drawn beneath them, since a
            // FrameLayout draws children in the order they were added.
            addView(mBackground);

            addView(mUpButton);
            addView(mOkButton);
            addView(mPrevButton);
            addView(mNextButton);
            addView(mDownButton);

            setImages();

            mUpButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent sender) {
                    if(mRemoteDelegate != null) {
                        mRemoteDelegate.onPress(D.remoteKeys.UP_KEY, sender);
                    }
                }
            });
            mDownButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent sender) {
                    if(mRemoteDelegate != null) {
                        mRemoteDelegate.onPress(D.remoteKeys.DOWN_KEY, sender);
                    }
                }
            });
            mPrevButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent sender) {
                    if(mRemoteDelegate != null) {
                        mRemoteDelegate.onPress(D.remoteKeys.LEFT_KEY, sender);
                    }
                }
            });
            mNextButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent sender) {
                    if(mRemoteDelegate != null) {
                        mRemoteDelegate.onPress(D.remoteKeys.RIGHT_KEY, sender);
                    }
                }
            });
            mOkButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent sender) {
                    if(mRemoteDelegate != null) {
                        mRemoteDelegate.onPress(D.remoteKeys.OK_KEY, sender);
                    }
                }
            });
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            super.setLayoutParams(params);

            layoutSubViews();
        }

        protected void setBorderRadius(int borderRadius) {
            mGradient.setCornerRadius(borderRadius);
        }

        /**
         * Arrow icons are 25dp with a 25dp corner radius, and touch highlighting is turned off on
         * all five buttons. The OK button shows a localized title at 24 font size instead of an
         * image.
         */
        protected void setImages() {
            int icon = 25;
            int ok_font_size = 24;
            int border = 25;

            int BUTTON_SIZE_P = dpToPx(icon);
            int BUTTON_R_P = dpToPx(border);

            mUpButton.setStates(R.drawable.rc_up, Color.TRANSPARENT);
            mUpButton.setBorderRadius(BUTTON_R_P);
            mUpButton.mShouldDisplayTouch = false;
            mUpButton.getIcon().setColorFilter(Color.TRANSPARENT);
            mUpButton.setImageSize(BUTTON_SIZE_P, BUTTON_SIZE_P, Gravity.CENTER);


            mPrevButton.setStates(R.drawable.rc_left, Color.TRANSPARENT);
            mPrevButton.setBorderRadius(BUTTON_R_P);
            mPrevButton.mShouldDisplayTouch = false;
            mPrevButton.setImageSize(BUTTON_SIZE_P, BUTTON_SIZE_P, Gravity.CENTER);

            mNextButton.setStates(R.drawable.rc_right, Color.TRANSPARENT);
            mNextButton.setBorderRadius(BUTTON_R_P);
            mNextButton.mShouldDisplayTouch = false;
            mNextButton.setImageSize(BUTTON_SIZE_P, BUTTON_SIZE_P, Gravity.CENTER);

            mDownButton.setStates(R.drawable.rc_down, Color.TRANSPARENT);
            mDownButton.setBorderRadius(BUTTON_R_P);
            mDownButton.mShouldDisplayTouch = false;
            mDownButton.getIcon().setColorFilter(Color.TRANSPARENT);
            mDownButton.setImageSize(BUTTON_SIZE_P, BUTTON_SIZE_P, Gravity.CENTER);

            mOkButton.mFontSize = ok_font_size;
            mOkButton.setTitleLabel(localize("ok"), dpToPx(40));
            mOkButton.mShouldDisplayTouch = false;

        }

        /**
         * The four 70dp arrow buttons sit at the edges of the circle by gravity, and the OK button
         * takes the square left between them, WIDTH - 2*70dp. For example, a 230dp circle gives a
         * 90dp OK button.
         */
        protected void layoutSubViews() {
            int BTN_W = dpToPx(70);
            int BTN_H = BTN_W;
            int OK_SIZE = WIDTH - BTN_W * 2;

            FrameLayout.LayoutParams okLP = new FrameLayout.LayoutParams(OK_SIZE, OK_SIZE);
            okLP.gravity = Gravity.CENTER;
            mOkButton.setLayoutParams(okLP);
            mOkButton.setBorderViewSize(OK_SIZE, OK_SIZE, Color.BLACK, 0);

            FrameLayout.LayoutParams upBtnLP = new FrameLayout.LayoutParams(BTN_W, BTN_H);
            upBtnLP.gravity = Gravity.CENTER_HORIZONTAL;
            mUpButton.setLayoutParams(upBtnLP);

            FrameLayout.LayoutParams prevBtnLP = new FrameLayout.LayoutParams(BTN_W, BTN_H);
            prevBtnLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mPrevButton.setLayoutParams(prevBtnLP);

            FrameLayout.LayoutParams nextBtnLP = new FrameLayout.LayoutParams(BTN_W, BTN_H);
            nextBtnLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            mNextButton.setLayoutParams(nextBtnLP);

            FrameLayout.LayoutParams downButtonLP = new FrameLayout.LayoutParams(BTN_W, BTN_H);
            downButtonLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mDownButton.setLayoutParams(downButtonLP);
        }
    }
}
