/*
 * Combines five API sub-interfaces into one type for callers and implementers.
 */
package com.valsaro.callertunes.domain.components.api;

public interface IListenApi extends
        IListenApiAuth,
        IListenApiEcommerce,
        IListenApiStore,
        IListenApiUser,
        IListenApiImage
{
}
