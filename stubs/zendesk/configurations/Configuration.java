// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package zendesk.configurations;

/** Settings handed from one Zendesk screen to the next. */
public interface Configuration {
}
