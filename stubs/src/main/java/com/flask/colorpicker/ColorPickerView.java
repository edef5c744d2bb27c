// Stand-in for ColorPickerView of the colour picker (QuadFlask/colorpicker, com.flask.colorpicker), which no registry
// here serves. A colour wheel of dots (hue round it, saturation outwards, `density` rings; FLOWER dots grow outwards,
// CIRCLE dots are all alike); a touch picks the colour under it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WHEEL_TYPE type = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private int color = Color.WHITE;
    private OnColorSelectedListener listener;

    /**
     * Only a Context constructor, so unlike the library's view this one cannot be inflated from a
     * layout attribute set.
     */
    public ColorPickerView(Context context) {
        super(context);
    }

    public void setInitialColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setWheelType(WHEEL_TYPE type) {
        this.type = type;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return color;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    private static int colorAt(double angle, float saturation) {
        float hue = (float) ((Math.toDegrees(angle) % 360 + 360) % 360);
        return Color.HSVToColor(new float[] {hue, Math.min(1f, saturation), 1f});
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = Math.min(MeasureSpec.getSize(widthSpec), (int) (300 * getResources().getDisplayMetrics().density));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, step = radius() / (density - 1);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < density; i++) {
            float r = i * step, dot = step * (type == WHEEL_TYPE.FLOWER ? 0.2f + 0.3f * i / (density - 1) : 0.4f);
            int n = i == 0 ? 1 : (int) (2 * Math.PI * r / step);
            for (int j = 0; j < n; j++) {
                double angle = 2 * Math.PI * j / n;
                paint.setColor(colorAt(angle, r / radius()));
                canvas.drawCircle(cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle), dot, paint);
            }
        }
        paint.setColor(color);
        canvas.drawCircle(getWidth() - step, step, step * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - getWidth() / 2f, dy = ev.getY() - getHeight() / 2f;
        // Takes the exact colour at the touch point, found by its angle and its distance from the
        // centre, instead of snapping to the nearest drawn dot as the library does.
        color = colorAt(Math.atan2(dy, dx), (float) Math.hypot(dx, dy) / radius());
        invalidate();
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) listener.onColorSelected(color);
        return true;
    }
}
