// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package zendesk.support;

/** A value for one field of a ticket form; only the Zendesk service reads it, so nothing here keeps it. */
public class CustomField {
    public CustomField(Long id, String value) {
    }
}
