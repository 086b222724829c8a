/*
 * Adapter for the security-zones list. Each zone JSON object gets a row with its name, a static
 * map image, a marker sized by accuracy, an address geocoded in the background and a delete
 * button, and one trailing row opens the address search. View type 1 is a zone row and type 2 the
 * add row, chosen by comparing the position with zones.size(). Map images are downloaded by
 * ImageLoadTask, downscaled in downloadBitmap and kept in a BitmapCache keyed by map URL, while
 * deletion runs through DeleteZoneClickListener.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity;
import com.sylemex.zalnovel.legacy.ZalnovelSecurityZonesActivity;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Holds only zones with a usable latitude. Positions 0 to size-1 map to these, and the
     * position after them is the add row.
     */
    public final ArrayList<JSONObject> zones;
    public final BitmapCache bitmapCache;

    /**
     * The activity is stored as a plain Context, but it is cast back to Activity wherever its uid
     * intent extra is read.
     */
    public ZoneAdapter(ZalnovelSecurityZonesActivity context, JSONArray zones) {
        this.context = context;
        this.zones = new ArrayList<JSONObject>();
        for(int i = 0; i < zones.length(); i++) {
            try {
                // Skips zones whose lat is JSON null or whose integer lat is -180; getInt
                // truncates, so -180.4 is skipped too. A zone with no lat throws JSONException,
                // which is only logged, so that zone is left out as well.
                if(zones.getJSONObject(i).get("lat").equals(JSONObject.NULL) || zones.getJSONObject(i).getInt("lat") == -180)
                    continue;

                this.zones.add(zones.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // One eighth of the heap limit in KB, matching BitmapCache's KB sizes. For example, a 256
        // MB maxMemory gives 262,144 KB / 8 = 32,768 KB.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        bitmapCache = new BitmapCache(cacheSize);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch(viewType) {
            case 1: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_security_zone, parent, false);
                return new ZoneViewHolder(v);
            }
            case 2: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add, parent, false);
                return new AddZoneViewHolder(v);
            }
        }

        // getItemViewType only ever returns 1 or 2, so this return is not reached.
        return null;
    }

    @SuppressLint("StaticFieldLeak")
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public final ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            try {
                Bitmap b = downloadBitmap(params[0]);
                // The bitmap is stored only if no entry exists yet, so when two binds load the
                // same URL the first cached bitmap stays. A null result from undecodable data is
                // never cached.
                if(bitmapCache.get(String.valueOf(params[0])) == null && b != null)
                    bitmapCache.put(String.valueOf(params[0]), b);
                return b;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            BitmapDrawable d = new BitmapDrawable(context.getResources(), result);
            imageView.setImageDrawable(d);
        }
    }

    /**
     * Decodes over two connections: the first pass reads only the image bounds to pick a
     * power-of-two sample size, and the second decodes the pixels at that reduced size.
     */
    public static Bitmap downloadBitmap(final String bitmapURL) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final URL url = new URL(bitmapURL);
        // Read the image bounds only
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);
        final int height = options.outHeight;
        final int width  = options.outWidth;
        // Calculate sample size
        int inSampleSize = 1;
        // The size doubles while height exceeds 360 and width exceeds 640. For a 720x1280 image,
        // 720 > 360 and 1280 > 640 give 2, then 720/2 = 360 is not above 360, so it stops at 2 and
        // yields 360x640.
        if (height > 360 || width > 640) {
            while (height / inSampleSize > 360 && width / inSampleSize > 640)
                inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        // Decode for real with the computed sample size
        options.inJustDecodeBounds = false;
        // The first stream is consumed, so open a new connection
        return BitmapFactory.decodeStream(new URL(bitmapURL).openConnection().getInputStream(), null, options);
    }

    @Override
    public int getItemViewType(int pos) {
        // Position zones.size(), the one after the last zone, is the add row.
        if(pos < zones.size())
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(position < zones.size()) {
            final ZoneViewHolder vh = (ZoneViewHolder) holder;
            final JSONObject zone = zones.get(position);

            // A missing name falls back to the unknown string. The address shows a placeholder
            // until the geocoder thread replaces it.
            vh.nameText.setText(zone.optString("name", context.getString(R.string.unknown)));
            vh.addressText.setText(context.getString(R.string.getting_address));

            vh.mapLayout.setVisibility(View.VISIBLE);
            String mapUrl;
            try {
                // lat and long are read as strings and placed into the URL as they are. This URL
                // is also the cache key, so zones at the same coordinates share one bitmap.
                mapUrl = "http://maps.google.com/maps/api/staticmap?center=" + zone.getString("lat") + "," + zone.getString("long") + "&zoom=16&size=640x360";
            } catch (JSONException e) {
                e.printStackTrace();
                mapUrl = null;
            }
            if(mapUrl != null) {
                // A cache hit is shown at once; a miss starts an ImageLoadTask on AsyncTask's
                // default serial executor.
                Bitmap b = bitmapCache.get(mapUrl);
                if(b != null) {
                    BitmapDrawable d = new BitmapDrawable(context.getResources(), b);
                    vh.logoImage.setImageDrawable(d);
                }
                else {
                    ImageLoadTask task = new ImageLoadTask(vh.logoImage);
                    task.execute(mapUrl);
                }
            }

            // Adjust accuracy image
            final double accuracy = zone.optDouble("accuracy", 0);
            // accuracy defaults to 0 and is scaled by 2 / 2.5, which is 0.8 dp per unit. For
            // example, an accuracy of 50 gives a 40 dp square marker, and 0 gives a zero-size one.
            final float accPx = (float) ((accuracy * 2) / 2.5);
            ImageView iv = vh.locationImage;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            params.width = (int) AppUtils.dpToPx(context, accPx);
            params.height = (int) AppUtils.dpToPx(context, accPx);
            iv.setLayoutParams(params);
            iv.setVisibility(View.VISIBLE);

            // A new listener is set on every bind, so the button always refers to the zone
            // currently bound to this row.
            vh.deleteButton.setOnClickListener(new DeleteZoneClickListener(this, zone));

            final ZoneViewHolder holder1 = vh;
            // A plain thread per bind runs the blocking Geocoder lookup. The text is posted back
            // to the main looper because views may only change there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        final List<Address> addresses = geocoder.getFromLocation(zone.getDouble("lat"),zone.getDouble("long"),1);
                        // An empty list makes get(0) throw IndexOutOfBoundsException, which is
                        // caught below, so the placeholder text stays.
                        if (addresses == null) return;
                        final Address address = addresses.get(0);
                        ArrayList<String> addressFragments = new ArrayList<>();
                        // getMaxAddressLineIndex is inclusive, hence the <= comparison; a value of
                        // -1 adds no lines and leaves an empty text.
                        for(int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                            addressFragments.add(address.getAddressLine(i));

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ZoneViewHolder holder = holder1;
                                holder.addressText.setText(TextUtils.join(System.getProperty("line.separator"), addressFragments));
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    catch(IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
        else {
            AddZoneViewHolder vh = (AddZoneViewHolder) holder;
            vh.addLabel.setText(context.getString(R.string.add_new_zone));
            // The add row opens the address search, passing the current activity's uid intent
            // extra on as watch_uid.
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ZalnovelAddressSearchActivity.class);
                    i.putExtra("watch_uid", ((Activity)context).getIntent().getStringExtra("uid"));
                    context.startActivity(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the trailing add row, so the add row shows even when there are no zones.
        return zones.size() + 1;
    }

    /**
     * Holds a zone row's views, looked up once when the row is created and reused on each rebind.
     */
    public final class ZoneViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView addressText;
        public final LinearLayout mapLayout;
        public final ImageView logoImage;
        public final ImageButton deleteButton;
        public final ImageView locationImage;

        public ZoneViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.tvZoneName);
            addressText = (TextView) v.findViewById(R.id.tvZoneAddress);
            mapLayout = (LinearLayout) v.findViewById(R.id.linlaMap);
            logoImage = (ImageView) v.findViewById(R.id.ivLogoTop);
            deleteButton = (ImageButton) v.findViewById(R.id.ibDeleteBlock);
            this.locationImage = v.findViewById(R.id.ivLocationCenter);
        }
    }

    public final class AddZoneViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole row view is kept so that a click anywhere on the row opens the address search.
         */
        public final View rootView;
        public final TextView addLabel;

        public AddZoneViewHolder(View v) {
            super(v);
            this.rootView = v;
            this.addLabel = (TextView) v.findViewById(R.id.textView);
        }
    }
}
