// Stand-in for florent37 ExpansionPanel (com.github.florent37:expansionpanel, JCenter only): ExpansionHeader,
// the clickable header that opens and closes its ExpansionLayout (the one set, else the next
// ExpansionLayout beside it in its parent).
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class ExpansionHeader extends FrameLayout {
    private ExpansionLayout expansionLayout;

    public ExpansionHeader(Context context) {
        this(context, null);
    }

    public ExpansionHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads none of its XML attributes, so no indicator arrow turns and no layout id is looked up,
     * unlike the library's header.
     */
    public ExpansionHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> {
            ExpansionLayout layout = getExpansionLayout();
            if (layout != null) layout.toggle(true);
        });
    }

    public void setExpansionLayout(ExpansionLayout expansionLayout) {
        this.expansionLayout = expansionLayout;
    }

    public ExpansionLayout getExpansionLayout() {
        if (expansionLayout == null) {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                for (int i = group.indexOfChild(this) + 1; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof ExpansionLayout) {
                        expansionLayout = (ExpansionLayout) group.getChildAt(i);
                        break;
                    }
                }
            }
        }
        return expansionLayout;
    }
}
