// Stand-in for TypedTextView (com.prush:typedtextview, JCenter only): a TextView that types the given text
// one character at a time and tells its listener of each character typed. The whole text is set at
// once (so getText() and the layout are the full text) and the part not yet typed is transparent.
package com.prush.typedtextview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypedTextView extends AppCompatTextView {
    public interface OnCharacterTypedListener {
        void onCharacterTyped(char character, int index);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCharacterTypedListener listener;
    private CharSequence typedText = "";
    private int index;
    /**
     * Fixed here, while TypedTextView lets the typing speed be set.
     */
    private static final long typingSpeedMillis = 175;

    private final Runnable typer = new Runnable() {
        @Override
        public void run() {
            if (index >= typedText.length()) return;
            char c = typedText.charAt(index);
            SpannableString shown = new SpannableString(typedText);
            if (index + 1 < typedText.length()) {
                shown.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), index + 1, typedText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(shown);
            int typedIndex = index++;
            if (listener != null) listener.onCharacterTyped(c, typedIndex);
            if (index < typedText.length()) handler.postDelayed(this, typingSpeedMillis);
        }
    };

    public TypedTextView(Context context) {
        this(context, null);
    }

    public TypedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TypedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Clears the view and types the text anew, dropping any typing still under way. */
    public void setTypedText(String text) {
        handler.removeCallbacks(typer);
        typedText = text == null ? "" : text;
        index = 0;
        SpannableString hidden = new SpannableString(typedText);
        if (typedText.length() > 0) {
            hidden.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, typedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(hidden);
        handler.postDelayed(typer, typingSpeedMillis);
    }

    public void setOnCharacterTypedListener(OnCharacterTypedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(typer);
        super.onDetachedFromWindow();
    }
}
