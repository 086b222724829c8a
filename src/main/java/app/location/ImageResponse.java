package app.location;

/**
 * Body of the answer to a picture upload (room background): the JSON of the updated room.
 */
public final class ImageResponse {
    /**
     * The raw JSON text as received; it is not parsed here.
     */
    public final String body;

    public ImageResponse(String body) {
        this.body = body;
    }
}
