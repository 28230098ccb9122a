/*
 * A horizontal bar: a gray background with a red child view whose width is the progress fraction
 * of the bar's width. setProgress stores the value and registers a one-shot pre-draw listener that
 * resizes the child, and onDraw resizes it again on each draw.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.defines.DOld;

public class REDProgressBar extends UIComponent {
    private View foreground;
    private float progress;

    public REDProgressBar(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        foreground = new View(mContext);
        foreground.setBackgroundColor(DOld.colors.RED_COLOR);
        setBackgroundColor(0xEEA3A3A3);
        addView(foreground);
    }

    public void setProgress(float progress){
        this.progress = progress;
        final ViewTreeObserver vto = this.getViewTreeObserver();
        Listener lnr = new Listener();
        vto.addOnPreDrawListener(lnr);
    }

    private void updateProgress(){
        int width = getWidth();
        getHeight();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)foreground.getLayoutParams();
        if(lp == null){
            lp = new FrameLayout.LayoutParams(0,0);
        }
        // Progress is a fraction of the width: a 300px bar at 0.25 gets a 75px foreground.
        int newWidth = (int)(width * progress);
        // Layout params change only when the width differs, since setting them requests a new
        // layout pass.
        if(lp.width != newWidth){
            lp.width = newWidth;
            foreground.setLayoutParams(lp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateProgress();
    }

    public float getProgress(){
        return progress;
    }

    public void setForegroundColor(int color){
        foreground.setBackgroundColor(color);
    }

    public void setSkin(int bg,int fg){
        setBackgroundColor(bg);
        setForegroundColor(fg);
    }

    private class Listener implements ViewTreeObserver.OnPreDrawListener{
        @Override
        public boolean onPreDraw() {
            // Removes itself first so it runs once per setProgress call; returning true lets the
            // frame go on to draw.
            REDProgressBar.this.getViewTreeObserver().removeOnPreDrawListener(this);
            updateProgress();
            return true;
        }
    }
}
