// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
// No Zendesk service is contacted: requests are kept on the device (see zendesk.support.RequestProvider).
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private Context mContext;
    private Identity mIdentity;

    /** Keeps the context; the account url and keys are not used here. */
    public void init(Context context, String url, String appId, String oauthClientId) {
        mContext = context;
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }

    public Identity getIdentity() {
        return mIdentity;
    }

    /** The context given to init, or null before it. */
    public Context context() {
        return mContext;
    }
}
