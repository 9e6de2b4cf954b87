// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
package com.zendesk.service;

/** A failed Zendesk call. */
public class ErrorResponse {
}
