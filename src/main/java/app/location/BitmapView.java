package app.location;

import android.graphics.Bitmap;

/**
 * Receiver of a picture upload's outcome (RoomCustomizationPresenter): the server's answer, then
 * the uploaded bitmap to show.
 */
public interface BitmapView {
    /**
     * Gets the updated room's JSON, wrapped in an ImageResponse.
     */
    void onImageResponse(ImageResponse response);

    void setBitmap(Bitmap bitmap);
}
