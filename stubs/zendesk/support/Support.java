// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private ProviderStore mProviderStore;

    /** Sets up the providers over the context Zendesk was initialized with. */
    public void init(Zendesk zendesk) {
        mProviderStore = new ProviderStore(new RequestProvider(zendesk.context()));
    }

    /** Null before init. */
    public ProviderStore provider() {
        return mProviderStore;
    }
}
