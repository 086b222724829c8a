/*
 * Builds a snack bar in code: a horizontal strip with a message on the left and a borderless text
 * button on the right, added as the only child of this layout. The theme can supply the message,
 * the button text and the button's visibility. setOnButtonClickListener stores the caller's
 * listener in a public field, while the button's own click goes to a ClickDispatcher that is given
 * this view.
 */
package app.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.sylemex.zalnovel.R;

import app.callbacks.ClickDispatcher;
import app.utilities.AppUtils;

public final class SnackBarView extends LinearLayout {

    // UI elements
    public final TextView messageView;
    public final Button buttonView;

    // Listener
    public ButtonClickListener onButtonClickListener;

    public SnackBarView(Context context) {

        super(context, null);

        // Build the view.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 15 dp in pixels. It is the strip's bottom margin and the spacing around the message and
        // the button.
        int verticalMargin = (int) AppUtils.dpToPx(context, 15);
        layoutParams.setMargins(0, 0, 0, verticalMargin);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(context.getColor(R.color.snack_bar));

        messageView = new TextView(context);
        messageView.setTextColor(context.getColor(R.color.white));
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.setMargins(verticalMargin, verticalMargin, verticalMargin, verticalMargin);
        params1.gravity = Gravity.CENTER;
        // Weight 1 gives the message all leftover width, which pushes the button to the right end.
        params1.weight = 1;
        messageView.setLayoutParams(params1);
        layout.addView(messageView);

        buttonView = new Button(context);
        // The first matching state set wins: pressed is white, focused is light gray, and the
        // empty set matches every other state. It must stay last, or it would shadow the others.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{}
                },
                new int[]{
                        Color.WHITE,
                        Color.LTGRAY,
                        Color.LTGRAY
                }
        );
        buttonView.setTextColor(colorStateList);
        // Without a background the button shows as plain text on the strip's color.
        buttonView.setBackground(null);
        buttonView.setText(context.getText(R.string.update));
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // No left margin, because the message's right margin already separates them.
        params2.setMargins(0, verticalMargin, verticalMargin, verticalMargin);
        buttonView.setLayoutParams(params2);
        buttonView.setOnClickListener(new ClickDispatcher(17, this));
        layout.addView(buttonView);

        addView(layout);

        // With a null AttributeSet and no default style, values come only from the theme. The
        // indices are positions in R.styleable.SnackBarView.
        TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.SnackBarView, 0, 0);

        try {

            if (a.hasValue(1))
                messageView.setText(a.getText(1));

            if (a.hasValue(0))
                buttonView.setText(a.getText(0));

            // If the attribute is absent, the button stays visible.
            if (a.hasValue(2))
                buttonView.setVisibility(a.getBoolean(2, false) ? VISIBLE : GONE);

        } finally {
            // Runs in finally, so the TypedArray is recycled even if reading it throws.
            a.recycle();
        }
    }

    public void setMessage(int resId) {

        messageView.setText(resId);
    }

    public void setMessage(String message) {

        messageView.setText(message);
    }

    public void setMessage(final SpannableString message) {

        messageView.setText(message);
    }

    public void setButtonText(int resId) {

        buttonView.setText(resId);
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {

        onButtonClickListener = listener;
    }

    /**
     * GONE frees the button's space, and the weighted message then spans the whole strip.
     */
    public final void setButtonVisible(boolean visible) {

        buttonView.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface ButtonClickListener {

        void onClick();
    }
}
