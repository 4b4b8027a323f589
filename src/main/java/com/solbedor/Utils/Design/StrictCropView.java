/*
 * Image view that overlays a draggable four-point crop outline on a document image, with a handle
 * at each corner and at each edge midpoint, and a circular magnifier while a corner is dragged.
 * Setters only set needsUpdate; the next onDraw calls initLayout, which derives cropRect (the
 * image's displayed area) from the image matrix, builds the mappers and places the contour. The
 * live contour is kept in view coordinates, while customContour, getContour and the saved state
 * use image pixels via ImageMapper. Touch moves pick a handle by distance and move it or its edge,
 * clamped to cropRect; release reorders the corners.
 */
package com.solbedor.Utils.Design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.solbedor.R;
import com.solbedor.Scenes.Crop.CropView;
import com.solbedor.Scenes.DocumentDetector.Utils.QuadGeometry;

import org.opencv.core.Point;

public class StrictCropView extends AppCompatImageView {

    // General parameters
    double dragThreshold;
    /**
     * Set by initLayout from the image matrix translation; handles are clamped to it, and both
     * mappers take their origin and scale from it.
     */
    private Rect cropRect;
    float handleRadius;
    /**
     * Once set, onDraw stops calling initLayout and onMeasure reports no further errors.
     */
    boolean outOfMemory;

    /**
     * Consumed in onDraw, which rebuilds the layout before drawing; true initially so the first
     * draw always lays out.
     */
    boolean needsUpdate = true;
    private boolean midpointDrag;

    /**
     * Maps between view coordinates and full image pixels, used for the public and saved contour.
     */
    ImageMapper imageMapper;
    /**
     * Maps view coordinates into the displayed bitmap's pixels for magnifier sampling; equals
     * imageMapper when no preview size was set.
     */
    ImageMapper previewMapper;

    Point[] defaultContour;
    /**
     * Held in image pixels, not view coordinates; initLayout converts it into contour.
     */
    Point[] customContour;
    /**
     * Starts as top-left, top-right, bottom-right, bottom-left when taken from defaultContour.
     */
    Point[] contour;
    /**
     * Entry i is the middle of the edge from contour[i] to contour[(i + 1) % 4].
     */
    Point[] midPoints = new Point[4];
    /**
     * Holds the very object stored in contour or midPoints, because the drag methods find it by
     * reference equality.
     */
    Point selectedPoint;
    private CropView listener;

    // Size of the image loaded into the view
    private int imageWidth;
    private int imageHeight;

    int cornerSize;
    int magnifierOffset;
    Rect bottomLeftRect;
    Rect bottomRightRect;
    Rect topRightRect;

    // Drawing elements
    Paint handlePaint;
    Paint borderPaint;
    Paint contourPaint;
    Paint maskPaint;
    PorterDuffXfermode xfermode;
    float strokeWidth;
    Bitmap magnifierBitmap;
    Canvas magnifierCanvas;

    Rect magnifierSrc, magnifierDst;
    private Path contourPath;

    // Size of the preview bitmap shown in the view
    private int previewWidth;
    private int previewHeight;

    // Constructors
    public StrictCropView(Context context) {
        super(context);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        initPaints();
    }

    public StrictCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        initPaints();
    }

    public StrictCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        initPaints();
    }

    // Public methods
    public Point[] getContour() {
        // Needs a completed initLayout, since imageMapper is only created there.
        return imageMapper.toImage(contour);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        needsUpdate = true;
    }

    public void setImageSize(int width, int height){
        imageWidth = width;
        imageHeight = height;
        needsUpdate = true;
    }

    public void setICropViewListener(CropView listener){
        this.listener = listener;
    }

    public void clearCustomContour(){
        customContour = null;
        needsUpdate = true;
        invalidate();
    }

    /**
     * Points are in image pixels and need four entries in contour order; they take effect on the
     * next draw.
     */
    public void setCustomContour(Point[] points) {
        customContour = points;
        needsUpdate = true;
        invalidate();
    }

    // View state methods
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Without a laid-out contour nothing extra is saved.
        if (contour == null) {
            return superState;
        }
        // Saving in image pixels lets the restored contour fit a view of a different size; it
        // comes back as customContour and is mapped again by initLayout.
        return new SavedState(superState, imageMapper.toImage(contour));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            customContour = savedState.getPoints();
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    // Setting document image methods
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        needsUpdate = true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        needsUpdate = true;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        needsUpdate = true;
    }

    @Override
    public void setImageURI(Uri uri) {
        try {
            super.setImageURI(uri);
        }
        catch (OutOfMemoryError e){
            // The flag keeps onDraw from running initLayout, and a new error is still thrown to
            // the caller.
            outOfMemory = true;
            throw new OutOfMemoryError();
        }
        needsUpdate = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout is deferred to drawing so that measured size and image matrix are final when
        // cropRect is read.
        if (needsUpdate && !outOfMemory){
            initLayout();
            needsUpdate = false;
        }
        if (contour == null) {
            return;
        }
        canvas.drawPath(contourPath, contourPaint);
        for (int i = 0; i < contour.length; i++) {
            canvas.drawCircle((float) contour[i].x, (float) contour[i].y, handleRadius, handlePaint);
            canvas.drawCircle((float) midPoints[i].x, (float) midPoints[i].y, handleRadius, handlePaint);
        }
        // The magnifier shows only for corner drags, and only when the drawable is a
        // BitmapDrawable.
        if (selectedPoint != null && !midpointDrag) {
            if (getDrawable() instanceof  BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
                Rect destRect = getDestRect();

                // The mask circle must be drawn without a transfer mode; SRC_IN is then set so the
                // following bitmap draw keeps only the pixels inside that circle.
                maskPaint.setXfermode(null);
                magnifierCanvas.drawARGB(0, 0, 0, 0);
                magnifierCanvas.drawCircle(
                        (destRect.width() / 2),
                        (destRect.height() / 2),
                        (destRect.width() / 2),
                        maskPaint);
                maskPaint.setXfermode(xfermode);
                // The source square is 2 * magnifierOffset view pixels wide and is stretched to
                // cornerSize, about a 2x zoom; e.g. width 1000 gives cornerSize 250 and
                // magnifierOffset 62, so 124 pixels are drawn into 250.
                magnifierCanvas.drawBitmap(bitmap, magnifierSrc, magnifierDst, maskPaint);
                canvas.drawBitmap(magnifierBitmap, destRect.left, destRect.top, null);
                // A small dot marks the touch position at the magnifier centre, then a ring
                // outlines the lens.
                canvas.drawCircle(destRect.centerX(), destRect.centerY(), strokeWidth, handlePaint);
                canvas.drawCircle(destRect.centerX(), destRect.centerY(), destRect.width() / 2, borderPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Forces a square view of the smaller side, e.g. 1080x1500 becomes 1080x1080.
			int minDim = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(minDim, minDim);
			if (contour != null && !needsUpdate) {
				// Kept in image pixels so the next initLayout maps the current contour back.
				customContour = imageMapper.toImage(contour);
			}
			// Set even without a contour, because any remeasure can change the image matrix and so
			// cropRect.
			needsUpdate = true;
        } catch (OutOfMemoryError e) {
            // Only the first memory error is reported to the listener and logged.
            if (!outOfMemory) {
            	outOfMemory = true;
            	if (listener != null ) {
                    listener.onOutOfMemory();
                }
                Crashlytics.logException(e);
                e.printStackTrace();
            }
    	}
    }

    @Override

    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN has no case: a handle is first chosen on the first move event.
        float currentX = event.getX();
        float currentY = event.getY();
        Point touch = new Point(currentX, currentY);


        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // A handle is chosen once per gesture, so passing near another handle mid-drag
                // does not switch to it.
                if (selectedPoint == null && contour != null) {
                    selectHandle(touch);
                }
                if (selectedPoint != null) {
                    if (midpointDrag) {
                        dragEdge(touch);
                    }
                    else {
                        dragCorner(touch);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                selectedPoint = null;
                if (contour == null) {
                    break;
                }
                // Reordering the corners changes which edge each midpoint index names, so
                // midpoints and path are rebuilt from the new order.
                contour = QuadGeometry.bestOrder(contour);
                updateMidPoints();
                updatePath();
                invalidate();
                break;
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    // Private methods
    private void initPaints() {
        handlePaint = new Paint();
        handlePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        handlePaint.setStrokeWidth(-1);

        contourPaint = new Paint();
        contourPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        contourPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        borderPaint.setStyle(Paint.Style.STROKE);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFF424242);
    }

    /**
     * Corners take precedence; midpoints are tried only when no corner lies within dragThreshold,
     * and the magnifier source is only computed for corners.
     */
    private void selectHandle(Point point) {
        if (contour != null && (contour.length > 0)) {
            selectedPoint = findNearestHandle(contour, point);
            if (selectedPoint != null) {
                midpointDrag = false;
                updateMagnifier();
            }
        }
        if (selectedPoint == null) {
            selectedPoint = findNearestHandle(midPoints, point);
            midpointDrag = (selectedPoint != null);
        }
    }

    /**
     * Returns the array element itself so later reference comparisons match it, or null when even
     * the nearest is not closer than dragThreshold; handles must be non-empty.
     */
    private Point findNearestHandle(Point[] handles, Point point) {
        int index = 0;
        double minDistance = QuadGeometry.distance(point, handles[0]);
        for (int i = 1; i < handles.length; i++) {
            double distance = QuadGeometry.distance(point, handles[i]);
            if (distance < minDistance) {
                index = i;
                minDistance = distance;
            }
        }
        if (minDistance < dragThreshold) {
            return handles[index];
        }
        return null;
    }

    private void dragEdge(Point point) {
        // Clamping the touch to cropRect keeps the edge from being dragged past the image.
        if (!isInsideCrop(point)) {
            point.x = Math.max(point.x, cropRect.left);
            point.x = Math.min(point.x, cropRect.right);
            point.y = Math.max(point.y, cropRect.top);
            point.y = Math.min(point.y, cropRect.bottom);
        }
        int midPos = -1;
        for (int i = 0; i < midPoints.length; i++) {
            if (midPoints[i] == selectedPoint) {
                midPos = i;
                break;
            }
        }
        if (midPos == -1) {
            return;
        }
        // The touch offset from the current midpoint moves both ends of edge midPos by the same
        // amount, e.g. midpoint (100,50) and touch (100,70) shift both vertices down 20; each
        // vertex is clamped on its own, so an edge at the border can tilt.
        double dx = point.x - selectedPoint.x;
        double dy = point.y - selectedPoint.y;
        moveVertex(contour, midPos, dx, dy);
        moveVertex(contour, (midPos + 1) % 4, dx, dy);

        updateMidPoints();
        // updateMidPoints makes new Point objects, so the selection must point at the new one or
        // the next move would find no match and return.
        selectedPoint = midPoints[midPos];
        updatePath();
        invalidate();
    }

    private void dragCorner(Point point) {
        if (!isInsideCrop(point)) {
            point.x = Math.max(point.x, cropRect.left);
            point.x = Math.min(point.x, cropRect.right);
            point.y = Math.max(point.y, cropRect.top);
            point.y = Math.min(point.y, cropRect.bottom);
        }
        for (int i = 0; i < contour.length; i++) {
            // The touch Point itself replaces the corner, and selectedPoint is set to the same
            // object so the next move finds it again.
            if (contour[i] == selectedPoint) {
                contour[i] = point;
                break;
            }
        }
        selectedPoint = point;
        updateMidPoints();
        updateMagnifier();
        updatePath();
        invalidate();
    }

    private void moveVertex(Point[] vertices, int position, double dx, double dy) {

        // Each coordinate is clamped to cropRect after the offset is added.
        double x = Math.min(Math.max(vertices[position].x + dx, cropRect.left), cropRect.right);
        double y = Math.min(Math.max(vertices[position].y + dy, cropRect.top), cropRect.bottom);
        vertices[position].x = x;
        vertices[position].y = y;
    }

    /**
     * Assumes exactly four contour points and always creates fresh midpoint objects.
     */
    void updateMidPoints() {
        for (int i = 0; i < 4; i++) {
            Point a = contour[i];
            Point b = contour[(i + 1) % 4];
            midPoints[i] = new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
        }
    }

    private void updateMagnifier() {

        // Takes a square of half-width magnifierOffset around the selected corner in view
        // coordinates and converts it to preview bitmap pixels, truncating to whole pixels.
        Point topLeft = new Point(selectedPoint.x - magnifierOffset, selectedPoint.y - magnifierOffset);
        Point bottomRight = new Point(selectedPoint.x + magnifierOffset, selectedPoint.y + magnifierOffset);
        Point[] corners = previewMapper.toImage(new Point[]{topLeft, bottomRight});
        magnifierSrc = new Rect(
                (int) corners[0].x,
                (int) corners[0].y,
                (int) corners[1].x,
                (int) corners[1].y);
    }

    private Rect getDestRect() {
        // Rotation is folded into 1..360, so 0 becomes 360 and -90 becomes 270; 90, 180, 270 and
        // 360 pick the view corner that appears at the top left on screen, and other angles fall
        // back to magnifierDst.
        int orientation = ((int) getRotation()) % 360;
        if (orientation <= 0) {
            orientation += 360;
        }
        Rect dstRect = getMagnifierRect(orientation);
        // When the finger is under that corner, the corner one quarter turn back is used, e.g. 360
        // moves the lens to topRightRect.
        if (dstRect.contains((int) selectedPoint.x, (int) selectedPoint.y)) {
            dstRect = getMagnifierRect(orientation - 90);
        }
        return dstRect;
    }

    private void initLayout() {
        // Only the matrix translation is used, so the image is taken to be centred: the same
        // offset is removed from both sides.
        int[] offset = computeImageOffset(this, false);
        int left = offset[1];
        int up = offset[0];
        int right = getMeasuredWidth() - offset[1];
        int down = getMeasuredHeight() - offset[0];

        cropRect = new Rect(left, up, right, down);
        int diff = Math.min(cropRect.width(), cropRect.height());
        // E.g. a 1000x1000 view with a vertical offset of 125 gives cropRect (0,125,1000,875), a
        // 37.5 pixel inset for the default contour and a dragThreshold of 75.
        double padding = diff * 0.05;
        defaultContour = new Point[]{
                new Point(cropRect.left + padding, cropRect.top + padding),
                new Point(cropRect.right - padding, cropRect.top + padding),
                new Point(cropRect.right - padding, cropRect.bottom - padding),
                new Point(cropRect.left + padding, cropRect.bottom - padding),
        };
        contourPaint.setStrokeWidth(cropRect.width() * 0.01f);
        handleRadius = getWidth() * 0.025f;

        // Init sizes
        initSizes();

        // Both mappers must be built after cropRect is set, since ImageMapper reads it in its
        // constructor.
        imageMapper = new ImageMapper(imageWidth, imageHeight);
        if ((previewHeight == 0) && (previewWidth == 0)) {
            previewMapper = imageMapper;
        }
        else {
            previewMapper = new ImageMapper(previewWidth, previewHeight);
        }
        if (customContour == null) {
            contour = defaultContour;
        }
        else {
            // A custom contour, including one kept across a remeasure or a restored state,
            // replaces the default after being mapped to view coordinates.
            contour = imageMapper.toView(customContour);
        }
        updateMidPoints();
        updatePath();
        dragThreshold = Math.min(cropRect.width(), cropRect.height()) * 0.1;
    }

    /**
     * A new closed path through the four corners in index order, so the drawn outline follows the
     * current ordering.
     */
    private void updatePath() {
        contourPath = new Path();
        contourPath.moveTo((float) contour[0].x, (float) contour[0].y);
        contourPath.lineTo((float) contour[1].x, (float) contour[1].y);
        contourPath.lineTo((float) contour[2].x, (float) contour[2].y);
        contourPath.lineTo((float) contour[3].x, (float) contour[3].y);
        contourPath.lineTo((float) contour[0].x, (float) contour[0].y);
    }

    /**
     * Strict bounds: a point on the border counts as outside and is clamped, which leaves it
     * unchanged.
     */
    private boolean isInsideCrop(Point point) {
        return ((point.x > cropRect.left) &&
                (point.x < cropRect.right) &&
                (point.y > cropRect.top) &&
                (point.y < cropRect.bottom));
    }

    private Rect getMagnifierRect(int rotation) {
        switch (rotation) {
            case 90:
                return bottomLeftRect;
            case 180:
                return bottomRightRect;
            case 270:
            case -90:
                return topRightRect;
            default:
                return magnifierDst;
        }
    }

    // Returns the image translation inside the view as {top, left}, optionally adding padding and margins
    public static int[] computeImageOffset(ImageView imageView, Boolean includeLayoutOffset) {
        int[] result = new int[2];
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        result[0] = (int) values[Matrix.MTRANS_Y];
        result[1] = (int) values[Matrix.MTRANS_X];
        if (includeLayoutOffset) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            int paddingTop = imageView.getPaddingTop();
            int paddingLeft = imageView.getPaddingLeft();
            result[0] += paddingTop + lp.topMargin;
            result[1] += paddingLeft + lp.leftMargin;
        }
        return result;
    }

    private void initSizes() {
        // All sizes follow the view width, e.g. width 1000 gives a stroke of 5, cornerSize 250 and
        // magnifierOffset 62.
        strokeWidth = getWidth() * 0.005f;
        borderPaint.setStrokeWidth(strokeWidth);
        cornerSize = (int) (getWidth() * 0.25);
        magnifierOffset = (int) (cornerSize * 0.25);

        bottomLeftRect = new Rect(0, getHeight() - cornerSize, cornerSize, getHeight());
        bottomRightRect = new Rect(getWidth() - cornerSize, getHeight() - cornerSize, getWidth(), getHeight());
        topRightRect = new Rect(getWidth() - cornerSize, 0, getWidth(), cornerSize);
        magnifierDst = new Rect(0, 0, cornerSize, cornerSize);

        // The magnifier bitmap is allocated again on every layout pass at cornerSize square.
        magnifierBitmap = Bitmap.createBitmap(cornerSize, cornerSize, Bitmap.Config.ARGB_8888);
        magnifierCanvas = new Canvas(magnifierBitmap);
    }

// Inner classes and methods
    protected static class SavedState extends View.BaseSavedState {
        private double x0, y0, x1, y1, x2, y2, x3, y3;

        private SavedState(Parcelable state, Point[] points) {
            super(state);
            x0 = points[0].x;
            y0 = points[0].y;
            x1 = points[1].x;
            y1 = points[1].y;
            x2 = points[2].x;
            y2 = points[2].y;
            x3 = points[3].x;
            y3 = points[3].y;
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Reads the doubles in the same order writeToParcel writes them; changing one order
         * without the other mixes up the coordinates.
         */
        private SavedState(Parcel in) {
            super(in);
            x0 = in.readDouble();
            y0 = in.readDouble();
            x1 = in.readDouble();
            y1 = in.readDouble();
            x2 = in.readDouble();
            y2 = in.readDouble();
            x3 = in.readDouble();
            y3 = in.readDouble();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeDouble(x0);
            out.writeDouble(y0);
            out.writeDouble(x1);
            out.writeDouble(y1);
            out.writeDouble(x2);
            out.writeDouble(y2);
            out.writeDouble(x3);
            out.writeDouble(y3);
        }

        Point[] getPoints() {
            return new Point[]{new Point(x0, y0), new Point(x1, y1), new Point(x2, y2), new Point(x3, y3)};
        }
    }

    /**
     * Maps linearly between image pixels and view coordinates with cropRect's top-left as origin
     * and a separate scale per axis; cropRect is copied at construction, so a mapper must be
     * rebuilt after cropRect changes. E.g. cropRect (0,125,1000,875) and a 2000x1500 image give
     * scale 0.5, so image point (400,300) maps to view (200,275), and toImage maps it back.
     */
    class ImageMapper {

        private final int top;
        private final int left;
        private final double scaleX;
        private double scaleY;

        public ImageMapper(int imagewidth, int imageHeight) {
            int cropWidth = cropRect.width();
            int cropHeight = cropRect.height();

            this.top = cropRect.top;
            this.left = cropRect.left;
            this.scaleX = ((double) cropWidth) / (double) imagewidth;
            this.scaleY = ((double) cropHeight) / (double) imageHeight;
        }

        Point[] toView(Point[] source) {
            Point[] result = new Point[source.length];
            for (int i = 0; i < source.length; i++) {
                result[i] = new Point(
                        (source[i].x * scaleX) + left,
                        (source[i].y * scaleY) + top
                );
            }
            return result;
        }

        public Point[] toImage(Point[] source) {
            Point[] result = new Point[source.length];
            for (int i = 0; i < source.length; i++) {
                result[i] = new Point(
                        (source[i].x - left) * (1 / scaleX),
                        (source[i].y - top) * (1 / scaleY)
                );
            }
            return result;
        }
    }
}
