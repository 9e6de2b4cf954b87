// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package com.zendesk.service;

/** A failed Zendesk call. */
public class ErrorResponse {
    private final String mReason;

    public ErrorResponse(String reason) {
        mReason = reason;
    }

    public String getReason() {
        return mReason;
    }
}
