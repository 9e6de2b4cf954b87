package com.valsaro.callertunes.domain.components.group_manager;

import com.valsaro.callertunes.domain.model.group.IGroup;

import java.util.List;

/**
 * The user's caller groups.
 */
public interface IGroupManager {

	/** Never null. */
	List<IGroup> getGroups();

	/** Creates the group on the server when it has no id yet, else updates its name and members. callback may be null. */
	void saveGroup(IGroup group, IGroupManagerCallback callback);

	void deleteGroup(IGroup group, IGroupManagerCallback callback);
}
