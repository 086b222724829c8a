package app.utilities;

import android.view.View;

/**
 * Plain data holder whose fields are set and read directly.
 */
public final class ListItemModel {
    /**
     * Resource ids are stored raw, and the reader decides how to resolve them.
     */
    public int iconRes;
    public String title;
    public int backgroundRes;
    public int textColor;
    public View.OnClickListener clickListener;
    public boolean enabled;
    public int paddingDp;
}
