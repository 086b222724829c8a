/*
 * Presenter for the room customization screen. It takes the room from the launching intent's
 * "room" extra and uploads a chosen background bitmap for it. When the server replies with the
 * updated room, it saves the room, sets it as the activity's OK result and posts a UI refresh.
 * Bitmaps given to setBitmap are posted to the main thread for display. The view passed in must
 * also be a ZalnovelActivity and a Context.
 */
package app.location;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Room;

import api.ApiRequest;
import app.background.TaskRunner;
import app.background.TaskRunnable2;
import app.callbacks.VideoViewCallback;

public final class RoomCustomizationPresenter implements DeviceListener, BitmapView {

    public final RoomCustomizationView activity;

    public final BitmapLoader bitmapLoader;

    public Room room;

    public RoomCustomizationPresenter(RoomCustomizationView activity) {
        this.activity = activity;
        this.bitmapLoader = new BitmapLoader(this);
        // The "room" extra must be present before uploadBackground runs, because that method reads
        // room.uid. onImageResponse skips a null room.
        this.room = (Room) ((ZalnovelActivity) activity).getIntent().getParcelableExtra("room");
    }

    public final void updateRoom(Room room) {
        this.room = room;
        Intent intent = new Intent();
        // The result intent returns the updated room under the same "room" key that the presenter
        // reads it from.
        intent.putExtra("room", room);
        ((ZalnovelActivity) this.activity).setResult(Activity.RESULT_OK, intent);
        // The refresh is posted to the main looper, so updateRoom can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new TaskRunner(11, this, room));
    }

    public final void showBitmap(Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(new TaskRunnable2(12, this, bitmap));
    }

    /**
     * The upload answered with the room as the server now has it; it is stored and returned to
     * the caller. A body that is not a room leaves the room as it was.
     */
    @Override
    public final void onImageResponse(ImageResponse response) {
        try {
            Room updated = this.room;
            // readFromJson updates the room in place. Only when it returns true is the room saved
            // locally and passed to updateRoom.
            if (updated != null && updated.readFromJson(new JSONObject(response.body))) {
                updated.save((Context) this.activity);
                updateRoom(updated);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setBitmap(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    public final void uploadBackground(Bitmap bitmap) {
        Context context = (Context) this.activity;
        Room room = this.room;
        BitmapLoader loader = this.bitmapLoader;
        loader.getClass();
        // The URL ends with the room uid, so each upload targets one room.
        String url = context.getString(R.string.api_url) + "/api/1.0/room/customization/upload/background/" + room.uid;
        // VideoViewCallback is given the loader and the bitmap to handle the reply. The request is
        // tagged ROOM_CUSTOMIZATION_UPLOAD_BACKGROUND.
        ZalnovelAPP.instance.enqueue(new BitmapUploadRequest(bitmap, url, new VideoViewCallback(loader, bitmap), new ApiRequest(context, "ROOM_CUSTOMIZATION_UPLOAD_BACKGROUND"), context));
    }
}
