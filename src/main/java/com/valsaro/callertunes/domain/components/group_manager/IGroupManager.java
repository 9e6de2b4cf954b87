package com.valsaro.callertunes.domain.components.group_manager;

/**
 * The user's caller groups. ListenApp builds and holds it; no code asks it anything, so it
 * declares nothing.
 */
public interface IGroupManager {
}
