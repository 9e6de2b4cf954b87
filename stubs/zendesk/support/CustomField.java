// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package zendesk.support;

/** A value for one field of a ticket form. */
public class CustomField {
    private final Long mId;
    private final String mValue;

    public CustomField(Long id, String value) {
        mId = id;
        mValue = value;
    }

    public Long getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }
}
