/*
 * Runnable that holds four untyped arguments and a type code, and its run method casts them to
 * match that code to do one of five jobs. The jobs are: show a location picker dialog, parse and
 * cache location customization JSON, rename and save a room, finish a login, or download an image
 * into a file and show it. Callers must pass the arguments in the order and types the chosen
 * branch casts to, or run throws ClassCastException. Worker-side branches post their UI work to
 * the main looper, but case 0 builds and shows a dialog directly, so it needs a thread with a
 * Looper, normally the main thread.
 */
package app.location;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import account.LoginErrorRunnable;
import account.LoginFlow;
import app.background.TaskRunnable2;
import app.background.TaskRunner;
import app.data.CardInfo;
import app.utilities.AppUtils;
import app.utilities.ImageUpdateRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four slots have no fixed type; what each means depends on type, and the default branch takes
 * every code other than 0 to 3.
 */
public final class BackgroundTask implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The type code comes last, after the four slots that the selected branch will cast.
     */
    public BackgroundTask(Object a, Object b, Object c, Object d, int type) {
        this.type = type;
        this.first = a;
        this.second = b;
        this.third = c;
        this.fourth = d;
    }

    @Override
    public final void run() {
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (this.type) {
            case 0: {
                LocationMainPresenter presenter = (LocationMainPresenter) first;
                List list = (List) second;
                CardInfo callback = (CardInfo) third;
                Card card = (Card) fourth;
                LocationMainActivity activity = (LocationMainActivity) presenter.view;
                int size = list.size();
                // checkedItem starts at 0, so the first entry is preselected when no location is
                // flagged default; if several are flagged, the last one wins because the loop
                // keeps overwriting it (flags at 1 and 3 give 3).
                int checkedItem = 0;
                String[] names = new String[size];
                int itemIndex = 0;
                while (itemIndex < size) {
                    Location loc = (Location) list.get(itemIndex);
                    names[itemIndex] = loc.name;
                    if (loc.defaultLocation) {
                        checkedItem = itemIndex;
                    }
                    itemIndex++;
                }
                // The single-choice listener is null, so tapping an item only moves the dialog's
                // own check mark; the positive button's listener receives the list, callback and
                // card.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.select_location))
                        .setSingleChoiceItems(names, checkedItem, null)
                        .setPositiveButton(R.string.select, new CardLocationClickListener(activity, list, callback, card))
                        .show();
                break;
            }
            case 1: {
                LocationApi api = (LocationApi) first;
                String response = (String) second;
                Location loc = (Location) third;
                Context context = (Context) fourth;
                try {
                    JSONObject json = new JSONObject(response);
                    // Customization is parsed and cached before the callback is told, so the
                    // callback gets the updated location; malformed JSON skips the cache and the
                    // callback alike.
                    loc.parseCustomization(json);
                    loc.cache(context);
                    ((LocationUpdater) api.callback).updateLocation(loc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                BitmapLoader loader = (BitmapLoader) first;
                Room room = (Room) second;
                String name = (String) third;
                Context context = (Context) fourth;
                // The new name is set and saved before the presenter is notified, so the presenter
                // receives the room already carrying the name.
                room.name = name;
                room.save(context);
                ((RoomCustomizationPresenter) loader.callback).updateRoom(room);
                return;
            }
            case 3: {
                LoginFlow login = (LoginFlow) first;
                String code = (String) second;
                String rootUrl = (String) third;
                String flowId = (String) fourth;
                try {
                    // Builds login info from the code, root URL and flow id and finishes the login
                    // on this thread; only the two UserManager exceptions are caught, after which
                    // an error runnable with code 1 is posted to the main thread.
                    login.finishLogin(login.helper.createLoginInfo(login.activity, code, rootUrl, flowId));
                } catch (UserManager.UnknownErrorException | UserManager.UserNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new LoginErrorRunnable(login, 1));
                }
                break;
            }
            default: {
                String urlStr = (String) first;
                File file = (File) second;
                ImageView imageView = (ImageView) third;
                Context context = (Context) fourth;
                HttpURLConnection conn = null;
                try {
                    // The body is written to file only when the server answers 200; any other
                    // status leaves the file as it was, and the decode below still runs on it.
                    conn = (HttpURLConnection) new URL(urlStr).openConnection();
                    conn.connect();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream input = conn.getInputStream();
                             FileOutputStream fos = new FileOutputStream(file)) {
                            // Copies in 16 KB chunks until read returns 0 or -1.
                            byte[] buffer = new byte[16384];
                            while (true) {
                                int read = input.read(buffer);
                                if (read <= 0) break;
                                fos.write(buffer, 0, read);
                            }
                        }
                    }
                    // A decoded bitmap is posted to the image view; a null result posts a
                    // TaskRunner with code 16 instead.
                    Bitmap bmp = AppUtils.decodeSampledBitmap(file);
                    if (bmp != null) {
                        new Handler(Looper.getMainLooper()).post(new ImageUpdateRunnable(imageView, bmp, 0));
                    } else {
                        new Handler(Looper.getMainLooper()).post(new TaskRunner(16, imageView, context));
                    }
                    conn.disconnect();
                } catch (MalformedURLException e) {
                    // A malformed URL posts a TaskRunnable2 with code 19 on the main thread; other
                    // I/O errors are only logged, so the image view gets no update.
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable2(19, imageView, context));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success and after any caught exception, disconnecting whenever a
                    // connection was opened.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                break;
            }
        }
    }
}
