package comm.makemebald.baldphotomaker.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import comm.makemebald.baldphotomaker.AppScreens.BaldImageCropper;
import comm.makemebald.baldphotomaker.BaldUtils;

/**
 * Crop view of BaldImageCropper: shows the picture fitted into the view with a crop frame over it.
 * A drag inside the frame moves it, a drag from a corner resizes it (keeping the aspect ratio when
 * one is set), and the frame always stays inside the picture. The frame is kept in the picture's
 * own pixels, so croped() cuts at full resolution.
 */
public class BaldPhotoCropUtils extends View {

    private Bitmap mBitmap;
    private BaldImageCropper.CropParam mCropParam;
    private final RectF mFrame = new RectF();
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint();
    /** -1 while nothing is dragged, 4 while the frame moves, else the corner: bit 0 right, bit 1 bottom. */
    private int mDragging = -1;
    private float mLastX, mLastY;

    public BaldPhotoCropUtils(Context context) {
        this(context, null);
    }

    public BaldPhotoCropUtils(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaldPhotoCropUtils(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDimPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(BaldUtils.convertDpToPixel(2, context));
    }

    /**
     * Shows the bitmap and starts the frame afresh: the largest frame of the given ratio centred on
     * the picture, or the whole picture when no ratio is set.
     */
    public void initialize(Bitmap bitmap, BaldImageCropper.CropParam cropParam) {
        mBitmap = bitmap;
        mCropParam = cropParam;
        resetFrame();
        invalidate();
    }

    /**
     * Turns the picture 90 degrees clockwise and fits the frame again.
     */
    public void rotate() {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        resetFrame();
    }

    /**
     * The part of the picture under the frame, scaled to exactly outputX x outputY when both are
     * set, else scaled down to fit within maxOutputX x maxOutputY when both are set.
     */
    public Bitmap croped(Context context) {
        int left = Math.round(mFrame.left), top = Math.round(mFrame.top);
        int width = Math.max(1, Math.min(Math.round(mFrame.width()), mBitmap.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(mFrame.height()), mBitmap.getHeight() - top));
        Bitmap cropped = Bitmap.createBitmap(mBitmap, left, top, width, height);
        if (mCropParam.mOutputX > 0 && mCropParam.mOutputY > 0) {
            return Bitmap.createScaledBitmap(cropped, mCropParam.mOutputX, mCropParam.mOutputY, true);
        }
        if (mCropParam.mMaxOutputX > 0 && mCropParam.mMaxOutputY > 0) {
            float scale = Math.min((float) mCropParam.mMaxOutputX / width, (float) mCropParam.mMaxOutputY / height);
            if (scale < 1) {
                return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            }
        }
        return cropped;
    }

    private boolean hasRatio() {
        return mCropParam.mAspectX > 0 && mCropParam.mAspectY > 0;
    }

    private void resetFrame() {
        float width = mBitmap.getWidth(), height = mBitmap.getHeight();
        if (hasRatio()) {
            float ratio = (float) mCropParam.mAspectX / mCropParam.mAspectY;
            float frameWidth = Math.min(width, height * ratio);
            float frameHeight = frameWidth / ratio;
            mFrame.set((width - frameWidth) / 2, (height - frameHeight) / 2, (width + frameWidth) / 2, (height + frameHeight) / 2);
        } else {
            mFrame.set(0, 0, width, height);
        }
    }

    /** How many view pixels one picture pixel takes, the picture being fitted and centred. */
    private float scale() {
        return Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
    }

    private Matrix pictureToView() {
        float scale = scale();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = pictureToView();
        canvas.drawBitmap(mBitmap, matrix, null);
        RectF picture = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF frame = new RectF(mFrame);
        matrix.mapRect(picture);
        matrix.mapRect(frame);
        canvas.drawRect(picture.left, picture.top, picture.right, frame.top, mDimPaint);
        canvas.drawRect(picture.left, frame.bottom, picture.right, picture.bottom, mDimPaint);
        canvas.drawRect(picture.left, frame.top, frame.left, frame.bottom, mDimPaint);
        canvas.drawRect(frame.right, frame.top, picture.right, frame.bottom, mDimPaint);
        canvas.drawRect(frame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        Matrix viewToPicture = new Matrix();
        pictureToView().invert(viewToPicture);
        float[] point = {event.getX(), event.getY()};
        viewToPicture.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = -1;
                // A corner is caught within 24 dp of it.
                float reach = BaldUtils.convertDpToPixel(24, getContext()) / scale();
                for (int corner = 0; corner < 4; corner++) {
                    float cornerX = (corner & 1) != 0 ? mFrame.right : mFrame.left;
                    float cornerY = (corner & 2) != 0 ? mFrame.bottom : mFrame.top;
                    if (Math.abs(x - cornerX) <= reach && Math.abs(y - cornerY) <= reach) {
                        mDragging = corner;
                    }
                }
                if (mDragging < 0 && mFrame.contains(x, y)) {
                    mDragging = 4;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 4) {
                    float dx = Math.max(-mFrame.left, Math.min(x - mLastX, mBitmap.getWidth() - mFrame.right));
                    float dy = Math.max(-mFrame.top, Math.min(y - mLastY, mBitmap.getHeight() - mFrame.bottom));
                    mFrame.offset(dx, dy);
                } else if (mDragging >= 0) {
                    resizeFrame(mDragging, x, y);
                }
                invalidate();
                break;
            default:
                mDragging = -1;
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * Moves the dragged corner to (x, y) within the picture while the opposite corner stays.
     */
    private void resizeFrame(int corner, float x, float y) {
        boolean right = (corner & 1) != 0, bottom = (corner & 2) != 0;
        float fixedX = right ? mFrame.left : mFrame.right;
        float fixedY = bottom ? mFrame.top : mFrame.bottom;
        float roomX = right ? mBitmap.getWidth() - fixedX : fixedX;
        float roomY = bottom ? mBitmap.getHeight() - fixedY : fixedY;
        float smallest = Math.min(mBitmap.getWidth(), mBitmap.getHeight()) / 10f;
        float width = Math.min(roomX, Math.max(smallest, right ? x - fixedX : fixedX - x));
        float height = Math.min(roomY, Math.max(smallest, bottom ? y - fixedY : fixedY - y));
        if (hasRatio()) {
            float ratio = (float) mCropParam.mAspectX / mCropParam.mAspectY;
            // The larger side leads, then both shrink together if that overruns the picture.
            if (width / height > ratio) {
                height = width / ratio;
            } else {
                width = height * ratio;
            }
            float fit = Math.min(1, Math.min(roomX / width, roomY / height));
            width *= fit;
            height *= fit;
        }
        mFrame.set(right ? fixedX : fixedX - width, bottom ? fixedY : fixedY - height,
                right ? fixedX + width : fixedX, bottom ? fixedY + height : fixedY);
    }
}
