/*
 * Overlay of a full-size background fill with a centered icon. show() displays the subscribe icon,
 * showLock() the lock icon, and hiding comes from UIComponent. Both methods set the image every
 * time because one ImageView serves both states, so the icon must be reset when a cell switches
 * between them.
 */
package qa.ooredoo.ooredootv.components.livetv;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;

public class SubscriptionComponent extends UIComponent
{

	protected FrameLayout mBackground;

	protected ImageView mSubscribeImage;

	public SubscriptionComponent(@NonNull Context context)
	{
		super(context);
	}

	@Override
	protected void init(Context context)
	{
		super.init(context);

		mBackground = new FrameLayout(context);
		mBackground.setBackgroundColor(D.colors.CONTENT_DETAILS_HEADER);
		addView(mBackground);

		mSubscribeImage = new ImageView(context);
		// The subscribe icon is the initial image, before any show() or showLock() call.
		mSubscribeImage.setImageResource(R.drawable.subscribe_guide);
		addView(mSubscribeImage);

		FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mBackground.setLayoutParams(backgroundParams);

		FrameLayout.LayoutParams subscribeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The icon keeps its natural size and is centered over the background.
		subscribeParams.gravity = Gravity.CENTER;
		mSubscribeImage.setLayoutParams(subscribeParams);
	}

	@Override
	public void show()
	{
		super.show();
		mSubscribeImage.setImageResource(R.drawable.subscribe_guide);
	}

	public void showLock()
	{
		// Calls the base show() directly, so the overridden show() does not first set the
		// subscribe icon.
		super.show();
		mSubscribeImage.setImageResource(R.drawable.cell_lock);
	}
}
