// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package zendesk.core;

/** Who the support requests belong to. */
public interface Identity {
}
