/*
 * HTextView is a TextView that animates from its old text to each new one when its type is SCALE.
 * animateText() computes a character diff and starts a linear animator. Each animator frame
 * invalidates the view, and onDraw() draws each character by hand at a scale or position taken
 * from the elapsed time and the character's index. Once the animator stops, drawing falls back to
 * the plain TextView, which already holds the new text.
 */
package com.fenletec.vpn.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.fenletec.vpn.View.AnimateText.CharacterDiffResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A TextView that animates to each new text. SCALE: characters the old and new text share move
 * from their old place to their new one, the others shrink out or grow in, one after another,
 * drawn with the view's own paint on one centred line. Other types show the new text at once.
 */
public class HTextView extends TextView {
    /**
     * Each character animates for 400 ms and starts 40 ms after the one before it.
     */
    private static final long CHAR_DURATION = 400, CHAR_DELAY = 40;

    /**
     * Runs 0 to 1 linearly; onDraw turns the fraction back into elapsed milliseconds.
     */
    private final ValueAnimator _hAnimator = ValueAnimator.ofFloat(0, 1);
    private HTextViewType _hAnimateType;
    private CharSequence _hOldText = "", _hNewText = "";
    private List<CharacterDiffResult> _hDiff = new ArrayList<>();

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _hAnimator.setInterpolator(new LinearInterpolator());
        _hAnimator.addUpdateListener(animation -> invalidate());
    }

    public void setAnimateType(HTextViewType type) {
        _hAnimateType = type;
    }

    public void animateText(CharSequence text) {
        // Reads the old text before setText replaces it.
        _hOldText = getText();
        _hNewText = text;
        setText(text);
        // For any other type, setText has already shown the new text and nothing animates.
        if (_hAnimateType == HTextViewType.SCALE) {
            _hDiff = diff(_hOldText, _hNewText);
            // Example: from 5 characters to 3, the duration is 400 + 40 × 5 = 600 ms; the last
            // character (index 4) starts at 160 ms and finishes at 560 ms, within the run.
            _hAnimator.setDuration(CHAR_DURATION + CHAR_DELAY * Math.max(_hOldText.length(), text.length()));
            _hAnimator.start();
        }
    }

    /**
     * Pairs each character of newText, in order, with the first unused equal character of oldText:
     * fromIndex is its place in oldText, moveIndex its place in newText.
     */
    public static List<CharacterDiffResult> diff(CharSequence oldText, CharSequence newText) {
        // Greedy, in new-text order, comparing each new character with every old one. For "abca"
        // to "cab", c takes old 2, a takes old 0 and b takes old 1; the second a (old 3) stays
        // unmatched and shrinks out.
        List<CharacterDiffResult> results = new ArrayList<>();
        boolean[] used = new boolean[oldText.length()];
        for (int i = 0; i < newText.length(); i++) {
            for (int j = 0; j < oldText.length(); j++) {
                if (!used[j] && oldText.charAt(j) == newText.charAt(i)) {
                    used[j] = true;
                    CharacterDiffResult result = new CharacterDiffResult();
                    result.c = newText.charAt(i);
                    result.fromIndex = j;
                    result.moveIndex = i;
                    results.add(result);
                    break;
                }
            }
        }
        return results;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Covers the final frame too, when the view draws the new text normally.
        if (!_hAnimator.isRunning()) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float elapsed = _hAnimator.getAnimatedFraction() * _hAnimator.getDuration();
        // from[i] is the old index of new character i, or -1 if it grows in; moved marks old
        // characters that travel and so must not shrink.
        int[] from = new int[_hNewText.length()];
        Arrays.fill(from, -1);
        boolean[] moved = new boolean[_hOldText.length()];
        for (CharacterDiffResult result : _hDiff) {
            from[result.moveIndex] = result.fromIndex;
            moved[result.fromIndex] = true;
        }
        float oldStart = startX(_hOldText), newStart = startX(_hNewText);
        // Unmatched old characters shrink in place, each on its own staggered clock.
        for (int i = 0; i < _hOldText.length(); i++) {
            if (!moved[i]) {
                drawChar(canvas, _hOldText.charAt(i), oldStart + paint.measureText(_hOldText, 0, i), 1 - progress(elapsed, i));
            }
        }
        for (int i = 0; i < _hNewText.length(); i++) {
            // A character's x is the centred start plus the measured width of the text before it.
            float progress = progress(elapsed, i), x = newStart + paint.measureText(_hNewText, 0, i);
            if (from[i] < 0) {
                drawChar(canvas, _hNewText.charAt(i), x, progress);
            } else {
                float oldX = oldStart + paint.measureText(_hOldText, 0, from[i]);
                // Matched characters stay full size and slide linearly from their old x to their
                // new one.
                drawChar(canvas, _hNewText.charAt(i), oldX * (1 - progress) + x * progress, 1);
            }
        }
    }

    private float progress(float elapsed, int index) {
        // Example: at 100 ms, index 1 gives (100 − 40) / 400 = 0.15; before its 40 ms delay it is
        // 0, and after 440 ms it is 1.
        return Math.max(0, Math.min(1, (elapsed - CHAR_DELAY * index) / CHAR_DURATION));
    }

    /** Where text starts when centred on one line. */
    private float startX(CharSequence text) {
        // Example: width 300, no padding and text 100 wide give 100.
        return (getWidth() + getPaddingLeft() - getPaddingRight() - getPaint().measureText(text, 0, text.length())) / 2;
    }

    private void drawChar(Canvas canvas, char c, float x, float scale) {
        String s = String.valueOf(c);
        canvas.save();
        // Scales about the character's horizontal centre on the baseline, so it shrinks toward the
        // bottom middle of its own cell.
        canvas.scale(scale, scale, x + getPaint().measureText(s) / 2, getBaseline());
        canvas.drawText(s, x, getBaseline(), getPaint());
        canvas.restore();
    }
}
