/*
 * Works out which ringback tone a caller hears right now by reading the data cache in a fixed
 * priority. An active status comes first if the caller may hear it. Next, an unknown number uses
 * its group tone, or else the holiday or default tone. A known number uses its special-occasion
 * tone, then the auto-holiday tone, then its slot's own tone. Each helper catches its own
 * exceptions and returns null or false, so a failure falls through to a later rule. A null result
 * is finally replaced by the default tone of the slot for others.
 */
package com.valsaro.callertunes.domain.components.current_rbt_detector.impl;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.current_rbt_detector.ICurrentRbtDetector;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.model.group.IGroup;
import com.valsaro.callertunes.domain.model.holiday.IHoliday;
import com.valsaro.callertunes.domain.model.holiday.IHolidayList;
import com.valsaro.callertunes.domain.model.people.IPeople;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.domain.model.slot.ISlotList;
import com.valsaro.callertunes.domain.model.slot.ISpecialOccasion;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;
import com.valsaro.callertunes.foundation.phonenumber.PhoneUtil;
import com.valsaro.callertunes.ui.common.UiUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CurrentRbtDetector implements ICurrentRbtDetector {

	private IDataCache mDataCache;

	/**
	 * Returns null instead of throwing when no cache is given, so callers must check the result.
	 */
	public static CurrentRbtDetector create(IDataCache dataCache) {

		if(dataCache == null) {
			return null;
		}

		return new CurrentRbtDetector(dataCache);
	}

	private CurrentRbtDetector(IDataCache dataCache) {
		mDataCache = dataCache;
	}

	/**
	 * Example: the caller matches no slot and no group, the slot for others has auto holiday
	 * enabled, and today holds an enabled holiday. The result is that holiday's tone. If the
	 * holiday is disabled, the result is the others' default tone instead.
	 */
	@Override
	 public IRbt findCurrentRbtByPhoneNumber(String phoneNumber) {
		IRbt currentRbt = null;
		// One timestamp is taken so that the holiday and special-day checks judge the same
		// instant.
		Date currentTime = new Date();

		try {
			ISlot slot;
			IGroup group;

			UiUtils.log("findCurrentRbtByPhoneNumber", "#1");
			UiUtils.log("findCurrentRbtByPhoneNumber", "#2");

			// A status overrides every slot, group and holiday rule. It applies only when the
			// cache holds an active status and the caller's slot, or the others slot for unknown
			// numbers, allows manual status play.
			if(isStatusOn() && callerCanHearMyStatus(phoneNumber)) {
				currentRbt = getActiveStatusRbt();
				UiUtils.log("findCurrentRbtByPhoneNumber", "#3");
			} else {
				// 상태가 존재하지 않거나 상위 재생이 아닌 경우

				slot = getSlotForPhoneNumber(phoneNumber);
				group = getGroupForPhoneNumber(phoneNumber);
				UiUtils.log("findCurrentRbtByPhoneNumber", "#5");

				// "Unknown" means no slot matched. A matching group is consulted only here, so a
				// number that has a slot ignores its group.
				if(phoneNumberIsUnknown(slot)) {

					if(group != null) {
						currentRbt = group.getAssignedRbtForDisplay();
					} else if(unknownPeopleCanHearAutoHolidayRbt()) {

						IHoliday holiday = findHolidayAt(currentTime);

						// 알수 없는 번호의 공휴일설정
						if(holidayExist(holiday) && holidayEnabled(holiday)) {
							currentRbt = holiday.getRbt();
						} else {
							// 알수 없는 번호의 Default RBT
							currentRbt = getDefaultRbt();
						}
					} else {
						// 알수 없는 번호의 Default RBT
						currentRbt = getDefaultRbt();
					}

				} else if(isSpecialDay(currentTime, slot) && isSpecialDayEnabled(slot)) {
					// Special Occasion
					currentRbt = getSpecialDayRbt(slot);
				} else {
					// Auto Holiday
					IHoliday holiday = findHolidayAt(currentTime);
					// The special occasion was already ruled out, and the holiday applies only if
					// this caller's slot has auto holiday enabled.
					if(holidayExist(holiday) && holidayEnabled(holiday) && peopleCanHearAutoHolidayRbt(slot)) {
						currentRbt = holiday.getRbt();
					} else {

						// Assigned RBT
						currentRbt = slot.getAssignedRbtForDisplay();
					}
				}
			}

		} catch(Exception e) {
			// An exception leaves `currentRbt` as it was, often null, and the block below then
			// falls back to the default.
			e.printStackTrace();
		}

		try {
			// Covers every branch that yielded null, including a slot or group with no assigned
			// tone.
			if(noRbtIsExistForThisPeople(currentRbt)) {
				currentRbt = getDefaultRbt();
				UiUtils.log("findCurrentRbtByPhoneNumber", "#6");
			}

			// If the default tone is also missing, the method returns null.
			if(defaultRbtIsNotExistInterestinglyAlthoughItIsExtremelyExceptionalCase(currentRbt)) {
				currentRbt = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return currentRbt;
	}

	/**
	 * Returns false on any exception, for example when the cache has no account.
	 */
	private boolean isPhoneNumberMatchedInPhoneInfoAndServerData() {

		try {

			String phoneNumberInPhoneInfo = ListenApp.instance().phone().getNumber();

			String phoneNumberInServerData = mDataCache.getAccount().getPhoneNumber();

			return PhoneUtil.is00RemovedDigitEqual(phoneNumberInPhoneInfo, phoneNumberInServerData);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 0. 서버정보에 구독자의 상태가 등록되어 있음
	private boolean isStatusOn() {

		try {
			return (mDataCache.getActiveStatus() != null);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 1. 발신자는 구독자 현재 상태를 들을 수 있다.
	private boolean callerCanHearMyStatus(String phoneNumber) {

		try {

			// The slot is looked up again here. For an unknown number the others slot's manual
			// status flag decides.
			ISlot slot = getSlotForPhoneNumber(phoneNumber);

			if(phoneNumberIsUnknown(slot)) {
				if(unknownPeopleCanHearMyStatus() == false) {
					return false;
				}
			} else {

				if(peopleCanHearStatus(slot) == false) {
					return false;
				}
			}

			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 3. Status 재생
	private IRbt getActiveStatusRbt() {

		try {

			IActiveStatus activeStatus = mDataCache.getActiveStatus();
			if(activeStatus == null) {
				return null;
			}

			// A null status throws on `getRbt` and is caught, giving null. A tone that is found is
			// returned as a clone.
			IRbt statusRbt = activeStatus.getStatus().getRbt();
			if(statusRbt == null) {
				return null;
			}

			return statusRbt.clone();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 4. 발신자 번호가 할당된 슬롯을 찾는다.
	private ISlot getSlotForPhoneNumber(String phoneNumber) {

		try {

			ISlotList slotList = mDataCache.getSlots();
			if(slotList == null) {
				return null;
			}

			// Both sides are compared as `PhoneUtil.getLast10Digit` strings. Null, empty and
			// unassigned slots are skipped, and the first match in list order wins.
			phoneNumber = PhoneUtil.getLast10Digit(phoneNumber);

			for(ISlot slot : slotList) {
				if(slot == null) {
					continue;
				}

				if(slot.isEmpty()) {
					continue;
				}

				IPeople people = slot.getAssignedPeople();
				if(people == null) {
					continue;
				}

				String slotPhoneNumber = PhoneUtil.getLast10Digit(people.getPhoneNumber());
				if(slotPhoneNumber == null) {
					continue;
				}

				// If the caller's number reduces to null, `equals` is false for every slot, so the
				// result is null.
				if(slotPhoneNumber.equals(phoneNumber)) {
					return slot.clone();
				}

			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private IGroup getGroupForPhoneNumber(String phoneNumber) {

		try {

			// Null or empty group lists give null. For each group, the person found by number is
			// re-checked on the last 10 digits, and a clone of the first matching group is
			// returned.
			List<IGroup> groupList = mDataCache.getGroup();
			if(groupList == null || groupList.size() == 0) {
				return null;
			}

			phoneNumber = PhoneUtil.getLast10Digit(phoneNumber);

			for(IGroup group : groupList) {

				if(group == null) {
					continue;
				}

				IPeople people = group.getPeopleWithPhoneNumber(phoneNumber);
				if(people == null) {
					continue;
				}

				String peoplePhoneNumber = PhoneUtil.getLast10Digit(people.getPhoneNumber());
				if(peoplePhoneNumber == null) {
					continue;
				}

				if(peoplePhoneNumber.equals(phoneNumber)) {
					return group.clone();
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 5-1. 알수 없는 번호의 공휴일 설정
	private boolean unknownPeopleCanHearAutoHolidayRbt() {

		try {
			// A missing others slot counts as auto holiday disabled.
			ISlot slotForOthers = mDataCache.getSlotForOthers();
			if(slotForOthers == null) {
				return false;
			}

			return slotForOthers.isAutoHolidayEnabled();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 5-2. 알수 없는 번호에서 구독자의 상태를 들을수 있는가
	private boolean unknownPeopleCanHearMyStatus() {

		try {
			ISlot slotForOthers = mDataCache.getSlotForOthers();
			if(slotForOthers == null) {
				return false;
			}

			// Only the `StatusType.Manual` flag is checked.
			return slotForOthers.isStatusPlayEnabled(StatusType.Manual);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 6-1. 현재 시간의 공휴일 정보를 찾는다.
	private IHoliday findHolidayAt(Date date) {

		try {
			IHolidayList holidayList = mDataCache.getHolidays();
			if(holidayList == null) {
				return null;
			}

			// The holiday list picks the entry for the given instant, and a copy is returned.
			IHoliday holiday = holidayList.findHolidayAt(date);
			if(holiday == null) {
				return null;
			}

			return holiday.clone();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 6-2. 현재 시간의 공휴일 정보가 설정되어 있는가
	private boolean holidayEnabled(IHoliday holidayPickedAtCurrentTime) {

		if(holidayPickedAtCurrentTime == null) {
			return false;
		}

		try {
			return holidayPickedAtCurrentTime.isEnabled();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 7-1. 알수 없는 번호에 대한 Default RBT 반환
	private IRbt getDefaultRbt() {

		try {
			ISlot slotForOthers = mDataCache.getSlotForOthers();
			if(slotForOthers == null) {
				return null;
			}

			// An others slot with no assigned tone throws here, and the exception is caught, so
			// the result is null.
			return slotForOthers.getAssignedRbtForDisplay().clone();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 8-1. 현재 날짜가 Special Day 인가 체크
	private boolean isSpecialDay(Date date, ISlot slot) {

		try {

			ISpecialOccasion specialOccasion = slot.getSpecialOccasion();
			if(specialOccasion == null) {
				return false;
			}

			// Uses the default time zone. `Calendar.MONTH` is zero-based, so 5 March yields month
			// 2+1=3 and day 5, which matches an occasion stored as month 3, day 5. The year is
			// ignored.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH) + 1;

			return (specialOccasion.getMonth() == month && specialOccasion.getDay() == day);

		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 8-2. SpecialDay 상태가 On 인가 체크
	private boolean isSpecialDayEnabled(ISlot slot) {

		try {

			ISpecialOccasion specialDay = slot.getSpecialOccasion();
			if(specialDay == null) {
				return false;
			}

			return specialDay.isEnabled();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 8-2. SpecialDay RBT 반환
	private IRbt getSpecialDayRbt(ISlot slot) {

		try {
			// The caller reaches this only after the occasion was found to be non-null. A null
			// here would be caught and give null, which later falls back to the default.
			return slot.getSpecialOccasion().getRbt();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 9-1. 공휴일 설정
	private boolean peopleCanHearAutoHolidayRbt(ISlot slot) {

		// A null slot means no holiday tone for this caller.
		if(slot == null) {
			return false;
		}

		try {
			return slot.isAutoHolidayEnabled();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 9-2. 발신자는 구독자 현재 상태를 들을 수 있다.
	private boolean peopleCanHearStatus(ISlot slot) {

		// A null slot denies status play.
		if(slot == null) {
			return false;
		}

		try {
			return slot.isStatusPlayEnabled(StatusType.Manual);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean defaultRbtIsNotExistInterestinglyAlthoughItIsExtremelyExceptionalCase(IRbt currentRbt) {
		return (currentRbt == null);
	}

	private boolean holidayExist(IHoliday holidayPickedAtCurrentTime) {
		return (holidayPickedAtCurrentTime != null);
	}

	private boolean noRbtIsExistForThisPeople(IRbt currentRbt) {
		return (currentRbt == null);
	}

	/**
	 * A null slot is what marks the caller as not assigned to any slot.
	 */
	private boolean phoneNumberIsUnknown(ISlot slot) {
		return (slot == null);
	}

}
