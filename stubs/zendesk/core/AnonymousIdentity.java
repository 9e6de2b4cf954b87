// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package zendesk.core;

/** An identity known only by a display name, which no Zendesk service receives here. */
public class AnonymousIdentity implements Identity {

    public static class Builder {
        /**
         * The name is dropped here, unlike the Zendesk builder, which keeps it.
         */
        public Builder withNameIdentifier(String name) {
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity();
        }
    }
}
