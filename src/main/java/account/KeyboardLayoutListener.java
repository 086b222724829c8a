package account;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sylemex.zalnovel.user.UserLoginActivity;

/**
 * KeyboardLayoutListener class
 * Keyboard layout listener listens to the keyboard state and sends an update
 * to keyboard visibility listener.
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The view whose window frame is measured to infer whether the keyboard is shown.
     */
    public final View view;
    public final Rect visibleRect;
    public final KeyboardVisibilityListener listener;
    public boolean keyboardOpen;

    public KeyboardLayoutListener(View view, KeyboardVisibilityListener listener) {
        this.view = view;
        this.listener = listener;
        visibleRect = new Rect();
    }

    @Override
    public final void onGlobalLayout() {
        // Threshold in pixels: 148dp scaled by density, e.g. 444px at density 3.0.
        int minPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148,
                view.getResources().getDisplayMetrics());
        boolean visibility;
        // rect will be populated with the coordinates of your view that area still visible.
        view.getWindowVisibleDisplayFrame(visibleRect);

        // Root height minus visible frame height; on a 2000px root with 1200px visible the
        // difference is 800px, counted as open.
        int heightDiff = view.getRootView().getHeight() - (visibleRect.bottom - visibleRect.top);
        visibility = heightDiff >= minPixels;
        // Acts only on changes, since global layout fires many times without a keyboard change.
        if (visibility == keyboardOpen) return;

        keyboardOpen = visibility;
        // Hide the logo while the keyboard is open
        UserLoginActivity activity = (UserLoginActivity) listener;
        if (keyboardOpen) {
            activity.logo.setVisibility(View.GONE);
        } else {
            activity.logo.setVisibility(View.VISIBLE);
        }
    }
}
