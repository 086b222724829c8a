/*
 * Binds `ListItem` rows for a `RecyclerView`, all inflated from one `room_button` layout. Each row
 * is drawn as a device, a device category, a room or an article, chosen by the item's type.
 * `onCreateViewHolder` records the parent's height, and each bind sizes its row to a fifth of that
 * height. Touch listeners are attached only when the user may edit or the item has devices, except
 * for articles, which always get one. The adapter context must be a `ZalnovelActivity`, because
 * accent colours are read from it.
 */
package app.location;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.Article;
import app.widgets.ListItem;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceGroup;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.Room;
import compat.DeviceIcons;
import app.utilities.AppUtils;
import util.ActionType;

import java.util.List;

public final class RoomButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * May be null, in which case the list shows no rows.
     */
    public List<ListItem> items;
    /**
     * Must be set before binding any device, category or room row, because those branches read
     * `canEdit`.
     */
    public LocationPermissions settings;
    public Location.UserSettings.PermissionType locationFilter;
    /**
     * Holds the parent's height in pixels, refreshed each time a holder is created.
     */
    public int itemHeight;


    public RoomButtonAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so holders are reused across all item kinds. Each branch
        // therefore resets the visibility, colour filter and text styling it relies on.
        return 0;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final var context = this.context;
        final var h = (ViewHolder) holder;
        // `items` must be non-null whenever the adapter reports a non-zero count.
        final var item = items.get(position);

        final var lp = h.itemView.getLayoutParams();
        // Five rows fill the parent; for example, a 1000 px parent gives 200 px rows.
        lp.height = itemHeight / 5;
        h.itemView.setLayoutParams(lp);

        // Show info on left-hand side of room
        Drawable icon = null;
        // The details block, name and count are realigned to the start on every bind, so a
        // recycled row never keeps other alignment rules.
        View v = h.detailsLayout;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        v.setLayoutParams(params);
        v = h.nameView;
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) v.getLayoutParams();
        params2.gravity = Gravity.START;
        v.setLayoutParams(params2);
        TextView findDevText = h.countView;
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) findDevText.getLayoutParams();
        params3.gravity = Gravity.START;
        findDevText.setLayoutParams(params3);


        // A missing context, asset manager or font file (the fonts are not in the tree's assets)
        // only drops the custom font; the row still binds with the default typeface.
        try {
            h.nameView.setTypeface(Typeface.createFromAsset(
                    context.getAssets(), "fonts/Barlow-SemiBold.ttf")
            );
        } catch (final RuntimeException ex) {
            ex.printStackTrace();
        }

        try {
            findDevText.setTypeface(Typeface.createFromAsset(
                    context.getAssets(), "fonts/Roboto-Light.ttf")
            );
        } catch (final RuntimeException ex) {
            ex.printStackTrace();
        }


        // The branch casts show the mapping: 2 is a `Device`, 0 a `DeviceGroup`, 1 a `Room` and 3
        // an `Article`.
        switch (ActionType.indexOf(item.type)) {
            case 2 -> {
                final var device = (Device) item.data;

                // Icon by device type ordinal
                icon = switch (device.type.ordinal()) {
                    case 2, 3 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_switcher);
                    case 12 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_plug);
                    case 17 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_brain);
                    case 19 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_plug);
                    case 22 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_flood);
                    case 24 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_plug30);
                    case 29 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_security);
                    case 39 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_movement);
                    case 52 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_easy_parking);
                    case 54, 59 ->
                            DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_easy_parking_barreras);
                    case 55, 60, 61 ->
                            DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_easy_access2);
                    case 56 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_checkea);
                    case 57 ->
                            DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_easy_access_ascensores);
                    case 58 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_easy_access);
                    case 63 -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_checkea);

					// Any device type ordinal not listed above falls back to the plug icon.
					default -> DeviceIcons.IconLoader.load(context, R.drawable.dispositivo_plug);
                };
                h.categoryButton.setImageDrawable(icon);
                // Clears the greyscale filter that a room row may have left on this recycled
                // button.
                h.categoryButton.setColorFilter(null);
                h.darkFilter.setVisibility(View.GONE);

                h.newsView.setVisibility(View.GONE);



                h.nameView.setText(device.desc);
                h.nameView.setAllCaps(true);
                h.nameView.setTextSize(18);
                // The singular string is used only when the count is exactly 1; zero and larger
                // counts use the plural form.
                h.countView.setText((item.count == 1) ? context.getString(R.string.room_device, item.count) : context.getString(R.string.room_devices, item.count));
                h.countView.setVisibility(View.VISIBLE);
                h.countView.setTextSize(12);

                // Rows with no devices are drawn in the disabled grey.
                if (item.count > 0) {
                    h.nameView.setTextColor(context.getColor(R.color.white));
                    h.countView.setTextColor(context.getColor(R.color.white));
                } else {
                    h.nameView.setTextColor(context.getColor(R.color.grey_text_disable));
                    h.countView.setTextColor(context.getColor(R.color.grey_text_disable));
                }

                // The cast requires the adapter's context to be a ZalnovelActivity.
                final var accentColor = ((ZalnovelActivity) context).getAccentColor();

                // Users who cannot edit get no touch handling on an empty device row.
                if (settings.canEdit || item.count > 0) {
                    h.categoryButton.setOnTouchListener(new DeviceTouchListener(this, h, accentColor, item, device));
                } else {
                    h.categoryButton.setOnTouchListener(null);
                }
            }
            case 0 -> {
                final var category = (DeviceGroup) item.data;

                // Category indices 0 to 4 have icons; any other index leaves the image empty and
                // the name null.
                icon = switch (ActionType.indexOf(category.type)) {
                    case 0 -> DeviceIcons.IconLoader.load(context, R.drawable.category_security);
                    case 1 -> DeviceIcons.IconLoader.load(context, R.drawable.category_access);
                    case 2 -> DeviceIcons.IconLoader.load(context, R.drawable.category_climate);
                    case 3 -> DeviceIcons.IconLoader.load(context, R.drawable.category_lights);
                    case 4 -> DeviceIcons.IconLoader.load(context, R.drawable.category_onoff);
                    default -> null;
                };

                h.categoryButton.setImageDrawable(icon);
                h.categoryButton.setColorFilter(null);
                h.darkFilter.setVisibility(View.GONE);

                h.newsView.setVisibility(View.GONE);



                h.nameView.setText(
                        switch (ActionType.indexOf(category.type)) {
                            case 0 -> context.getString(R.string.global_device_category_security);
                            case 1 -> context.getString(R.string.global_device_category_accesses);
                            case 2 -> context.getString(R.string.global_device_category_climate);
                            case 3 -> context.getString(R.string.global_device_category_lighting);
                            case 4 -> context.getString(R.string.global_device_category_onoff);
                            default -> null;
                        }
                );
                h.nameView.setAllCaps(true);
                h.nameView.setTextSize(18);
                // The button's id and tag both carry the category index, so code handling the
                // touch can tell which category it came from.
                h.categoryButton.setId(ActionType.indexOf(category.type));
                h.categoryButton.setTag(ActionType.indexOf(category.type));

                h.countView.setText((item.count == 1) ? context.getString(R.string.room_device, item.count) : context.getString(R.string.room_devices, item.count));
                h.countView.setVisibility(View.VISIBLE);
                h.countView.setTextSize(12);

                if (item.count == 0) {
                    h.nameView.setTextColor(context.getColor(R.color.grey_text_disable));
                    h.countView.setTextColor(context.getColor(R.color.grey_text_disable));
                } else {
                    h.nameView.setTextColor(context.getColor(R.color.white));
                    h.countView.setTextColor(context.getColor(R.color.white));
                }

                final var accentColor = ((ZalnovelActivity) context).getAccentColor();

                // Applies the same rule as device rows: the row is interactive if the user can
                // edit or the category has devices.
                if (settings.canEdit || item.count != 0) {
                    h.categoryButton.setOnTouchListener(new DeviceCategoryTouchListener(this, h, accentColor, item, category));
                } else {
                    h.categoryButton.setOnTouchListener(null);
                }
            }

            case 1 -> {
				final var room = (Room) item.data;
				final var accentColor = ((ZalnovelActivity) context).getAccentColor();

				h.newsView.setVisibility(View.GONE);

				h.nameView.setText(room.name);
				h.nameView.setAllCaps(true);
				h.nameView.setTextColor(context.getColor(R.color.white));
				h.nameView.setTextSize(18);


				// A null, empty or literal "null" background counts as no custom picture.
				if (room.background == null || room.background.isEmpty() || room.background.equals("null")) {
					h.darkFilter.setVisibility(View.GONE);
				} else {
					h.darkFilter.setVisibility(View.VISIBLE);
				}

				// Fall back to the default room background
				if (item.thumbnail == null) {
                    h.darkFilter.setVisibility(View.GONE);
					// The decoded default is stored on the item, so later binds reuse it instead
					// of decoding the resource again.
					item.thumbnail = BitmapFactory.decodeResource(context.getResources(), AppUtils.getRoomBackgroundRes(room));
				}

				h.categoryButton.setImageBitmap(item.thumbnail);

				// A saturation of 0 turns the room picture greyscale.
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(0);
				h.categoryButton.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

				int count = item.count;

				// The count line is hidden for empty rooms and otherwise uses the singular or
				// plural string.
				if (count == 0) {
					h.countView.setVisibility(View.GONE);
				} else if (count == 1) {
					h.countView.setText(context.getString(R.string.room_device, count));
					h.countView.setVisibility(View.VISIBLE);
					} else {
						h.countView.setText(context.getString(R.string.room_devices, count));
						h.countView.setVisibility(View.VISIBLE);
					}

                h.countView.setTextColor(context.getColor(R.color.white));
				h.countView.setTextSize(12);

				// Same rule as the other rows, but the listener is given the room rather than the
				// list item.
				if (settings.canEdit || count > 0) {
					h.categoryButton.setOnTouchListener(new RoomTouchListener(this, h, accentColor, room));
				} else {
					h.categoryButton.setOnTouchListener(null);
				}
			}

            case 3 -> {
                final var article = (Article) item.data;

                h.newsView.setVisibility(View.VISIBLE);
                h.nameView.setText(article.title);
                h.nameView.setTextColor(context.getColor(R.color.black));
                // Bold is set only here; the font calls at the top of the bind reset the typeface
                // for other row kinds.
                h.nameView.setTypeface(null, Typeface.BOLD);
                h.nameView.setTextSize(20);
                h.categoryButton.setImageBitmap(item.thumbnail);
                h.categoryButton.setColorFilter(null);
                h.darkFilter.setVisibility(View.GONE);

                h.countView.setText(article.description);
                h.countView.setTextColor(context.getColor(R.color.black));
                h.countView.setVisibility(View.VISIBLE);
                h.countView.setTextSize(14);

                final var accentColor = ((ZalnovelActivity) context).getAccentColor();
                // Article rows get a touch listener whatever the edit permission or count.
                h.categoryButton.setOnTouchListener(new LinkTouchListener(this, h, accentColor, article));
            }
        }

        // Keeps the accent's RGB and forces alpha to 0x58 (88 of 255, about 35% opacity). For
        // example, accent 0xFF2196F3 becomes 0x582196F3.
        int color = (0x58 << 24) | (((ZalnovelActivity) context).getAccentColor() & 0xFFFFFF);
        h.divider.setBackgroundColor(color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemHeight = parent.getHeight();
        final var v = android.support.v4.media.SilentErrorListener.inflate(parent, R.layout.room_button, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Looks up each child view once per created row, so binds avoid repeated `findViewById` calls.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageButton categoryButton;
        public final TextView nameView;
        public final TextView countView;
        public final LinearLayout detailsLayout;
        public final ImageView darkFilter;

        public final LinearLayout divider;
        public final TextView newsView;

        public ViewHolder(View itemView) {
            super(itemView);

            categoryButton = itemView.findViewById(R.id.ibCategory);
            nameView = itemView.findViewById(R.id.tvCategoryName);
            countView = itemView.findViewById(R.id.tvDeviceNumber);
            detailsLayout = itemView.findViewById(R.id.linlaRoomDetails);
            darkFilter = itemView.findViewById(R.id.ivDarkFilter);
            divider = itemView.findViewById(R.id.divider);
            newsView = itemView.findViewById(R.id.tvNews);
        }
    }
}
