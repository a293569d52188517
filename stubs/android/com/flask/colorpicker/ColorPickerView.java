// Stand-in for the flask colour picker library, which the registry does not serve.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A round field of colour dots: the hue goes round the circle and the saturation grows from the
 * white centre to the rim, in as many rings as the density. Touching a dot selects its colour,
 * which is ringed and reported to the listener.
 */
public class ColorPickerView extends View {

    /**
     * This stub defines only CIRCLE; the library's WHEEL_TYPE also has FLOWER.
     */
    public enum WHEEL_TYPE {
        CIRCLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<float[]> dots = new ArrayList<>();
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private float dotRadius;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        requestLayout();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (240 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    /** Each dot is {x, y, colour}. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        dots.clear();
        float radius = Math.min(w, h) / 2f;
        float step = radius / density;
        dotRadius = step * 0.4f;
        for (int ring = 0; ring < density; ring++) {
            int count = ring == 0 ? 1 : 6 * ring;
            float saturation = ring / (float) (density - 1);
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                int color = Color.HSVToColor(new float[]{(float) Math.toDegrees(angle), saturation, 1f});
                dots.add(new float[]{w / 2f + (float) (Math.cos(angle) * step * ring),
                        h / 2f - (float) (Math.sin(angle) * step * ring), color});
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] dot : dots) {
            int color = (int) dot[2];
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(dot[0], dot[1], dotRadius, paint);
            if (color == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dotRadius / 3);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(dot[0], dot[1], dotRadius * 1.4f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float[] nearest = null;
                double best = Double.MAX_VALUE;
                for (float[] dot : dots) {
                    double distance = Math.hypot(dot[0] - event.getX(), dot[1] - event.getY());
                    if (distance < best) {
                        best = distance;
                        nearest = dot;
                    }
                }
                if (nearest != null && (int) nearest[2] != selectedColor) {
                    setSelectedColor((int) nearest[2]);
                    if (listener != null) listener.onColorChanged(selectedColor);
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
