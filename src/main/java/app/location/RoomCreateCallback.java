/*
 * On a successful Volley response, starts a new thread that runs `BackgroundTask` in mode 2. That
 * task receives the stored owner, room, code and context; the response body itself is ignored.
 */
package app.location;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Room;
import com.android.volley.Response;

public final class RoomCreateCallback implements Response.Listener {
	public final BitmapLoader owner;
	public final Room room;
	public final String code;
	public final Context context;

	public RoomCreateCallback(Context context, BitmapLoader owner, Room room, String code) {
		this.owner = owner;
		this.room = room;
		this.code = code;

		this.context = context;
	}

	@Override
	public void onResponse(Object response) {
		var room = this.room;
		var code = this.code;
		var context = this.context;

		new Thread(new BackgroundTask(owner, room, code, context, 2)).start();
	}
}
