// Stand-in for the host app's UI library image view: an ImageView. The host's icon art is not here, so an icon button
// given a content description shows it as a word over its placeholder image.
package uilib.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class QImageView extends ImageView {
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QImageView(Context context) {
        super(context);
    }

    public QImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The word fills the image's width, centred, in dark grey (the placeholders under it are light).
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (!TextUtils.isEmpty(label)) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            mLabelPaint.setColor(0xFF333333);
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            mLabelPaint.setTextSize(width / (label.length() + 0.2f));
            float baseline = (getHeight() + getPaddingTop() - getPaddingBottom()
                    - mLabelPaint.ascent() - mLabelPaint.descent()) / 2f;
            canvas.drawText(label.toString(), (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f, baseline, mLabelPaint);
        }
    }
}
