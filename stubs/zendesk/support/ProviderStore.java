// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package zendesk.support;

/** The providers Support hands out. */
public class ProviderStore {
    private final RequestProvider mRequestProvider;

    ProviderStore(RequestProvider requestProvider) {
        mRequestProvider = requestProvider;
    }

    public RequestProvider requestProvider() {
        return mRequestProvider;
    }
}
