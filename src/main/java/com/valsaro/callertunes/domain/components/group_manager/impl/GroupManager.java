package com.valsaro.callertunes.domain.components.group_manager.impl;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.GroupCaller;
import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.group_manager.IGroupManager;
import com.valsaro.callertunes.domain.components.group_manager.IGroupManagerCallback;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.model.group.IGroup;
import com.valsaro.callertunes.domain.model.people.IPeople;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GroupManager implements IGroupManager {

	private final IListenApi mApi;
	private final ISerializer mSerializer;
	private final ListenAppConfig.Preference<String> mAccessToken;
	private final IDataCache mDataCache;

	public static GroupManager create(IListenApi api, ISerializer serializer, ListenAppConfig.Preference<String> accessToken, IDataCache dataCache) {
		return new GroupManager(api, serializer, accessToken, dataCache);
	}

	private GroupManager(IListenApi api, ISerializer serializer, ListenAppConfig.Preference<String> accessToken, IDataCache dataCache) {
		mApi = api;
		mSerializer = serializer;
		mAccessToken = accessToken;
		mDataCache = dataCache;
	}

	@Override
	public List<IGroup> getGroups() {
		List<IGroup> groups = mDataCache.getGroup();
		return groups != null ? groups : new ArrayList<IGroup>();
	}

	@Override
	public void saveGroup(IGroup group, IGroupManagerCallback callback) {
		List<GroupCaller> callers = new ArrayList<GroupCaller>();
		for (IPeople people : group.getMembers()) {
			callers.add(new GroupCaller(people.getName(), people.getPhoneNumber()));
		}
		if (group.getId() == null) {
			mApi.createGroup(mAccessToken.getValue(), group.getName(), callers, null, null, null, null, null, null, reply(null, callback));
		} else {
			mApi.updateGroup(mAccessToken.getValue(), group.getId(), group.getName(), callers, null, null, null, null, null, null,
					reply(group.getId(), callback));
		}
	}

	@Override
	public void deleteGroup(IGroup group, IGroupManagerCallback callback) {
		mApi.deleteGroup(mAccessToken.getValue(), group.getId(), reply(group.getId(), callback));
	}

	/**
	 * The one reply path. On NONE the cached group with the id given is dropped and the group the
	 * server answers (none for a delete) is added; then the callback.
	 */
	private IListenApiListener<JSONObject> reply(final String groupId, final IGroupManagerCallback callback) {
		return new IListenApiListener<JSONObject>() {
			@Override
			public void onDoneListenApi(ListenApiStatus status, JSONObject response) {
				boolean succeeded = status == ListenApiStatus.DONE && "NONE".equals(response.optString("errorCode"));
				if (succeeded) {
					List<IGroup> groups = new ArrayList<IGroup>();
					for (IGroup cached : getGroups()) {
						if (!cached.getId().equals(groupId)) {
							groups.add(cached);
						}
					}
					IGroup answered = mSerializer.readGroup(StructuredStorageJSON.createFromString(response.toString()).getStructured("group"));
					if (answered != null) {
						groups.add(answered);
					}
					mDataCache.setGroup(groups);
				}
				if (callback != null) {
					callback.onComplete(succeeded);
				}
			}
		};
	}
}
