package qa.ooredoo.ooredootv.components.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import qa.ooredoo.ooredootv.components.popup.PopupFactory;

/**
 * View that fills a triangle pointing in the direction of mType, spanning its full width and
 * height.
 */
public class TriangleShape extends View {

    public Path mPath;
    public PopupFactory.PopOverView.PathType mType = PopupFactory.PopOverView.PathType.UNKNOWN;

    //constructors starts from here...
    public TriangleShape(Context context) {
        super(context);

        //no need to do anything more in edit mode so stop here...
        if (this.isInEditMode()) {
            return;
        }

    }

    public TriangleShape(Context context, AttributeSet attrs) {
        super(context, attrs);

        //no need to do anything more in edit mode so stop here...
        if (this.isInEditMode()) {
            return;
        }

    }

    public TriangleShape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //no need to do anything more in edit mode so stop here...
        if (this.isInEditMode()) {
            return;
        }

    }
    //constructors ends here...

    private int colorCode = Color.WHITE;

    // getter for colour code...
    public int getColorCode() {
        return colorCode;
    }

    // setter for colour code...
    public void setColorCode(int colorCode) {

        //color used to fill the drawn triangle
        this.colorCode = colorCode;
    }

    // draw the triangle for the current type
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = this.getWidth();
        int h = this.getHeight();

        // Only UP, BOTTOM, RIGHT and LEFT build a path; any other type, including the default
        // UNKNOWN, draws whatever path was built last, or nothing if none was built yet.
        switch (mType) {
            case UP:
                // Half sizes are passed and doubled back inside, so a 100x60 view gives x=50,
                // y=30: apex (50,0), base (0,60) to (100,60). Integer division drops one pixel on
                // odd sizes.
                mPath = getUpTriangle(w / 2, h / 2);
                break;
            case BOTTOM:
                mPath = getInvertedTriangle(w / 2, h / 2);
                break;
            case RIGHT:
                mPath = getRightTriangle(w / 2, h / 2);
                break;
            case LEFT:
                mPath = getLeftTriangle(w / 2, h / 2);
                break;
        }

        // The colour is read on every draw, so setColorCode shows on the next redraw; the setter
        // itself does not request one.
        Paint p = new Paint();
        p.setColor(colorCode);
        p.setAntiAlias(true);

        if (mPath != null) {
            canvas.drawPath(mPath, p);
        }

    }

    //create an inverted triangle based on the give points
    public Path getInvertedTriangle(int x, int y) {
        Path path = new Path();
        // Base along the top edge, apex at the middle of the bottom edge.
        path.moveTo(0, 0);
        path.lineTo(x, y * 2);
        path.lineTo(x * 2, 0);
        path.lineTo(0, 0);
        return path;

    }

    //construct upper pointing triangle based on give points
    public Path getUpTriangle(int x, int y) {
        Path path = new Path();
        path.moveTo(0, y * 2);
        path.lineTo(x, 0);
        path.lineTo(x * 2, y * 2);
        path.lineTo(0, y * 2);
        return path;
    }

    //construct right pointing triangle based on give points
    public Path getRightTriangle(int x, int y) {
        Path path = new Path();
        // Base along the left edge, apex at the middle of the right edge.
        path.moveTo(0, 0);
        path.lineTo(x * 2, y);
        path.lineTo(0, 2 * y);
        path.lineTo(0, 0);
        return path;
    }

    //construct left pointing triangle based on give points
    public Path getLeftTriangle(int x, int y) {
        Path path = new Path();
        // Base along the right edge, apex at the middle of the left edge.
        path.moveTo(x * 2, 0);
        path.lineTo(0, y);
        path.lineTo(x * 2, 2 * y);
        path.lineTo(x * 2, 0);
        return path;
    }

}
