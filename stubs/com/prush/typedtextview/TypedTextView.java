// Stand-in for TypedTextView (com.prush:typedtextview, JCenter only): a TextView that types the given text
// one character at a time and tells its listener of each character typed.
package com.prush.typedtextview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
    private long typingSpeedMillis = 175;

    private final Runnable typer = new Runnable() {
        @Override
        public void run() {
            if (index >= typedText.length()) return;
            char c = typedText.charAt(index);
            setText(typedText.subSequence(0, index + 1));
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
        setText("");
        handler.postDelayed(typer, typingSpeedMillis);
    }

    public void setTypingSpeed(long millisPerCharacter) {
        typingSpeedMillis = millisPerCharacter;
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
