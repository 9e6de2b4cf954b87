// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package com.zendesk.service;

/** Result of an asynchronous Zendesk call, delivered on the main thread. */
public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
