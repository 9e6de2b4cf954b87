// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package zendesk.support;

import java.util.Map;

/** The requests with unread replies: request id to the number of unread replies. */
public class RequestUpdates {
    private final Map<String, Integer> mUpdates;

    RequestUpdates(Map<String, Integer> updates) {
        mUpdates = updates;
    }

    public boolean hasUpdatedRequests() {
        return !mUpdates.isEmpty();
    }

    public Map<String, Integer> getRequestUpdates() {
        return mUpdates;
    }
}
