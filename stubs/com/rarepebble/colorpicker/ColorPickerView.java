// Stand-in for the rarepebble colour picker's ColorPickerView, which no registry here serves: a
// small working view. A hue (across) and saturation (down) field, a brightness bar below it and a
// swatch of the original and the picked colour; a touch on the field or the bar picks. The hex
// field, the EditText with the id name "hexEdit" in the same layout, shows the picked colour, and a
// valid #AARRGGBB or #RRGGBB typed in it picks that colour.

package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ColorPickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0, 0, 1};
    /**
     * Alpha changes only through setColor, setCurrentColor or a typed #AARRGGBB value, since this
     * stub has no alpha slider, unlike the library's picker.
     */
    private int alpha = 255;
    private int originalColor = Color.WHITE;
    private EditText hexEdit;
    private boolean showingHex;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    /**
     * Sets both the original and the picked colour.
     */
    public void setColor(int color) {
        originalColor = color;
        setCurrentColor(color);
    }

    public void setColor(int alpha, float hue, float sat, float value) {
        setColor(Color.HSVToColor(alpha, new float[]{hue, sat, value}));
    }

    /**
     * Sets the picked colour only; the original stays in the swatch.
     */
    public void setCurrentColor(int color) {
        pick(color);
        showHex();
    }

    private void pick(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    private void showHex() {
        if (hexEdit == null) return;
        showingHex = true;
        hexEdit.setText(String.format("#%08X", getColor()));
        showingHex = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int id = getResources().getIdentifier("hexEdit", "id", getContext().getPackageName());
        View view = id == 0 ? null : getRootView().findViewById(id);
        // The hex field is looked up by id anywhere in the root view and is skipped if it is not
        // an EditText; the library builds its own hex field inside the picker.
        if (hexEdit != null || !(view instanceof EditText)) return;
        hexEdit = (EditText) view;
        hexEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (!showingHex && text.matches("#([0-9a-fA-F]{2})?[0-9a-fA-F]{6}")) pick(Color.parseColor(text));
            }
        });
        showHex();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    private float swatchBottom() { return getHeight() * 0.15f; }

    private float fieldBottom() { return getHeight() * 0.8f; }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), swatch = swatchBottom(), field = fieldBottom(), h = getHeight();
        paint.setShader(null);
        paint.setColor(originalColor);
        canvas.drawRect(0, 0, w / 2, swatch, paint);
        paint.setColor(getColor());
        canvas.drawRect(w / 2, 0, w, swatch, paint);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{i * 60f, 1, 1});
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, swatch, w, field, paint);
        paint.setShader(new LinearGradient(0, swatch, 0, field, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, swatch, w, field, paint);
        int full = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1});
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, full, Shader.TileMode.CLAMP));
        canvas.drawRect(0, field, w, h, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(hsv[0] / 360f * w, field - hsv[1] * (field - swatch), 12, paint);
        canvas.drawRect(hsv[2] * w - 4, field, hsv[2] * w + 4, h, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0, Math.min(event.getX(), getWidth())) / getWidth();
        float y = event.getY();
        if (y >= fieldBottom()) {
            hsv[2] = x;
        } else if (y >= swatchBottom()) {
            hsv[0] = Math.min(x * 360f, 359.9f);
            hsv[1] = (fieldBottom() - y) / (fieldBottom() - swatchBottom());
        } else {
            return true;
        }
        invalidate();
        showHex();
        return true;
    }
}
