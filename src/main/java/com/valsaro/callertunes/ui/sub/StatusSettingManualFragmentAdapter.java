/*
 * Backs the manual status settings screen: it supplies the list rows for each status in an
 * IStatusList and builds separate who-hears, ringer mode, auto SMS reply, auto SMS response and
 * favorite views that a caller places around the list. Row favorite clicks change the status
 * objects in mStatusList in place, while a clone taken in the constructor stays untouched so
 * isChanged can compare the two. The settings views write straight to the shared IStatusManager
 * for StatusType.Manual on each click or edit rather than collecting changes. One
 * SimpleMediaPlayerUiController serves every row by position, and its change callback calls
 * notifyDataSetChanged so visible rows rebind their play state.
 */
package com.valsaro.callertunes.ui.sub;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.ListenAppConst;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.model.status.IStatus;
import com.valsaro.callertunes.domain.model.status.IStatusList;
import com.valsaro.callertunes.domain.model.status.RingerMode;
import com.valsaro.callertunes.domain.model.status.impl.StatusList;
import com.valsaro.callertunes.foundation.layout.IndicatorView;
import com.valsaro.callertunes.ui.common.GAUtils;
import com.valsaro.callertunes.ui.common.SimpleMediaPlayerUiController;
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.main.status_manual.StatusWhoHearsActivity;

/**
 * ListView adapter whose rows come from mStatusList; the other public get...View methods build
 * standalone views that are not part of getCount or getView.
 */
public class StatusSettingManualFragmentAdapter extends BaseAdapter {
    /**
     * Live list the rows display; favorite toggles edit its statuses directly, and getStatusList
     * hands out this same object.
     */
    private IStatusList mStatusList;
    /**
     * Clone taken once in the constructor and never written afterwards; it stays null only when
     * the constructor returned early, and isChanged then reports false.
     */
    private IStatusList mPrevStatusList;
    private Activity mActivity;
    /**
     * Shared by all rows and addressed by row position, so a recycled row view reads the playback
     * state of whatever position it is bound to now.
     */
    private SimpleMediaPlayerUiController mSimpleMediaPlayerUiController = null;
    /**
     * Holds the who-hears view from the most recent getWhoHearsView call; refreshViewWhoHears
     * updates only this instance, so an older inflated copy is not refreshed.
     */
    private View whoHearsHeaderView;

    /**
     * With a null activity the constructor returns before setting any field; a null status list is
     * replaced by an empty StatusList so getCount and the clone below have a list to work on.
     */
    public StatusSettingManualFragmentAdapter(Activity activity, IStatusList statusList) {
        if (activity == null) {
            return;
        }

        mActivity = activity;
        mStatusList = statusList;

        if (mStatusList == null) {
            mStatusList = new StatusList();
        }

        // Snapshot used by isChanged() to detect edits
        mPrevStatusList = mStatusList.clone();

        // Whenever the controller reports a change, notifyDataSetChanged makes the ListView call
        // getView again for visible rows, which re-reads isPlayButtonEnabled and
        // isIndicatorEnabled for each position.
        mSimpleMediaPlayerUiController = new SimpleMediaPlayerUiController(new SimpleMediaPlayerUiController.OnDataChanged() {
            @Override
            public void onDataChanged() {
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getCount() {
        // Row count follows the live list, so removing or adding statuses in mStatusList changes
        // the rows on the next data set change.
        return mStatusList.getStatusCount();
    }

    @Override
    public Object getItem(int position) {
        return mStatusList.getStatus(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a status if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; every text, visibility, selection and click listener is
        // set again in getViewForListViewItem, so nothing from the row's previous position
        // survives.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and attachToRoot false, so layout params from the XML root
            // are not applied against the ListView.
            convertView = inflater.inflate(R.layout.layout_status_setting_list_item, null, false);
        }
        getViewForListViewItem(convertView, position);
        return convertView;
    }

    /**
     * Each call inflates a new header and overwrites whoHearsHeaderView, then fills it through
     * initViewWhoHears.
     */
    public View getWhoHearsView() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        whoHearsHeaderView = inflater.inflate(R.layout.layout_who_hears_your_status, null, false);
        initViewWhoHears();
        return whoHearsHeaderView;
    }


    /**
     * Builds the ringer selector with three buttons that act as a single choice; if the app has no
     * status manager, the bare inflated layout is returned with no selection and no listeners.
     */
    public View getSelectRingerView() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View ringerView = inflater.inflate(R.layout.layout_select_ringer_while, null, false);
        final IStatusManager statusManager = ListenApp.instance().statusManager();
        if (statusManager == null) {
            return ringerView;
        }

        final ViewGroup llBtnRingerMute = ringerView.findViewById(R.id.llBtnRingerMute);
        final ViewGroup llBtnRingerVibrate = ringerView.findViewById(R.id.llBtnRingerVibrate);
        final ViewGroup llBtnRingerRing = ringerView.findViewById(R.id.llBtnRingerRing);

        // Preselects the button for the stored manual ringer mode; a mode outside the three cases
        // leaves all three unselected.
        RingerMode ringerMode = statusManager.getRingerMode(StatusType.Manual);

        switch (ringerMode) {
            case Silent:
                llBtnRingerMute.setSelected(true);
                break;
            case Vibrate:
                llBtnRingerVibrate.setSelected(true);
                break;
            case Sound:
                llBtnRingerRing.setSelected(true);
                break;
            default:
                break;
        }

        // Only the mute button checks a permission first; when UiUtils.checkSilentModePermission
        // returns false, the selection and the stored mode stay unchanged. The vibrate and ring
        // buttons switch without any check.
        llBtnRingerMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!UiUtils.checkSilentModePermission(mActivity)) {
                    return;
                }

                // Each handler selects its own button and clears the other two before storing the
                // mode, keeping exactly one selected after any successful click.
                llBtnRingerMute.setSelected(true);
                llBtnRingerVibrate.setSelected(false);
                llBtnRingerRing.setSelected(false);

                statusManager.setRingerMode(StatusType.Manual, RingerMode.Silent);

                // Sends an analytics event whose label is the chosen RingerMode name.
                GAUtils.sendEventToGA(mActivity, "General", "SSM", "Ringer", RingerMode.Silent.toString(), null);
            }
        });

        llBtnRingerVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llBtnRingerMute.setSelected(false);
                llBtnRingerVibrate.setSelected(true);
                llBtnRingerRing.setSelected(false);
                statusManager.setRingerMode(StatusType.Manual, RingerMode.Vibrate);

                GAUtils.sendEventToGA(mActivity, "General", "SSM", "Ringer", RingerMode.Vibrate.toString(), null);
            }
        });

        llBtnRingerRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llBtnRingerMute.setSelected(false);
                llBtnRingerVibrate.setSelected(false);
                llBtnRingerRing.setSelected(true);
                statusManager.setRingerMode(StatusType.Manual, RingerMode.Sound);

                GAUtils.sendEventToGA(mActivity, "General", "SSM", "Ringer", RingerMode.Sound.toString(), null);
            }
        });

        return ringerView;
    }

    /**
     * The activity argument is only the target of the permission request; inflation and analytics
     * use mActivity.
     */
    public View getAutoSmsReplyView(
            final Activity activity
    ) {
        // Builds the auto SMS reply section: an editable message and an on/off toggle that both
        // save to the status manager for StatusType.Manual.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View autoSmsReplyView = inflater.inflate(R.layout.layout_status_setting_auto_sms_reply, null, false);
        final IStatusManager statusManager = ListenApp.instance().statusManager();
        if (statusManager == null) {
            return autoSmsReplyView;
        }

        final EditText etAutoSmsReply = autoSmsReplyView.findViewById(R.id.etAutoSmsReply);

        // A null or empty stored message leaves the EditText with whatever text the layout
        // defines.
        String smsReplyMsg = statusManager.getSmsReplyMsg(StatusType.Manual);
        if (!TextUtils.isEmpty(smsReplyMsg)) {
            etAutoSmsReply.setText(smsReplyMsg);
        }

        // Focus only swaps the background drawable and text color; it does not save anything,
        // since saving happens in the text watcher.
        etAutoSmsReply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box_input);
                    etAutoSmsReply.setTextColor(Color.parseColor("#333333"));
                } else {
                    etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box);
                    etAutoSmsReply.setTextColor(Color.parseColor("#888888"));
                }
            }
        });

        // The watcher is attached after the stored text is filled in above, so that initial
        // setText does not write the value back. Every later edit is saved at once, including one
        // that empties the field.
        etAutoSmsReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString() != null) {
                    statusManager.setSmsReplyMsg(StatusType.Manual, s.toString());
                }
            }
        });

        final Button btnOnOffAutoSmsReply = autoSmsReplyView.findViewById(R.id.btnOnOffAutoSmsReply);
        // The toggle starts unselected when any of the four permissions is missing, even if the
        // stored flag is on; only with all four granted does it show the stored flag.
        if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED
        ) {
            btnOnOffAutoSmsReply.setSelected(false);
        } else {
            btnOnOffAutoSmsReply.setSelected(statusManager.isEnabledAutoSmsReply(StatusType.Manual));
        }
        // The field is editable only while the toggle is selected; unselected it gets the lighter
        // #cccccc text and is disabled.
        if (btnOnOffAutoSmsReply.isSelected()) {
            etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box);
            etAutoSmsReply.setTextColor(Color.parseColor("#888888"));
            etAutoSmsReply.setEnabled(true);
        } else {
            etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box);
            etAutoSmsReply.setTextColor(Color.parseColor("#cccccc"));
            etAutoSmsReply.setEnabled(false);
        }

        btnOnOffAutoSmsReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS)
                        != PackageManager.PERMISSION_GRANTED
                ) {
                    // If any of the four permissions is missing, this click only asks for them and
                    // the toggle and stored flag stay as they were. Both SMS views use
                    // REQ_CODE_PERMISSION_AUTO_SMS, so a result cannot tell which one asked.
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_CALL_LOG,
                                    Manifest.permission.SEND_SMS,
                                    Manifest.permission.RECEIVE_SMS
                            },
                            ListenAppConst.permissions.REQ_CODE_PERMISSION_AUTO_SMS
                    );
                } else {
                    // The stored flag is written as the inverse of the button's current selection.
                    // The selection itself flips only later, so the branch below still reads the
                    // state from before the click: selected means auto reply was on and is now
                    // being turned off.
                    statusManager.enableAutoSmsReply(StatusType.Manual, !btnOnOffAutoSmsReply.isSelected());
                    // Because the selection has not flipped yet, selected here means the feature
                    // is being switched off, so the field is disabled; otherwise it is enabled
                    // again.
                    if (btnOnOffAutoSmsReply.isSelected()) {
                        etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box);
                        etAutoSmsReply.setTextColor(Color.parseColor("#cccccc"));
                        etAutoSmsReply.setEnabled(false);
                        GAUtils.sendEventToGA(mActivity, "General", "SSM", "AutoSmsReplyOff", null, null);
                    } else {
                        etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box);
                        etAutoSmsReply.setTextColor(Color.parseColor("#888888"));
                        etAutoSmsReply.setEnabled(true);
                        GAUtils.sendEventToGA(mActivity, "General", "SSM", "AutoSmsReplyOn", null, null);
                    }

                    // New state is the inverse of the old selection; for example, an unselected
                    // button becomes selected and the content description ends with On.
                    boolean selected = !btnOnOffAutoSmsReply.isSelected();

                    String onOff = selected ? "On" : "Off";

                    btnOnOffAutoSmsReply.setSelected(selected);
                    // The content description combines the section string with On or Off so
                    // accessibility services announce the new state.
                    btnOnOffAutoSmsReply.setContentDescription(autoSmsReplyView.getContext().getResources().getString(R.string.status_setting_auto_sms_reply) + " " + onOff);
                }
            }
        });

        return autoSmsReplyView;
    }

    /**
     * Mirrors getAutoSmsReplyView for the auto response message and flag, with the same four
     * permissions, the same request code and the same click order.
     */
    public View getAutoSmsResponseView(
            final Activity activity
    ) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View autoSmsResponseView = inflater.inflate(R.layout.layout_status_setting_auto_sms_response, null, false);
        final IStatusManager statusManager = ListenApp.instance().statusManager();
        if (statusManager == null) {
            return autoSmsResponseView;
        }

        final EditText etAutoSmsResponse = autoSmsResponseView.findViewById(R.id.etAutoSmsResponse);

        // As in the reply view, an empty or null stored response leaves the layout text unchanged.
        String smsResponseMsg = statusManager.getSmsResponseMsg(StatusType.Manual);
        if (!TextUtils.isEmpty(smsResponseMsg)) {
            etAutoSmsResponse.setText(smsResponseMsg);
        }

        etAutoSmsResponse.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box_input);
                    etAutoSmsResponse.setTextColor(Color.parseColor("#333333"));
                } else {
                    etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box);
                    etAutoSmsResponse.setTextColor(Color.parseColor("#888888"));
                }
            }
        });

        // The watcher is added after the initial setText above, so loading the stored message
        // does not save it again. Each edit, including clearing the field, is stored immediately.
        etAutoSmsResponse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString() != null) {
                    statusManager.setSmsResponseMsg(StatusType.Manual, s.toString());
                }
            }
        });

        final Button btnOnOffAutoSmsResponse = autoSmsResponseView.findViewById(R.id.btnOnOffAutoSmsResponse);
        // Shown unselected unless all four permissions are granted, regardless of the stored
        // response flag.
        if (
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS)
                        != PackageManager.PERMISSION_GRANTED
        ) {
            btnOnOffAutoSmsResponse.setSelected(false);
        } else {
            btnOnOffAutoSmsResponse.setSelected(statusManager.isEnabledAutoSmsResponse(StatusType.Manual));
        }
        // Field enabled and #888888 when selected, disabled and #cccccc when not, matching the
        // reply view.
        if (btnOnOffAutoSmsResponse.isSelected()) {
            etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box);
            etAutoSmsResponse.setTextColor(Color.parseColor("#888888"));
            etAutoSmsResponse.setEnabled(true);
        } else {
            etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box);
            etAutoSmsResponse.setTextColor(Color.parseColor("#cccccc"));
            etAutoSmsResponse.setEnabled(false);
        }

        btnOnOffAutoSmsResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG)
                                != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS)
                                != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS)
                                != PackageManager.PERMISSION_GRANTED
                ) {
                    // Missing permissions make the click only ask for them; the toggle, field and
                    // stored flag stay as they were.
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_CALL_LOG,
                                    Manifest.permission.SEND_SMS,
                                    Manifest.permission.RECEIVE_SMS
                            },
                            ListenAppConst.permissions.REQ_CODE_PERMISSION_AUTO_SMS
                    );
                } else {
                    // Stores the inverse of the selection from before the click, the same order as
                    // the reply toggle, so the branch below still sees the old state.
                    statusManager.enableAutoSmsResponse(StatusType.Manual, !btnOnOffAutoSmsResponse.isSelected());
                    if (btnOnOffAutoSmsResponse.isSelected()) {
                        etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box);
                        etAutoSmsResponse.setTextColor(Color.parseColor("#cccccc"));
                        etAutoSmsResponse.setEnabled(false);
                        GAUtils.sendEventToGA(mActivity, "General", "SSM", "AutoSmsResponseOff", null, null);
                    } else {
                        etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box);
                        etAutoSmsResponse.setTextColor(Color.parseColor("#888888"));
                        etAutoSmsResponse.setEnabled(true);
                        GAUtils.sendEventToGA(mActivity, "General", "SSM", "AutoSmsResponseOn", null, null);
                    }

                    // Flips the selection only after storing the flag and updating the field, then
                    // labels the button On or Off.
                    boolean selected = !btnOnOffAutoSmsResponse.isSelected();

                    String onOff = selected ? "On" : "Off";

                    btnOnOffAutoSmsResponse.setSelected(selected);
                        // The description for this toggle uses
                        // status_setting_auto_response_incoming_call, not the reply section
                        // string.
                        btnOnOffAutoSmsResponse.setContentDescription(autoSmsResponseView.getContext().getResources().getString(R.string.status_setting_auto_response_incoming_call) + " " + onOff);
                }
            }
        });

        return autoSmsResponseView;
    }

    /**
     * Builds the favorite status view with a fresh inflate on each call and wires its get-more
     * button.
     */
    public View getFavoriteStatusView() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View favoriteStatusView = inflater.inflate(R.layout.layout_your_favorite_status, null, false);
        initViewFavoriteStatus(favoriteStatusView);
        return favoriteStatusView;
    }

    /**
     * Just delegates to refreshViewWhoHears, so first build and later refreshes bind the header
     * the same way.
     */
    private void initViewWhoHears() {
        refreshViewWhoHears();
    }


    /**
     * Public so the screen can rebind the header later; returns without doing anything when
     * getWhoHearsView has not run yet.
     */
    public void refreshViewWhoHears() {
        if (whoHearsHeaderView == null) {
            return;
        }

        final TextView tvCallersName = whoHearsHeaderView.findViewById(R.id.tvCallersName);
        final TextView tvWhoHearsStatus = whoHearsHeaderView.findViewById(R.id.tvWhoHearsStatus);
        final ImageView ivIconCaller = whoHearsHeaderView.findViewById(R.id.ivIconCaller);
        final Button btnWhoHears = whoHearsHeaderView.findViewById(R.id.btnWhoHears);

        // The click listener is set again on every refresh, replacing the earlier one rather than
        // adding a second.
        btnWhoHears.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the who-hears screen for the manual status with request code 100 and logs
                // a WhoHears event.
                StatusWhoHearsActivity.show(mActivity, 100, StatusType.Manual);
                GAUtils.sendEventToGA(mActivity, "General", "SSM", "WhoHears", null, null);
            }
        });

        // When UiUtils reports all slots enabled for the manual status, the header shows the
        // regular-callers icon and the everyone text; otherwise it shows the specific-callers icon
        // and a summary string built by UiUtils.
        if (UiUtils.isAllSlotsStatusEnabled(StatusType.Manual)) {
            tvCallersName.setText(R.string.status_settings_people_regular_callers);
            ivIconCaller.setBackgroundResource(R.drawable.icon_caller_regular_teal_01);
            tvWhoHearsStatus.setText(R.string.status_settings_people_everyone_hear);
        } else {
            tvCallersName.setText(R.string.status_settings_people_specific_callers);
            ivIconCaller.setBackgroundResource(R.drawable.icon_caller_specific_teal_01);
            tvWhoHearsStatus.setText(UiUtils.getWhoHearsStatusStr(mActivity, StatusType.Manual));
        }
    }

    /**
     * Only the get-more button is wired; the rest of the favorite layout is left as inflated.
     */
    private void initViewFavoriteStatus(final View convertView) {
        final Button btnGetMore = convertView.findViewById(R.id.btnGetMore);
        btnGetMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The preference is set to true before the intent starts, so the value is already
                // stored when the main activity comes up.
                ListenAppConfig.Preference.ON_RESUME_MAIN_ACTIVITY_MOVE_TO_STORE_FOR_STATUS.setValue(true);

                Intent intent = new Intent(mActivity, UiUtils.getMainActivityClass());
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing main activity
                // instance in the task, this settings screen included, instead of stacking a new
                // copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Binds one row from the status at this position; status.getRbt() is expected to be non-null,
     * since its title is read without a check.
     */
    private void getViewForListViewItem(View convertView, final int position) {

        final IStatus status = mStatusList.getStatus(position);

        final TextView tvTitle = convertView.findViewById(R.id.tvTitle);
        tvTitle.setText(status.getRbt().getTitle());

        final TextView tvArtist = convertView.findViewById(R.id.tvArtist);
        // The artist view is made visible only when an artist exists.
        if (status.getRbt().getArtist() != null) {
            tvArtist.setText(status.getRbt().getArtist());
            tvArtist.setVisibility(View.VISIBLE);
        } else {
            tvArtist.setVisibility(View.GONE);
        }

        final ImageView ivThumbnail = convertView.findViewById(R.id.ivThumbnail);
        // The thumbnail's drawing cache is turned off before status.drawImage draws into it, so a
        // recycled view does not keep a cached image from another row.
        ivThumbnail.setDrawingCacheEnabled(false);
        status.drawImage(ivThumbnail, false);
        final ImageView ivFavorite = convertView.findViewById(R.id.ivFavorite);
        // Shows the stored favorite flag; a click flips the view's selection and writes the new
        // value into the same status object held by mStatusList, never into the snapshot.
        ivFavorite.setSelected(status.isFavorite());
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new favorite value comes from the view's current selection, so two clicks in
                // a row set true and then false again.
                boolean favorite = !v.isSelected();
                v.setSelected(favorite);
                status.setFavorite(favorite);
            }
        });

        final ToggleButton btnAudioPlay = convertView.findViewById(R.id.btnAudioPlay);
        final IndicatorView ivIndicator = convertView.findViewById(R.id.ivIndicator);

        // Registers this position's audio URL and id with the controller on every bind, then reads
        // back its play and indicator state for the same position.
        mSimpleMediaPlayerUiController.setAudioUrl(position, status.getRbt().getAudioUrl(), status.getRbt().getId());
        btnAudioPlay.setChecked(mSimpleMediaPlayerUiController.isPlayButtonEnabled(position));
        ivIndicator.setEnabled(mSimpleMediaPlayerUiController.isIndicatorEnabled(position));

        btnAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller receives the position and the button and decides what to play or
                // stop; a change it reports comes back through notifyDataSetChanged.
                mSimpleMediaPlayerUiController.setOnPlayButtonClickListener(position, btnAudioPlay);
            }
        });
    }

    /**
     * Compares the live list with the constructor snapshot index by index using isEqual and
     * returns true at the first difference. For a snapshot of three statuses where the one at
     * index 1 had its favorite toggled, i = 0 matches and i = 1 returns true.
     */
    public boolean isChanged() {
        if (mPrevStatusList == null) {
            return false;
        }

        // Only the snapshot's count is walked, so positions 0 to count - 1 are compared and any
        // statuses beyond that count in the live list are not checked.
        int count = mPrevStatusList.getStatusCount();
        for (int i = 0; i < count; i++) {
            IStatus status = mPrevStatusList.getStatus(i);
            IStatus currentStatus = mStatusList.getStatus(i);
            if (!currentStatus.isEqual(status)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live list, including in-place favorite edits, not the snapshot.
     */
    public IStatusList getStatusList() {
        return mStatusList;
    }
}
