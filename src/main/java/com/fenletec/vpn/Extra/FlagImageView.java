package com.fenletec.vpn.Extra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A country's placeholder flag: a solid box in a colour of its own with the two-letter code on it.
 */
public class FlagImageView extends ImageView {
    private final Paint _flagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String _flagCode = "";

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _flagPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCountryCode(String code) {
        _flagCode = code.toUpperCase();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dark enough for white text, one hue per code.
        _flagPaint.setColor(Color.HSVToColor(new float[]{Math.floorMod(_flagCode.hashCode() * 37, 360), 0.7f, 0.6f}));
        canvas.drawRect(0, 0, getWidth(), getHeight(), _flagPaint);
        _flagPaint.setColor(Color.WHITE);
        _flagPaint.setTextSize(getHeight() * 0.5f);
        canvas.drawText(_flagCode, getWidth() / 2f, getHeight() * 0.68f, _flagPaint);
    }
}
