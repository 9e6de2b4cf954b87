// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package zendesk.core;

/** An identity known only by a display name. */
public class AnonymousIdentity implements Identity {
    private final String mName;

    private AnonymousIdentity(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "AnonymousIdentity(" + mName + ")";
    }

    public static class Builder {
        private String mName;

        public Builder withNameIdentifier(String name) {
            mName = name;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(mName);
        }
    }
}
