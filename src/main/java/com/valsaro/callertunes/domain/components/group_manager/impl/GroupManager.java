/*
 * Produces a group manager with no state or behaviour, to satisfy IGroupManager.
 */
package com.valsaro.callertunes.domain.components.group_manager.impl;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.group_manager.IGroupManager;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;

public class GroupManager implements IGroupManager {

	/** Takes the parts ListenApp assembles it from; no code sends it a request, so it keeps none. */
	public static GroupManager create(IListenApi api, ISerializer serializer, ListenAppConfig.Preference<String> accessToken, IDataCache dataCache) {
		// Every argument is ignored, so each call returns a new, empty, independent instance.
		return new GroupManager();
	}
}
