/*
 * Builds a numeric keypad with digits 1 to 9 in a three-by-three grid and 0 centred beneath,
 * inside a wrap-content container centred in the board. Each button stores its remote key constant
 * under "id" in its JSON data. Each tap calls mDelegate.onNumClick with the tapped button and a
 * position, and the JSON data lets the receiver read the key from the sender rather than the
 * position.
 */
package qa.ooredoo.ooredootv.views.remote.components;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.FontManager;

public class RemoteNumBoard extends UIComponent{

    public static int KEY_WIDTH = 55;
    public static int KEY_HEIGHT = 55;

    public interface NumPadDelegate {
        void onNumClick(UIComponent sender, int position);
    }

    public NumPadDelegate mDelegate;

    protected FrameLayout mContainer;

    public RemoteNumBoard(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mContainer = new FrameLayout(context);

        int BUTTON_SIZE_P = dpToPx(KEY_WIDTH);
        int BUTTON_HEIGHT = dpToPx(KEY_HEIGHT);
        int BUTTON_W_P = BUTTON_SIZE_P;
        int PADDING = 15;
        int PADDING_P = dpToPx(PADDING);
        int LEFT_PADDING = 0;

        int TEXT_SIZE_P = dpToPx(30);

        String [] remoteKeyId = new String[]{
                D.remoteKeys.ONE_KEY,
                D.remoteKeys.TWO_KEY,
                D.remoteKeys.THREE_KEY,
                D.remoteKeys.FOUR_KEY,
                D.remoteKeys.FIVE_KEY,
                D.remoteKeys.SIX_KEY,
                D.remoteKeys.SEVEN_KEY,
                D.remoteKeys.EIGHT_KEY,
                D.remoteKeys.NINE_KEY
        };

        // Index i shows digit i + 1 and carries key remoteKeyId[i].
        for (int i = 0; i < 9; i++) {
            MenuImageButton vdButton = new MenuImageButton(context);

            FrameLayout.LayoutParams vdLP = new FrameLayout.LayoutParams(BUTTON_W_P, BUTTON_W_P);
            vdButton.setTitleLabel(String.valueOf(i + 1), TEXT_SIZE_P);
            vdButton.getLabel().applyFont(FontManager.OOREDOO_HEAVY, 16, Color.WHITE);
            JSONObject data = new JSONObject();
            JSONHelper.put(data, "id", remoteKeyId[i]);
            vdButton.setData(data);
            // Each row resets the left margin, then each column adds two button widths, so the
            // columns sit at 0, 2w and 4w with a one-button gap. For i = 5 that is 4 * 55dp.
            if (((i % 3) == 0)) {
                LEFT_PADDING = 0;
            } else {
                LEFT_PADDING += BUTTON_SIZE_P * 2;
            }
            // The row is i / 3, and each row is 55dp plus 15dp padding lower than the last; i = 5
            // is in row 1, so its top is 70dp.
            int TOP_PADDING = i / 3 * (BUTTON_HEIGHT + PADDING_P);

            vdLP.setMargins(LEFT_PADDING, TOP_PADDING, 0, 0);
            vdButton.setLayoutParams(vdLP);
            vdButton.mShouldDisplayTouch = true;

            vdButton.setBorderRadius(BUTTON_W_P/2);

            // This final copy lets the listener capture the index. Digit 1 reports position 0, the
            // same as the zero key, so only the "id" data tells them apart.
            final int position = i;

            vdButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent sender) {
                    if(mDelegate != null) {
                        mDelegate.onNumClick(sender, position);
                    }
                }
            });
            vdButton.getLabel().applyFont(FontManager.OOREDOO_HEAVY, 22, Color.WHITE);
            mContainer.addView(vdButton);
            setOnClickListener(null);
        }

        MenuImageButton vdButton = new MenuImageButton(context);

        FrameLayout.LayoutParams vdLP = new FrameLayout.LayoutParams(BUTTON_W_P, BUTTON_W_P);
        // The zero key goes in a fourth row at 3 * (55 + 15)dp. Because the grid is five button
        // widths wide, horizontal centring puts it at 2w, under the middle column.
        int TOP_PADDING = 3 * (BUTTON_HEIGHT + PADDING_P);
        vdLP.setMargins(0, TOP_PADDING, 0, 0);
        vdLP.gravity = Gravity.CENTER_HORIZONTAL;
        vdButton.setLayoutParams(vdLP);
        vdButton.mShouldDisplayTouch = true;
        vdButton.setBorderRadius(BUTTON_W_P/2);
        vdButton.setTitleLabel(String.valueOf(0), TEXT_SIZE_P);
        vdButton.getLabel().applyFont(FontManager.OOREDOO_HEAVY, 22, Color.WHITE);
        JSONObject data = new JSONObject();
        JSONHelper.put(data, "id", D.remoteKeys.ZERO_KEY);
        vdButton.setData(data);
        vdButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                if(mDelegate != null) {
                    mDelegate.onNumClick(sender, 0);
                }
            }
        });
        mContainer.addView(vdButton);

        // The wrap-content container is sized by the grid, and centring it centres the whole
        // keypad within the board.
        FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerLP.gravity = Gravity.CENTER;
        mContainer.setLayoutParams(containerLP);
        addView(mContainer);
    }
}
