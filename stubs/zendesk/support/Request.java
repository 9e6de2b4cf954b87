// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package zendesk.support;

/** A support request kept on the device. */
public class Request {
    private final String mId;
    private final String mSubject;
    private final String mDescription;

    Request(String id, String subject, String description) {
        mId = id;
        mSubject = subject;
        mDescription = description;
    }

    public String getId() {
        return mId;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getDescription() {
        return mDescription;
    }
}
