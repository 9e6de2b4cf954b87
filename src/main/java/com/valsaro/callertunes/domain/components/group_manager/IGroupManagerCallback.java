package com.valsaro.callertunes.domain.components.group_manager;

public interface IGroupManagerCallback {

	void onComplete(boolean succeeded);
}
