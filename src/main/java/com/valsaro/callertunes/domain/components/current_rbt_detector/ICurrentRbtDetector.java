/*
 * Finds the ringback tone that a given caller's phone number currently hears.
 */
package com.valsaro.callertunes.domain.components.current_rbt_detector;

import com.valsaro.callertunes.domain.model.rbt.IRbt;

public interface ICurrentRbtDetector {

	public IRbt findCurrentRbtByPhoneNumber(String phoneNumber);

}
