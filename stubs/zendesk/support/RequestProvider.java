// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
// Requests are kept on the device in the SharedPreferences file "zendesk_requests", key "requests":
// a JSON array, newest first, of {"id", "subject", "description", "unread": n}.
// "unread" counts support replies the user has not seen; no service sends replies to this stand-in,
// so it stays 0 unless the file is given one.
package zendesk.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestProvider {
    private static final String KEY_REQUESTS = "requests";

    private final SharedPreferences mPreferences;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    RequestProvider(Context context) {
        mPreferences = context.getSharedPreferences("zendesk_requests", Context.MODE_PRIVATE);
    }

    /** All kept requests, newest first, on the main thread. */
    public void getAllRequests(final ZendeskCallback<List<Request>> callback) {
        try {
            JSONArray array = read();
            final List<Request> requests = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                requests.add(new Request(item.getString("id"), item.optString("subject"), item.optString("description")));
            }
            post(callback, requests);
        } catch (JSONException e) {
            postError(callback);
        }
    }

    /** The kept requests with unread replies, on the main thread. */
    public void getUpdatesForDevice(final ZendeskCallback<RequestUpdates> callback) {
        try {
            JSONArray array = read();
            Map<String, Integer> updates = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                int unread = item.optInt("unread");
                if (unread > 0) {
                    updates.put(item.getString("id"), unread);
                }
            }
            post(callback, new RequestUpdates(updates));
        } catch (JSONException e) {
            postError(callback);
        }
    }

    /** Keeps a new request in front of the others. */
    public void createRequest(String subject, String description) throws JSONException {
        // The request is written to the device only and nothing comes back; the SDK's
        // createRequest instead takes a CreateRequest and a ZendeskCallback and sends the request
        // to the Zendesk service.
        JSONObject item = new JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("subject", subject)
                .put("description", description)
                .put("unread", 0);
        JSONArray array = read();
        JSONArray updated = new JSONArray().put(item);
        for (int i = 0; i < array.length(); i++) {
            updated.put(array.get(i));
        }
        write(updated);
    }

    /** Marks every reply as seen, as when the request list is shown. */
    public void markRequestUpdatesRead() throws JSONException {
        JSONArray array = read();
        for (int i = 0; i < array.length(); i++) {
            array.getJSONObject(i).put("unread", 0);
        }
        write(array);
    }

    private JSONArray read() throws JSONException {
        return new JSONArray(mPreferences.getString(KEY_REQUESTS, "[]"));
    }

    private void write(JSONArray array) {
        mPreferences.edit().putString(KEY_REQUESTS, array.toString()).apply();
    }

    private <T> void post(final ZendeskCallback<T> callback, final T result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void postError(final ZendeskCallback<?> callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new ErrorResponse());
            }
        });
    }
}
