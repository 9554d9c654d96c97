/*
 * Draws five stars in a row and fills them according to a mark from 0 to 5. A star's outline is
 * built once per size change and reused for every star. Each star is drawn grey, then drawn again
 * in the filled colour, clipped to the filled fraction of its width. Touches set the mark by
 * position unless clicking is turned off.
 */
package tordaro.msunsoft.com.myapplication.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of 5 stars showing a mark from 0 to 5; fractions fill part of a star (3.5 = three and a
 * half). While clickable, touching the row sets the mark to the touched star.
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    /**
     * Filled and empty star colours, opaque ARGB.
     */
    private static final int COLOR_FILLED = 0xFFFFB400;
    private static final int COLOR_EMPTY = 0xFFE0E0E0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    /**
     * Star size and spacing in pixels, from 20 dp and 4 dp. onMeasure uses them to ask for a
     * default size. onSizeChanged and onDraw use the spacing.
     */
    private final int mDefaultStarSize;
    private final int mSpacing;
    private float mStarSize;
    /**
     * Always within 0..5, because setStarMark clamps it.
     */
    private float mStarMark;
    private boolean mClickAble = true;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDefaultStarSize = Math.round(20 * density);
        mSpacing = Math.round(4 * density);
    }

    /**
     * @param clickAble false makes the bar display only
     */
    public void setClickAble(boolean clickAble) {
        this.mClickAble = clickAble;
    }

    /**
     * @param mark 0..5, values outside are clamped
     */
    public void setStarMark(float mark) {
        this.mStarMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2 the stars are 40 px with 8 px gaps, so the bar asks for 5 * 40 + 4
        // * 8 = 232 px plus padding. resolveSize then lets the parent's spec cap or override it.
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * mDefaultStarSize + (STAR_COUNT - 1) * mSpacing;
        int height = getPaddingTop() + getPaddingBottom() + mDefaultStarSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Star size is the smaller of the width share and the padded height. Example: width 232,
        // spacing 8, no padding gives (232 - 32) / 5 = 40 px.
        float byWidth = (w - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * mSpacing) / (float) STAR_COUNT;
        mStarSize = Math.max(0, Math.min(byWidth, h - getPaddingTop() - getPaddingBottom()));
        // Five-pointed star in a mStarSize square: points on the outer circle, notches on the
        // inner one (inner/outer = sin 18° / sin 54°).
        float center = mStarSize / 2;
        float outer = mStarSize / 2;
        float inner = outer * 0.382f;
        mStarPath.reset();
        // Ten vertices, one every 36 degrees, start at the top point (-90 degrees) and alternate
        // between the outer and inner radius.
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float radius = i % 2 == 0 ? outer : inner;
            float x = center + (float) (radius * Math.cos(angle));
            float y = center + (float) (radius * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stars are centred vertically when the view is taller than one star.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mStarSize) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (mStarSize + mSpacing), top);
            mPaint.setColor(COLOR_EMPTY);
            canvas.drawPath(mStarPath, mPaint);
            // Example: mark 3.5 fills stars 0 to 2 completely, fills star 3 halfway, and leaves
            // star 4 at 0 after clamping.
            float fill = Math.max(0, Math.min(1, mStarMark - i));
            if (fill > 0) {
                // Clips to the left part of the star's square. The canvas was saved above, so
                // restore drops the clip before the next star.
                canvas.clipRect(0, 0, mStarSize * fill, mStarSize);
                mPaint.setColor(COLOR_FILLED);
                canvas.drawPath(mStarPath, mPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mClickAble) {
            // Display-only bars handle touches as a plain View does.
            return super.onTouchEvent(event);
        }
        // Touching anywhere on a star (or the gap after it) gives that star's whole mark.
        float x = event.getX() - getPaddingLeft();
        // Example: 40 px stars with 8 px gaps. x = 50 gives ceil(50 / 48) = 2. Every down and move
        // updates the mark, and a touch left of the padding clamps to 0.
        setStarMark((float) Math.ceil(x / (mStarSize + mSpacing)));
        return true;
    }
}
