// Stand-in event server (stands in for the event's REST server): a route's answer.
package eventserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An HTTP status and a JSON body. Every reply has a body: the app's typed calls read one.
 */
public class Reply {
    private final int status;
    private final JsonElement body;

    public Reply(int status, JsonElement body) {
        this.status = status;
        this.body = body;
    }

    public static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    /**
     * 200 with an empty object.
     */
    public static Reply ok() {
        return new Reply(200, new JsonObject());
    }

    /**
     * The status with {"message": message}.
     */
    public static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    public int getStatus() {
        return status;
    }

    public JsonElement getBody() {
        return body;
    }
}
