// Stand-in for SparkButton (com.varunest:sparkbutton), which no registry here serves. A round toggle that keeps its
// checked state (drawn filled when checked, outlined when not), with its content description as a word under it. A tap
// toggles it and plays the pop animation until the app sets its own click listener, which then gets the taps (the app
// does so and toggles by hand).
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SparkButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint word = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private boolean checked;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        word.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        word.setTextAlign(Paint.Align.CENTER);
        word.setColor(0xFF616161);
        setOnClickListener(v -> {
            setChecked(!checked);
            playAnimation();
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /** Shrinks the button and lets it spring back. */
    public void playAnimation() {
        setScaleX(0.7f);
        setScaleY(0.7f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (32 * dp);
        CharSequence label = getContentDescription();
        int width = label == null ? size : Math.max(size, (int) Math.ceil(word.measureText(label.toString()) + 8 * dp));
        int height = label == null ? size : size + (int) Math.ceil(word.getFontSpacing());
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence label = getContentDescription();
        float circle = label == null ? getHeight() : getHeight() - word.getFontSpacing();
        if (label != null) canvas.drawText(label.toString(), getWidth() / 2f, getHeight() - word.descent(), word);
        paint.setStrokeWidth(2 * dp);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        // Colours are fixed in this stub, while the library takes its colours and icons from its
        // own sparkbutton XML attributes, which are ignored here.
        paint.setColor(checked ? 0xFFE53935 : 0xFF9E9E9E);
        canvas.drawCircle(getWidth() / 2f, circle / 2f, Math.min(getWidth(), circle) / 2f - 2 * dp, paint);
    }
}
