/*
 * Draws its image clipped to a circle. ImageView's normal drawing, with scaleType and padding
 * applied, goes into a reused off-screen bitmap the size of the view. That bitmap then serves as
 * the shader for one anti-aliased circle drawn on the real canvas.
 */
package tordaro.msunsoft.com.myapplication.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the image, scaled as its scaleType says, is shown inside the largest circle that
 * fits the padded area.
 */
public class ImageViewPlus extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // Off-screen copy of what ImageView would draw, used as the circle's shader.
    private Bitmap mBuffer;
    private Canvas mBufferCanvas;

    public ImageViewPlus(Context context) {
        super(context);
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (getDrawable() == null || width == 0 || height == 0) {
            return;
        }
        // The buffer, its canvas and the shader are rebuilt only when the view size changes, so
        // each frame reuses them.
        if (mBuffer == null || mBuffer.getWidth() != width || mBuffer.getHeight() != height) {
            mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBufferCanvas = new Canvas(mBuffer);
            mPaint.setShader(new BitmapShader(mBuffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // Clears the last frame, so transparent parts of a new image do not show old pixels.
        mBuffer.eraseColor(Color.TRANSPARENT);
        // The buffer has the view's size, so each pixel in it lines up with the same point on the
        // view, and the circle samples the image where ImageView would have drawn it.
        super.onDraw(mBufferCanvas);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentWidth = width - left - getPaddingRight();
        int contentHeight = height - top - getPaddingBottom();
        // Example: 100 x 80 view, no padding. Radius 40, centred at (50, 40), so the sides of a
        // wide image are cut off.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        canvas.drawCircle(left + contentWidth / 2f, top + contentHeight / 2f, radius, mPaint);
    }
}
