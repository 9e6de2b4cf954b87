/*
 * Collects static helpers for the app's screens: custom dialogs and popups, dip and text
 * conversions, account subscription checks, binders that tie status-settings and now-playing views
 * to the status manager, two time pickers, device ringer control, auto-SMS history pruning and the
 * support request screens. No state is held here. Each helper reads the app singleton's account,
 * status manager, slot manager or store when it runs, writes through those same objects or the
 * preferences, and reports choices back through callback interfaces such as OnSetListener and
 * InputPopupButtonClickListener. The status-settings binders need an inflated layout that has the
 * ids they look up, and their click handlers store each change at once rather than on a later
 * save. Permission prompts raised by those handlers deliver their results to the activity's own
 * permission callback, after which the user taps again.
 */
package com.valsaro.callertunes.ui.common;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valsaro.callertunes.IListenApp;
import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.ListenAppConst;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.SubscriptionStatus;
import com.valsaro.callertunes.domain.components.slot_manager.ISlotManager;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.components.status_manager.ListenLocation;
import com.valsaro.callertunes.domain.model.billing.IBillingPlan;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbtList;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;
import com.valsaro.callertunes.domain.model.rbt.impl.Rbt;
import com.valsaro.callertunes.domain.model.rbt.impl.RbtList;
import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.domain.model.slot.ISlotList;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;
import com.valsaro.callertunes.domain.model.status.IStatus;
import com.valsaro.callertunes.domain.model.status.RingerMode;
import com.valsaro.callertunes.domain.model.status.impl.AutoSmsHistory;
import com.valsaro.callertunes.domain.model.status.impl.CalendarStatus;
import com.valsaro.callertunes.domain.model.status.impl.LocationStatus;
import com.valsaro.callertunes.domain.model.status.impl.RecurringStatus;
import com.valsaro.callertunes.foundation.dialog.RNAlertDialog;
import com.valsaro.callertunes.foundation.layout.IndicatorView;
import com.valsaro.callertunes.foundation.phonenumber.PhoneUtil;
import com.valsaro.callertunes.ui.main.MainActivity;
import com.valsaro.callertunes.ui.main.status_recurring.RecurringDateTime;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Holds only static helpers and a few fixed support ids, and keeps no mutable state of its own.
 * Account, status, slot and store data are read through ListenApp.instance() on every call, so
 * results follow that singleton's current state. Several helpers call into it without a null
 * check. View helpers expect layouts that contain the ids they look up.
 */
public class UiUtils {

    /**
     * Call back listener to handle button OK clicked event while setting recurring status start time and end time
     */
    public interface OnSetListener {
        /**
         * Receives the picked time. The 12-hour picker passes hours 1 to 24, with 12 AM given as
         * 24, while the 24-hour picker passes 0 to 23. Minutes come from the picker's text as
         * shown: normally a multiple of ten, plus any offset the starting minute had.
         */
        void setTime(int hour, int min);
    }


    /**
     * Returns the absolute path of the app-private files directory of the activity's context. That
     * directory is internal storage, so reading or writing there needs no storage permission.
     */
    public static String getFilePath(Activity activity) {
        return activity.getFilesDir().getAbsolutePath();
    }

    /**
     * method to determine the app is in foreground or background
     * @param context
     * @return true-if it is in foreground
     */
    public static boolean isAppOnForeground(Context context) {
        // Asks the activity manager for the running processes and looks for one whose name equals
        // the package name and whose importance is IMPORTANCE_FOREGROUND. A null list counts as
        // background. A process whose name adds a suffix after the package name never matches the
        // equality check. Importance levels other than IMPORTANCE_FOREGROUND, such as a visible or
        // foreground-service process, also give false.
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance ==
                    RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to get the device width pixels
     * @param context
     * @return
     */
    public static int getDeviceWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Method to convert dip to pixel
     * @param context
     * @param dip
     * @return -double value pixel set
     */
    public static double dipsToPixels(Context context, double dip) {
        // Multiplies by the display density without rounding. At a density of 1.5, 10.0 dip
        // becomes 15.0 px and 15.0 dip becomes 22.5 px. Callers that need whole pixels round the
        // result themselves or use the int overload.
        double scale = context.getResources().getDisplayMetrics().density;
        return (dip * scale);
    }

    /**
     * Method to convert dip to pixel
     * @param context
     * @param dips
     * @return -integer value pixel set
     */
    public static int dipsToPixels(Context context, int dips) {
        // Scales by density in float and rounds to the nearest int with Math.round, which rounds
        // halves up. At density 1.5, 15 dips is 22.5 and becomes 23, and 10 dips becomes 15.
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dips * scale);
    }

    /**
     * Method to keep only the digits of a string
     * @param phoneNumber
     * @return
     */
    public static String getDigitFromString(String phoneNumber) {
        // Removes every run of non-digit characters, so "+1 (555) 010-2345" becomes "15550102345"
        // and a leading plus sign is dropped too. The argument must not be null, because
        // replaceAll is called on it directly.
        return phoneNumber.replaceAll("\\D+", "");
    }

    /**
     * Method to create indented text
     * @param text
     * @param marginFirstLine
     * @param marginRest
     * @return
     */
    public static SpannableString createIndentedText(String text, int marginFirstLine, int marginRest) {
        // Applies one LeadingMarginSpan over the whole text. The first line of each paragraph is
        // indented by marginFirstLine and every following line by marginRest. Both margins are in
        // pixels, so callers convert dips first, for example with dipsToPixels.
        SpannableString result = new SpannableString(text);
        result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine, marginRest), 0, text.length(), 0);
        return result;
    }

    /**
     * Method to get one alphabet initial char
     * @param name
     * @return initial
     */
    public static String makeOneAlphabetInitial(String name) {
        // Null and empty names both give an empty string. Otherwise only the first char is
        // upper-cased: "zed" gives "Z", and a name that starts with a space gives " ".
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.substring(0, 1).toUpperCase();
    }

    /**
     * Method to get two alphabet initial char
     * @param name
     * @return initial
     */
    public static String makeTwoAlphabetInitial(String name) {
        String result = "";
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        // The text is split on single spaces, and initials are taken from the words in order until
        // two are collected, skipping the empty ones that extra spaces leave. "mary ann lee" gives
        // "MA", and a one-word name gives a single initial.
        String[] firstNameSplit = name.split(" ");

        for (int i = 0; i < firstNameSplit.length; i++) {
            if (firstNameSplit[i].isEmpty()) {
                continue;
            }
            // Each non-empty word adds only its first char, so at most two are appended before the
            // break. A name made only of spaces splits into no words, and the result stays empty.
            result += firstNameSplit[i].substring(0, 1).toUpperCase();
            if (result.length() >= 2) {
                break;
            }
        }

        return result;
    }

    /**
     * Method to show alert dialog with OK button
     * @param context
     * @param msg
     * @param btnText
     * @param onClick - click listener for button click
     */
    public static void showDialogAlert(Context context, String msg, String btnText, final OnClickListener onClick) {
        // Builds a title-less dialog on the default theme, with the translucent background color
        // and the dialog_alert layout. The OK button runs the optional listener first and only
        // then dismisses, so the listener runs while the dialog is still showing. Because the
        // dialog is not cancelable, Back and outside taps do nothing, and this button is the only
        // way to close it.
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_dialog_bg_alpha_60);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_alert, null);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);

        Button btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setText(btnText);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Method to show alert dialog with OK button
     * @param context
     * @param title
     * @param msg
     * @param btnText
     * @param onClick - click listener for button click
     */
    public static void showOneButtonMessagePopup(Context context, String title, String msg, String btnText, final OnClickListener onClick) {
        // Follows the same flow as showDialogAlert but uses DialogTheme, adds a title row and
        // inflates dialog_one_button_message_popup, whose button id is btnDialogOk rather than
        // btnOk. The dialog cannot be cancelled, so it stays until the button is pressed. A null
        // listener just closes it.
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_dialog_bg_alpha_60);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_one_button_message_popup, null);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);

        Button btnOk = dialogView.findViewById(R.id.btnDialogOk);
        btnOk.setText(btnText);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Method to show popup with OK/Cancel button
     * @param context
     * @param title
     * @param msg
     * @param btnLeft
     * @param btnRight
     * @param onClickLeft
     * @param onClickRight
     */
    public static void showTwoButtonMessagePopup(Context context, String title, String msg, String btnLeft,
                                                 String btnRight, final OnClickListener onClickLeft, final OnClickListener onClickRight) {
        // The left text labels btnDialogCancel and the right text labels btnDialogOk. Each button
        // calls its own optional listener and then dismisses, so both paths close the dialog.
        // Because the dialog is not cancelable, neither Back nor an outside tap can close it
        // without going through one of the two listeners.
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_dialog_bg_alpha_60);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_two_button_message_popup, null);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);

        Button btnCancel = dialogView.findViewById(R.id.btnDialogCancel);
        btnCancel.setText(btnLeft);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickLeft != null) {
                    onClickLeft.onClick(v);
                }
                dialog.dismiss();
            }
        });

        Button btnOk = dialogView.findViewById(R.id.btnDialogOk);
        btnOk.setText(btnRight);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickRight != null) {
                    onClickRight.onClick(v);
                }
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Does nothing for a null activity, when no view has focus, or when the focused view has no
     * window token yet. hideSoftInputFromWindow needs the token of the window that owns the
     * keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        if(activity == null) return;
        if (activity.getCurrentFocus() != null
                && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Requests the soft keyboard for the given view with SHOW_FORCED, which keeps it shown until
     * it is hidden explicitly, for example through hideKeyboard. The view should already hold
     * focus, since the input method shows only for the view it is serving.
     */
    public static void showKeyboard(Activity activity, View view) {
        if(activity == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Callback for showTwoButtonInputPopup. It receives the dialog because the popup never
     * dismisses itself: the listener decides whether to close it, and can leave it open when the
     * input is not accepted.
     */
    public interface InputPopupButtonClickListener {
        void onButtonClick(View v, final Dialog dialog, String input, boolean okButton); // okButton - true means yes; false means no
    }

    /**
     * Method to show popup with OK/Cancel button and 1 input
     * @param context
     * @param title
     * @param hint
     * @param btnLeft
     * @param btnRight
     * @param onInputClick
     */
    public static void showTwoButtonInputPopup(Context context, String title, String hint, String btnLeft,
                                               String btnRight, final InputPopupButtonClickListener onInputClick) {
        // Builds a non-cancelable input popup. Its message row shows the title, and its EditText
        // carries the hint. Both buttons report through the one listener, told apart by okButton.
        // Nothing here calls dismiss and Back is disabled, so callers must pass a listener that
        // dismisses the given dialog.
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_dialog_bg_alpha_60);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_two_button_input_popup, null);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(title);

        final EditText etInput = dialogView.findViewById(R.id.etInput);
        etInput.setHint(hint);

        Button btnCancel = dialogView.findViewById(R.id.btnDialogCancel);
        btnCancel.setText(btnLeft);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInputClick != null) {

                    // An empty field passes the hint text instead of the input, so the hint works
                    // as a default value. With hint "Meeting" and nothing typed, the listener gets
                    // "Meeting". Typed text is passed as it is, including text made only of
                    // spaces, because TextUtils.isEmpty treats spaces as content.
                    if(TextUtils.isEmpty(etInput.getText().toString())) {
                        onInputClick.onButtonClick(v, dialog, etInput.getHint().toString(), false);
                    } else {
                        onInputClick.onButtonClick(v, dialog, etInput.getText().toString(), false);
                    }
                }
            }
        });

        Button btnOk = dialogView.findViewById(R.id.btnDialogOk);
        btnOk.setText(btnRight);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInputClick != null) {

                    // Uses the same fallback to the hint as the cancel button, with okButton set
                    // to true.
                    if(TextUtils.isEmpty(etInput.getText().toString())) {
                        onInputClick.onButtonClick(v, dialog, etInput.getHint().toString(), true);
                    } else {
                        onInputClick.onButtonClick(v, dialog, etInput.getText().toString(), true);
                    }
                }
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Logging is disabled; calls are kept as no-ops.
     */
    public static void log(String tag, String msg) {
    }

    /**
     * Generic error popup
     * @param context
     */
    public static void showGenericErrorDialog(Context context) {

        // Builds the common error alert from string resources, with an OK button that has no
        // listener. The alert can be closed neither by Back nor by an outside touch, so OK is the
        // only way out. The null check covers createDialog returning no dialog; in that case
        // nothing is shown.
        RNAlertDialog.Builder builder = new RNAlertDialog.Builder(context);

        builder.setTitle(R.string.common_error_title);
        builder.setMessage(R.string.common_error_msg);
        builder.setPositiveButton(R.string.common_btn_ok_title, null);
        builder.setCancelable(false);

        RNAlertDialog dialog = builder.createDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Method to convert dip to pixel - return a float value
     * @param context
     * @param dips
     * @return float value pixel set
     */
    public static float dipsToPixelsFloat(Context context, int dips) {
        // Float variant of dipsToPixels that keeps the fraction: density 1.5 and 15 dips give
        // 22.5f.
        float scale = context.getResources().getDisplayMetrics().density;
        return dips * scale;
    }

    /**
     * Method to compute remaining days to subscription - number of days between 2 Dates
     * @return
     */
    public static long getRemainingDays(Date endDate){
        // A null end date counts as zero days remaining.
        if(endDate == null){
            return 0;
        }
        Date currentDate = new Date();
        // The difference is divided by 86,400,000 ms per day using integer division, which drops
        // partial days: 36 hours ahead gives 1, and 23 hours ahead gives 0. A date already past
        // gives a negative count, which is clamped to 0 below. The product 1000 * 60 * 60 * 24
        // fits in an int.
        long diffMs = endDate.getTime() - currentDate.getTime();
        long days = diffMs / (1000 * 60 * 60 * 24);
        if(days < 0){
            days = 0;
        }
        return days;
    }

    /**
     * Show Purchase Confirmation Dialog for standard plan
     * @param activity
     * @param standardPlan
     * @return
     */
    public static View getPopupViewForStandardUpgrade(Activity activity, IBillingPlan standardPlan) {
        // Returns null when either argument is null, so callers must check the result before using
        // the view.
        if (activity == null || standardPlan == null) {
            return null;
        }

        // The layout is inflated with a null parent, so its root layout parameters take effect
        // only once the caller attaches the view somewhere.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_popup_upgrade_billing_plan, null);

        TextView tvPlan = view.findViewById(R.id.tvPlan);
        tvPlan.setText(R.string.people_upgrade_popup_get_standard_plan);


        TextView tvMessage = view.findViewById(R.id.tvMessage);
        // The slot figure shown is the plan's slot count minus the account's current maximum: a
        // 10-slot plan for an account allowed 3 shows 7. With no account, getMaxSlotCount returns
        // 0 and the full plan count is shown. The message format takes this figure, the plan's
        // credit and the price string, in that order.
        int creditAmount = standardPlan.getSlotCount() - getMaxSlotCount();

        String moneyInfo = standardPlan.getCurrencySymbolAndFormattedPrice();
        tvMessage.setText(String.format(activity.getString(R.string.popup_upgrade_to_standard_confirm_msg),
                creditAmount, standardPlan.getCredit(), moneyInfo));

        TextView tvBillingInfo = view.findViewById(R.id.tvBillingInfo);
        // Fetches the price string again for the billing line. It is the same call as above, so
        // both lines show the same currency and price.
        moneyInfo = standardPlan.getCurrencySymbolAndFormattedPrice();
        tvBillingInfo.setText(String.format(activity.getString(R.string.people_upgrade_popup_billing_info), moneyInfo));

        return view;
    }

    /**
     * Maximum slot count of the current account, or 0 when there is no account.
     * ListenApp.instance() itself is used without a null check.
     */
    private static int getMaxSlotCount() {
        IAccount account = ListenApp.instance().getAccount();
        if (account == null) {
            return 0;
        } else {
            return account.getMaxSlotCount();
        }
    }

    /**
     * Show Purchase Confirmation Dialog for Premium plan
     * @param activity
     * @param premiumPlan
     * @return
     */
    public static View getPopupViewForPremiumUpgrade(Activity activity, IBillingPlan premiumPlan) {
        // Premium counterpart of getPopupViewForStandardUpgrade, with the same layout, the same
        // null handling and the same slot difference: a 20-slot plan for an account allowed 10
        // shows 10. Only the plan label and the confirmation string differ.
        if (activity == null || premiumPlan == null) {
            return null;
        }

        View view = activity.getLayoutInflater().inflate(R.layout.layout_popup_upgrade_billing_plan, null);

        TextView tvPlan = view.findViewById(R.id.tvPlan);
        tvPlan.setText(R.string.people_upgrade_popup_get_premium_plan);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        int creditAmount = premiumPlan.getSlotCount() - getMaxSlotCount();

        String moneyInfo = premiumPlan.getCurrencySymbolAndFormattedPrice();
        tvMessage.setText(String.format(activity.getString(R.string.popup_upgrade_to_premium_confirm_msg),
                creditAmount, premiumPlan.getCredit(), moneyInfo));

        TextView tvBillingInfo = view.findViewById(R.id.tvBillingInfo);
        moneyInfo = premiumPlan.getCurrencySymbolAndFormattedPrice();
        tvBillingInfo.setText(String.format(activity.getString(R.string.people_upgrade_popup_billing_info), moneyInfo));

        return view;
    }

    /**
     * Method call to move on STORE tab
     * @param context
     */
    public static void moveToStoreFragment(Context context) {
        // Stores the flag in preferences first and then starts the main activity. The flag
        // persists after this method returns, until something clears it.
        ListenAppConfig.Preference.ON_RESUME_MAIN_ACTIVITY_MOVE_TO_STORE_FOR_MUSIC.setValue(true);

        Intent intent = new Intent(context, getMainActivityClass());
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing main activity in the
        // task, so the user ends on the main screen rather than on a second copy stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Method to get formatted phoneNumber
     * @param phoneNumber
     * @return
     */
    public static String getPhoneNumberFormatted(String phoneNumber) {
        // Null or empty input gives an empty string. Otherwise the text is copied into a
        // SpannableStringBuilder and handed to PhoneUtil.formatNanpNumber. Whatever the builder
        // holds afterwards is returned, so all formatting rules come from that call.
        if(TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(phoneNumber);
        PhoneUtil.formatNanpNumber(builder);
        return builder.toString();
    }

    /**
     * Method to check SUBSCRIPTION_PENDING
     * @return boolean, displays popup if subscription_pending flag is true
     */
    public static boolean checkSubscriptionPendingOrWaitingUnsubscriptionAndShowPopup(Context context) {
        // Returns true only when a popup was shown. Pending subscription is checked first. Both
        // checks read the same single SubscriptionStatus value, so at most one of them is true and
        // at most one popup appears per call.
        if(isSubscriptionPending()) {
            showSubscriptionPendingMsg(context);
            return true;
        } else if(isWaitingUnsubscription()) {
            showWaitingUnsubscriptionMsg(context);
            return true;
        }

        return false;
    }

    /**
     * True only when the account's status is WaitingSubscription. A missing app instance or
     * account gives false. getSubscriptionStatus must not return null, because a switch on a null
     * enum throws.
     */
    public static boolean isSubscriptionPending() {
        IListenApp listenApp = ListenApp.instance();
        if (listenApp == null) {
            return false;
        }

        IAccount account = listenApp.getAccount();
        if (account == null) {
            return false;
        }

        SubscriptionStatus subscriptionStatus = account.getSubscriptionStatus();
        switch (subscriptionStatus) {
            case WaitingSubscription:
                return true;

            default:
                return false;
        }
    }

    /**
     * Shows a one-button alert through RNAlertDialog.Builder.show(). The OK listener only
     * dismisses, so the popup is informational and the caller acts on the true return value.
     */
    private static void showSubscriptionPendingMsg(Context context) {
        RNAlertDialog.Builder builder = new RNAlertDialog.Builder(context);
        builder.setTitle(R.string.main_side_status_subscription_pending_title);
        builder.setMessage(R.string.main_side_status_subscription_pending_msg);
        builder.setPositiveButton(R.string.common_btn_ok_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Mirrors isSubscriptionPending for the WaitingUnsubscription status. It gives the same false
     * results for a missing app or account, and has the same rule that the status must not be
     * null.
     */
    public static boolean isWaitingUnsubscription() {
        IListenApp listenApp = ListenApp.instance();
        if (listenApp == null) {
            return false;
        }

        IAccount account = listenApp.getAccount();
        if (account == null) {
            return false;
        }

        SubscriptionStatus subscriptionStatus = account.getSubscriptionStatus();
        switch (subscriptionStatus) {
            case WaitingUnsubscription:
                return true;

            default:
                return false;
        }
    }

    /**
     * Reads the account's isUnsubscribingReserved flag rather than SubscriptionStatus; nothing
     * here ties the two together.
     */
    public static boolean isUnsubscriptionReservation() {
        IListenApp listenApp = ListenApp.instance();
        if (listenApp == null) {
            return false;
        }

        IAccount account = listenApp.getAccount();
        if (account == null) {
            return false;
        }

        return account.isUnsubscribingReserved();
    }

    /**
     * Same informational alert as showSubscriptionPendingMsg, using the waiting-unsubscribe title
     * and message.
     */
    private static void showWaitingUnsubscriptionMsg(Context context) {
        RNAlertDialog.Builder builder = new RNAlertDialog.Builder(context);
        builder.setTitle(R.string.waiting_unsubscribe_popup_title);
        builder.setMessage(R.string.waiting_unsubscribe_popup_msg);
        builder.setPositiveButton(R.string.common_btn_ok_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Getting Next Billing Date
     * @return
     */
    public static String getStringFormatNextBillingDate() {
        // Formats the account's unsubscribe schedule date with MMM-dd-yyyy: a month abbreviation,
        // a two-digit day and a four-digit year joined by dashes. Returns null when there is no
        // account or no scheduled date, so callers must handle null. SimpleDateFormat uses the
        // default locale and time zone, so the month name and the day shown depend on the device.
        IAccount account = ListenApp.instance().getAccount();
        Date date;
        if(account == null){
            return null;
        }

        date = account.getUnsubscribeSchedule();

        if(date == null){
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
        return sdf.format(date);
    }

    public static String getStringFormatNextBillingDateRemainDay() {
        IAccount account = ListenApp.instance().getAccount();
        Date date;
        if (account == null) {
            return null;
        }

        date = account.getUnsubscribeSchedule();

        if (date == null) {
            return null;
        }

        // Moves the scheduled date back by a fixed 24 hours before formatting. That is 86,400,000
        // ms, which fits in an int. The day shown is therefore normally the day before the
        // scheduled one, in the device's time zone.
        Date remainDate = new Date(date.getTime() - 24 * 60 * 60 * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
        return sdf.format(remainDate);
    }

    /**
     * Method to remove surrogates from a String
     * @return
     */
    public static String removeSurrogates(String in) {
        // Null and empty input are returned as they are.
        if(TextUtils.isEmpty(in)) {
            return in;
        }
        StringBuilder result = new StringBuilder();
        for(int i =0; i<in.length(); i++)
        {
            // Reads the code point at each index. A valid surrogate pair gives a code point that
            // needs two chars, and both chars are skipped: "a", an emoji, then "b" becomes "ab". A
            // lone surrogate char is read as a code point of its own with a char count of 1, so it
            // is kept.
            int codePoint =  in.codePointAt(i);
            int charCount = Character.charCount(codePoint);
            if(charCount == 2) //Surrogate
            {
                i++; //Bumping one more index becuase a surrogate pair takes the place of one char.
                continue;
            }
            result.append(Character.toChars(codePoint));
        }
        return result.toString();
    }

    /**
     * Get today
     * @return
     */
    public static String getToday() {
        // Reads the current time in the device's time zone through the deprecated
        // android.text.format.Time and converts it to millis. Passing false to toMillis makes it
        // use Time's own daylight-saving flag rather than ignore it.
        Time now = new Time(Time.getCurrentTimezone());

        now.setToNow();
        long dateMillis = now.toMillis(false);
        Date d = new Date(dateMillis);
        // The pattern "MMM d , yyyy" gives the month abbreviation in the default locale, the day
        // without padding, then a space, a comma and the four-digit year, exactly as written.
        SimpleDateFormat sdf = new SimpleDateFormat ("MMM d , yyyy");

        return sdf.format(d);
    }

    /**
     * The one place that names the main activity class; moveToStoreFragment builds its intent from
     * it.
     */
    public static Class getMainActivityClass() {
        return MainActivity.class;
    }

    /**
     * Binds the shared status-settings layout to IStatusManager for one status type. Every click
     * writes to the status manager at once and sends a GAUtils event with "Status" and the option
     * name chosen below, so there is no later save step. When the status manager is not available,
     * the method returns early and leaves the views unbound.
     */
    public static void drawStatusSetting(View view, final StatusType statusType, final Activity activity) {
        final IStatusManager statusManager = ListenApp.instance().statusManager();
        if (statusManager == null) {
            return;
        }

        String gaOptionName = "Manual";
        // Maps the status type to the option name sent with each event. A type not listed keeps
        // "Manual" from the line above.
        switch (statusType) {
            case Manual: gaOptionName = "Manual"; break;
            case Calendar: gaOptionName = "Calendar"; break;
            case Recurring: gaOptionName = "Recurring"; break;
            case Location: gaOptionName = "Location"; break;
            case Drive: gaOptionName = "Drive"; break;
        }
        final String gaPrefix = gaOptionName;

        final ViewGroup llBtnRingerMute = view.findViewById(R.id.llBtnRingerMute);
        final ViewGroup llBtnRingerVibrate = view.findViewById(R.id.llBtnRingerVibrate);
        final ViewGroup llBtnRingerRing = view.findViewById(R.id.llBtnRingerRing);

        // Selects only the button that matches the stored mode; the other two keep whatever
        // selection the layout gave them. Each click handler below sets all three.
        RingerMode ringerMode = statusManager.getRingerMode(statusType);

        switch (ringerMode) {
            case Silent: llBtnRingerMute.setSelected(true); break;
            case Vibrate: llBtnRingerVibrate.setSelected(true); break;
            case Sound: llBtnRingerRing.setSelected(true); break;
        }

        llBtnRingerMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Silent is the only mode that checks Do Not Disturb access. Without it,
                // checkSilentModePermission opens the system settings screen and the click is
                // dropped, leaving the previous selection and stored mode unchanged. The user taps
                // again after granting access.
                if (!checkSilentModePermission(activity)) {
                    return;
                }
                llBtnRingerMute.setSelected(true);
                llBtnRingerVibrate.setSelected(false);
                llBtnRingerRing.setSelected(false);

                statusManager.setRingerMode(statusType, RingerMode.Silent);
                GAUtils.sendEventToGA(v.getContext(), "Status", gaPrefix, "Ringer", RingerMode.Silent.toString(), null);
            }
        });

        llBtnRingerVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llBtnRingerMute.setSelected(false);
                llBtnRingerVibrate.setSelected(true);
                llBtnRingerRing.setSelected(false);

                statusManager.setRingerMode(statusType, RingerMode.Vibrate);
                GAUtils.sendEventToGA(v.getContext(), "Status", gaPrefix, "Ringer", RingerMode.Vibrate.toString(), null);
            }
        });

        llBtnRingerRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llBtnRingerMute.setSelected(false);
                llBtnRingerVibrate.setSelected(false);
                llBtnRingerRing.setSelected(true);

                statusManager.setRingerMode(statusType, RingerMode.Sound);
                GAUtils.sendEventToGA(v.getContext(), "Status", gaPrefix, "Ringer", RingerMode.Sound.toString(), null);
            }
        });

        final Button btnOnOffAutoSmsReply = view.findViewById(R.id.btnOnOffAutoSmsReply);
        // The stored auto-reply flag is shown only when all four phone and SMS permissions are
        // granted; if any is missing, the switch shows off.
        if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ) {
            btnOnOffAutoSmsReply.setSelected(statusManager.isEnabledAutoSmsReply(statusType));
        } else {
            btnOnOffAutoSmsReply.setSelected(false);
        }
        // Writes the shown value back, so a stored on-state is turned off whenever one of the
        // permissions has been revoked, and the stored flag and the switch agree after this call.
        statusManager.enableAutoSmsReply(statusType, btnOnOffAutoSmsReply.isSelected());
        btnOnOffAutoSmsReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ) {
                } else {
                    // With any of the four permissions missing, the toggle is left as it is and
                    // permissions are requested instead. The result is delivered to the activity's
                    // permission callback under REQ_CODE_PERMISSION_AUTO_SMS, and the user has to tap
                    // again after granting.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, ListenAppConst.permissions.REQ_CODE_PERMISSION_AUTO_SMS);
                    return;
                }
                // Stores the opposite of the current selection. The event name is chosen from the
                // selection before it flips, so a switch that was on sends "AutoSmsReplyOff". Then
                // the selection flips, and the content description is rebuilt as the label plus "
                // On" or " Off" for screen readers.
                statusManager.enableAutoSmsReply(statusType, !btnOnOffAutoSmsReply.isSelected());
                if(btnOnOffAutoSmsReply.isSelected())
                {
                    GAUtils.sendEventToGA(view.getContext(),"Status",gaPrefix,"AutoSmsReplyOff",null,null);
                } else {
                    GAUtils.sendEventToGA(view.getContext(),"Status",gaPrefix,"AutoSmsReplyOn",null,null);
                }
                boolean isOn = !btnOnOffAutoSmsReply.isSelected();
                String onOff = isOn ? "On" : "Off";
                btnOnOffAutoSmsReply.setSelected(isOn);
                btnOnOffAutoSmsReply.setContentDescription(view.getContext().getResources().getString(R.string.status_setting_auto_sms_reply) +" "+ onOff);
            }
        });

        final Button btnOnOffAutoSmsResponse = view.findViewById(R.id.btnOnOffAutoSmsResponse);
        // The auto-response switch follows the same four-permission rule as the auto-reply switch:
        // it shows off when any permission is missing, and that shown value is written back to the
        // status manager.
        if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ) {
            btnOnOffAutoSmsResponse.setSelected(statusManager.isEnabledAutoSmsResponse(statusType));
        } else {
            btnOnOffAutoSmsResponse.setSelected(false);
        }
        statusManager.enableAutoSmsResponse(statusType, btnOnOffAutoSmsResponse.isSelected());
        btnOnOffAutoSmsResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ) {
                }  else {
                    // Uses the same permission list and request code as the reply switch, so both
                    // switches lead to the same permission result in the activity.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, ListenAppConst.permissions.REQ_CODE_PERMISSION_AUTO_SMS);
                    return;
                }
                // Stores the inverse of the current selection and sends the Off or On event based
                // on the state before the flip. Then it flips the selection and updates the spoken
                // description, as the reply switch does.
                statusManager.enableAutoSmsResponse(statusType, !btnOnOffAutoSmsResponse.isSelected());
                if(btnOnOffAutoSmsResponse.isSelected())
                {
                    GAUtils.sendEventToGA(view.getContext(),"Status",gaPrefix,"AutoSmsResponseOff",null,null);
                } else {
                    GAUtils.sendEventToGA(view.getContext(),"Status",gaPrefix,"AutoSmsResponseOn",null,null);
                }

                boolean isOn = !btnOnOffAutoSmsResponse.isSelected();
                String onOff = isOn ? "On" : "Off";
                btnOnOffAutoSmsResponse.setSelected(isOn);
                btnOnOffAutoSmsResponse.setContentDescription(view.getContext().getResources().getString(R.string.status_setting_auto_response_incoming_call) +" "+ onOff);
            }
        });
    }

    /**
     * If users are not Granted Silence Mode permission then return false and prompt "Allow Do Not Disturb access"
     *
     * @param context
     * @return false if Users are not Granted Silence Mode permission else true
     */
    public static boolean checkSilentModePermission(Context context) {
        // On API 23 and later, without notification policy access, the Do Not Disturb access
        // screen is opened and false is returned at once; the grant is not awaited. Below API 23
        // the check does not apply, so the result is always true.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If API >= 23 and Android version Marshmallow or later and need permission granted for Silent Mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            //Allow DND Access
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            return false;
        }
        return true;
    }
    /**
     * Binds the fuller status-settings layout: ringer buttons, editable reply and response
     * messages that are enabled per switch, and two extra checkboxes. Events are sent with
     * "General" and a short option name. Unlike drawStatusSetting, the off state forced by missing
     * permissions is only displayed here and is not written to the status manager.
     */
    public static void drawStatusSetting2(View view, final StatusType statusType, final Activity activity) {
        final IStatusManager statusManager = ListenApp.instance().statusManager();
        if (statusManager == null) {
            return;
        }

        // Chooses the short option name sent with each event: SSM, SSC, SSR and SSL for the four
        // status kinds, and DriveSetting for Drive. A type not listed keeps SSM.
        String gaOptionName = "SSM";
        switch (statusType) {
            case Manual: gaOptionName = "SSM"; break;
            case Calendar: gaOptionName = "SSC"; break;
            case Recurring: gaOptionName = "SSR"; break;
            case Location: gaOptionName = "SSL"; break;
            case Drive: gaOptionName = "DriveSetting"; break;
        }
        final String gaPrefix = gaOptionName;

        final ViewGroup llBtnRingerMute = view.findViewById(R.id.llBtnRingerMute);
        final ViewGroup llBtnRingerVibrate = view.findViewById(R.id.llBtnRingerVibrate);
        final ViewGroup llBtnRingerRing = view.findViewById(R.id.llBtnRingerRing);

        // The ringer buttons behave exactly as in drawStatusSetting, including the Do Not Disturb
        // check for Silent; only the first event value differs.
        RingerMode ringerMode = statusManager.getRingerMode(statusType);

        switch (ringerMode) {
            case Silent: llBtnRingerMute.setSelected(true); break;
            case Vibrate: llBtnRingerVibrate.setSelected(true); break;
            case Sound: llBtnRingerRing.setSelected(true); break;
        }

        llBtnRingerMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSilentModePermission(activity)) {
                    return;
                }
                llBtnRingerMute.setSelected(true);
                llBtnRingerVibrate.setSelected(false);
                llBtnRingerRing.setSelected(false);

                statusManager.setRingerMode(statusType, RingerMode.Silent);
                GAUtils.sendEventToGA(v.getContext(), "General", gaPrefix, "Ringer", RingerMode.Silent.toString(), null);
            }
        });

        llBtnRingerVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llBtnRingerMute.setSelected(false);
                llBtnRingerVibrate.setSelected(true);
                llBtnRingerRing.setSelected(false);

                statusManager.setRingerMode(statusType, RingerMode.Vibrate);
                GAUtils.sendEventToGA(v.getContext(), "General", gaPrefix, "Ringer", RingerMode.Vibrate.toString(), null);
            }
        });

        llBtnRingerRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llBtnRingerMute.setSelected(false);
                llBtnRingerVibrate.setSelected(false);
                llBtnRingerRing.setSelected(true);

                statusManager.setRingerMode(statusType, RingerMode.Sound);
                GAUtils.sendEventToGA(v.getContext(), "General", gaPrefix, "Ringer", RingerMode.Sound.toString(), null);
            }
        });


        final EditText etAutoSmsReply = view.findViewById(R.id.etAutoSmsReply);
        // Only a non-empty stored message replaces the box's text, so whatever text the layout
        // defines stays when nothing is stored.
        String msgReply = statusManager.getSmsReplyMsg(statusType);
        if(!TextUtils.isEmpty(msgReply)) {
            etAutoSmsReply.setText(msgReply);
        }

        // Focus switches the box between the input background with dark text and the plain
        // background with mid-gray text.
        etAutoSmsReply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box_input);
                    etAutoSmsReply.setTextColor(Color.parseColor("#333333"));
                }else{
                    etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box);
                    etAutoSmsReply.setTextColor(Color.parseColor("#888888"));
                }
            }
        });

        etAutoSmsReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves the whole message on every edit, so each keystroke reaches the status
                // manager and there is no separate save step. setText above runs before this
                // watcher is added, so loading the stored message does not write it back.
                if(s != null && s.toString() != null) {
                    statusManager.setSmsReplyMsg(statusType, s.toString());
                }
            }
        });

        final Button btnOnOffAutoSmsReply = view.findViewById(R.id.btnOnOffAutoSmsReply);
        // The switch shows the stored flag only when all four phone and SMS permissions are
        // granted, and shows off otherwise.
        if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ) {
            btnOnOffAutoSmsReply.setSelected(statusManager.isEnabledAutoSmsReply(statusType));
        } else {
            btnOnOffAutoSmsReply.setSelected(false);
        }
        // The message box can be edited only while its switch is on. On gives mid-gray text and an
        // enabled box; off gives light-gray text and a disabled box. Both use the plain
        // background.
        if(btnOnOffAutoSmsReply.isSelected()) {
            etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box);
            etAutoSmsReply.setTextColor(Color.parseColor("#888888"));
            etAutoSmsReply.setEnabled(true);
        }else{
            etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box);
            etAutoSmsReply.setTextColor(Color.parseColor("#cccccc"));
            etAutoSmsReply.setEnabled(false);
        }
        btnOnOffAutoSmsReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ) {
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, ListenAppConst.permissions.REQ_CODE_PERMISSION_AUTO_SMS);
                    return;
                }

                // Stores the inverse of the current selection, then updates the box from the state
                // before the flip. A switch that was on disables and greys the box and sends
                // "AutoSmsReplyOff"; one that was off enables the box and sends "AutoSmsReplyOn".
                // The selection flip and spoken description come last, so isSelected() still holds
                // the old state in both branches.
                statusManager.enableAutoSmsReply(statusType, !btnOnOffAutoSmsReply.isSelected());
                if(btnOnOffAutoSmsReply.isSelected()) {
                    etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box);
                    etAutoSmsReply.setTextColor(Color.parseColor("#cccccc"));
                    etAutoSmsReply.setEnabled(false);
                    GAUtils.sendEventToGA(view.getContext(),"General",gaPrefix,"AutoSmsReplyOff",null,null);
                }else{
                    etAutoSmsReply.setBackgroundResource(R.drawable.message_text_box);
                    etAutoSmsReply.setTextColor(Color.parseColor("#888888"));
                    etAutoSmsReply.setEnabled(true);
                    GAUtils.sendEventToGA(view.getContext(),"General",gaPrefix,"AutoSmsReplyOn",null,null);
                }
                boolean isOn = !btnOnOffAutoSmsReply.isSelected();
                String onOff = isOn ? "On" : "Off";
                btnOnOffAutoSmsReply.setSelected(isOn);
                btnOnOffAutoSmsReply.setContentDescription(view.getContext().getResources().getString(R.string.status_setting_auto_sms_reply) +" "+ onOff);
            }
        });

        final ImageView cbAutoSmsReplyExtra = view.findViewById(R.id.cbAutoSmsReplyExtra);
        // The extra option has no permission check and does not depend on the switch. A click
        // stores the inverse of the selection and flips the view, so the view and the stored flag
        // change together.
        cbAutoSmsReplyExtra.setSelected(statusManager.isEnabledAutoSmsReplyExtra(statusType));
        cbAutoSmsReplyExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusManager.enableAutoSmsReplayExtra(statusType, !cbAutoSmsReplyExtra.isSelected());
                v.setSelected(!v.isSelected());
            }
        });

        // The response message box follows the same load, focus and save-on-every-edit rules as
        // the reply box above.
        final EditText etAutoSmsResponse = view.findViewById(R.id.etAutoSmsResponse);
        String msgResponse = statusManager.getSmsResponseMsg(statusType);
        if(!TextUtils.isEmpty(msgResponse)) {
            etAutoSmsResponse.setText(msgResponse);
        }

        etAutoSmsResponse.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box_input);
                    etAutoSmsResponse.setTextColor(Color.parseColor("#333333"));
                }else{
                    etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box);
                    etAutoSmsResponse.setTextColor(Color.parseColor("#888888"));
                }
            }
        });

        etAutoSmsResponse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null && s.toString() != null) {
                    statusManager.setSmsResponseMsg(statusType, s.toString());
                }
            }
        });

        final Button btnOnOffAutoSmsResponse = view.findViewById(R.id.btnOnOffAutoSmsResponse);
        // Applies the same four-permission rule to the response switch; the forced off state is
        // shown, not stored.
        if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ) {
            btnOnOffAutoSmsResponse.setSelected(statusManager.isEnabledAutoSmsResponse(statusType));
        } else {
            btnOnOffAutoSmsResponse.setSelected(false);
        }
        // The response box is enabled and mid-gray only while its switch is on, and disabled and
        // light-gray otherwise.
        if(btnOnOffAutoSmsResponse.isSelected()) {
            etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box);
            etAutoSmsResponse.setTextColor(Color.parseColor("#888888"));
            etAutoSmsResponse.setEnabled(true);
        }else{
            etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box);
            etAutoSmsResponse.setTextColor(Color.parseColor("#cccccc"));
            etAutoSmsResponse.setEnabled(false);
        }
        btnOnOffAutoSmsResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ) {
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, ListenAppConst.permissions.REQ_CODE_PERMISSION_AUTO_SMS);
                    return;
                }

                // Same inverse store, box update and event choice as the reply switch, with the
                // AutoSmsResponseOff and AutoSmsResponseOn events and the incoming-call label in
                // the spoken description.
                statusManager.enableAutoSmsResponse(statusType, !btnOnOffAutoSmsResponse.isSelected());
                if(btnOnOffAutoSmsResponse.isSelected()) {
                    etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box);
                    etAutoSmsResponse.setTextColor(Color.parseColor("#cccccc"));
                    etAutoSmsResponse.setEnabled(false);
                    GAUtils.sendEventToGA(view.getContext(),"General",gaPrefix, "AutoSmsResponseOff", null, null);
                }else{
                    etAutoSmsResponse.setBackgroundResource(R.drawable.message_text_box);
                    etAutoSmsResponse.setTextColor(Color.parseColor("#888888"));
                    etAutoSmsResponse.setEnabled(true);
                    GAUtils.sendEventToGA(view.getContext(), "General", gaPrefix, "AutoSmsResponseOn",null, null);
                }
                boolean isOn = !btnOnOffAutoSmsResponse.isSelected();
                String onOff = isOn ? "On" : "Off";
                btnOnOffAutoSmsResponse.setSelected(isOn);
                btnOnOffAutoSmsResponse.setContentDescription(view.getContext().getResources().getString(R.string.status_setting_auto_response_incoming_call) +" "+ onOff);
            }
        });

        final ImageView cbAutoSmsResponseExtra = view.findViewById(R.id.cbAutoSmsResponseExtra);
        // Independent of permissions and of the response switch, like the reply extra option.
        cbAutoSmsResponseExtra.setSelected(statusManager.isEnabledAutoSmsResponseExtra(statusType));
        cbAutoSmsResponseExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusManager.enableAutoSmsResponseExtra(statusType, !cbAutoSmsResponseExtra.isSelected());
                v.setSelected(!v.isSelected());
            }
        });
        // Location and Drive statuses hide both extra-option rows; their stored extra flags are
        // left as they are.
        if(statusType == StatusType.Location || statusType == StatusType.Drive) {
            view.findViewById(R.id.llAutoSmsReplayExtra).setVisibility(View.GONE);
            view.findViewById(R.id.llAutoSmsResponseExtra).setVisibility(View.GONE);
        }

        // Drive keeps the layout's titles. For the four types listed, both section titles are
        // replaced with type-specific strings. Any other type also keeps the layout's titles.
        if(statusType != StatusType.Drive) {
            TextView tvStatusSettingSMSTitle = view.findViewById(R.id.tvStatusSettingSMSTitle);
            TextView tvStatusSettingInComingCallTitle = view.findViewById(R.id.tvStatusSettingInComingCallTitle);
            switch(statusType){
                case Manual:
                    tvStatusSettingSMSTitle.setText(R.string.status_setting_sms_title_manual);
                    tvStatusSettingInComingCallTitle.setText(R.string.status_setting_incoming_title_manual);
                    break;
                case Calendar:
                    tvStatusSettingSMSTitle.setText(R.string.status_setting_sms_title_calendar);
                    tvStatusSettingInComingCallTitle.setText(R.string.status_setting_incoming_title_calendar);
                    break;
                case Recurring:
                    tvStatusSettingSMSTitle.setText(R.string.status_setting_sms_title_recurring);
                    tvStatusSettingInComingCallTitle.setText(R.string.status_setting_incoming_title_recurring);
                    break;
                case Location:
                    tvStatusSettingSMSTitle.setText(R.string.status_setting_sms_title_Location);
                    tvStatusSettingInComingCallTitle.setText(R.string.status_setting_incoming_title_Location);
                    break;
            }
        }
    }

    /**
     *
     * @param statusType
     * @return true if every assigned slot and the slot for others play the status
     */
    public static boolean isAllSlotsStatusEnabled(StatusType statusType) {
        // A missing slot manager gives false.
        ISlotManager slotManager = ListenApp.instance().slotManager();
        if (slotManager == null) {
            return false;
        }

        ISlotList currentSlots = slotManager.getSlots();

        boolean isAllSlotsStatusEnabled = true;

        // Empty slots are ignored, and the loop stops at the first assigned slot with playback off
        // for this status. With no assigned slots at all, the flag stays true, so the result then
        // depends only on the slot for others.
        for (ISlot slot : currentSlots) {
            if (!slot.isEmpty()) {
                if (!slot.isStatusPlayEnabled(statusType)) {
                    isAllSlotsStatusEnabled = false;
                    break;
                }
            }
        }

        // The slot for others must also play the status. It is checked even after the loop has
        // found a disabled slot. getSlotForOthers must return a slot, because its result is used
        // without a null check.
        ISlot othersSlot = slotManager.getSlotForOthers();
        if (othersSlot.isStatusPlayEnabled(statusType) == false) {
            return false;
        }

        return  isAllSlotsStatusEnabled;
    }

    /**
     * Builds the summary of who will hear a status type, from the assigned slots and the slot for
     * others. Without a slot manager it returns an empty string.
     */
    public static String getWhoHearsStatusStr(Context context, StatusType statusType) {
        String result = "";

        ISlotManager slotManager = ListenApp.instance().slotManager();
        if (slotManager == null) {
            return result;
        }

        ISlotList slots = slotManager.getSlots();

        int numberSlotsStatusToPlay = 0;
        String name = "";

        boolean isFirstValue = true;

        // Counts assigned slots with playback on for this status and keeps the name of the first
        // one. A name of 10 or more characters is cut to its first 10 followed by "...", so a name
        // of exactly 10 characters also gains the dots. Every counted slot must have assigned
        // people with a name.
        for (ISlot slot : slots) {
            if (slot.isEmpty()) {
                continue;
            }
            if (!slot.isStatusPlayEnabled(statusType)) {
                continue;
            }

            if (isFirstValue) {
                isFirstValue = false;
                name = slot.getAssignedPeople().getName();
                if (name.length() >= 10) {
                    name = name.substring(0, 10) + "...";
                }
            }

            numberSlotsStatusToPlay++;


        }

        ISlot othersSlot = ListenApp.instance().slotManager().getSlotForOthers();
        // No counted slots gives the "others" text when the slot for others plays the status, and
        // "nobody" otherwise. Every assigned slot counted plus others gives "everyone". Otherwise,
        // one slot gives the single-name message, and more give the name plus the count of the
        // rest (3 slots give the name and 2). The "others" text is then appended after the spacer
        // string when that slot plays.
        if (numberSlotsStatusToPlay == 0) {
            if (othersSlot.isStatusPlayEnabled(statusType)) {
                result = context.getString(R.string.status_settings_people_who_will_hear_others);
            } else {
                result = context.getString(R.string.nobody);
            }
        } else {
            if ((numberSlotsStatusToPlay == slots.getAssignedSlotCount())
                    && othersSlot.isStatusPlayEnabled(statusType)) {
                result = context.getString(R.string.status_settings_people_everyone_hear);
            } else {
                if (numberSlotsStatusToPlay == 1) {
                    result = String.format(context.getString(R.string.status_settings_people_who_will_hear_msg_1), name);
                } else {
                    result = String.format(context.getString(R.string.status_settings_people_who_will_hear_msg), name, numberSlotsStatusToPlay - 1);
                }
                if (othersSlot.isStatusPlayEnabled(statusType)) {
                    result = result + context.getString(R.string.status_settings_people_who_will_hear_space) + context.getString(R.string.status_settings_people_who_will_hear_others);
                }
            }
        }

        return result;
    }

    /**
     * Fills the now-playing panel for the active status. It draws the status image into two views,
     * the second with the flag set, sets up a one-item audio preview, shows the remaining time for
     * Calendar and Recurring, and sets the ringer and auto-SMS icons and the type-specific header.
     * If any argument or the status is null, it returns without touching the views.
     */
    public static void drawStatusWorkingView(final Activity activity, View rootView, final IActiveStatus activeStatus) {
        if (activity == null || rootView == null || activeStatus == null || activeStatus.getStatus() == null ) {
            return;
        }

        // log has an empty body, so this call does nothing, although the string concatenation
        // still runs.
        log("UiUtils", "drawStatusWorkingView() activeStatus = " + activeStatus);

        final IStatus status = activeStatus.getStatus();
        final StatusType statusType = activeStatus.getStatusType();
        final ImageView ivRbt = rootView.findViewById(R.id.ivRbt);
        ivRbt.setDrawingCacheEnabled(false);
        status.drawImage(ivRbt, false);

        final ImageView backgroundImg = rootView.findViewById(R.id.ivRbtBackground);
        backgroundImg.setDrawingCacheEnabled(false);
        status.drawImage(backgroundImg, true);

        final ToggleButton btnAudioPlay = rootView.findViewById(R.id.btnAudioPlay);
        final IndicatorView indicatorView = rootView.findViewById(R.id.ivIndicator);
        // A new SimpleMediaPlayerUiController is made on each call, with the status sound at index
        // 0. The play toggle and the indicator take their starting state from it.
        final SimpleMediaPlayerUiController simpleMediaPlayerUiController = new SimpleMediaPlayerUiController();
        simpleMediaPlayerUiController.setAudioUrl(0, status.getRbt().getAudioUrl(), status.getRbt().getId());

        btnAudioPlay.setChecked(simpleMediaPlayerUiController.isPlayButtonEnabled(0));
        indicatorView.setEnabled(simpleMediaPlayerUiController.isIndicatorEnabled(0));

        btnAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click hands the toggle to the same controller at index 0. The controller is
                // captured by this listener, so it lives as long as the button keeps the listener.
                simpleMediaPlayerUiController.setOnPlayButtonClickListener(0, btnAudioPlay);
            }
        });

        TextView tvTitle = rootView.findViewById(R.id.tvStatusRbtTitle);
        tvTitle.setText(status.getTitle());

        TextView tvArtist = rootView.findViewById(R.id.tvStatusRbtArtist);
        tvArtist.setText(status.getRbt().getArtist());
        tvArtist.setVisibility(View.VISIBLE);

        final TextView tvStatusRbtInfo = rootView.findViewById(R.id.tvStatusRbtInfo);
        // Only Calendar and Recurring statuses show the remaining-time line; Location and every
        // other type hide it.
        switch (statusType) {
            case Calendar:
                tvStatusRbtInfo.setVisibility(View.VISIBLE);
                break;
            case Recurring:
                tvStatusRbtInfo.setVisibility(View.VISIBLE);
                break;
            case Location:
                tvStatusRbtInfo.setVisibility(View.GONE);
                break;
            default:
                tvStatusRbtInfo.setVisibility(View.GONE);
                break;
        }

        if (tvStatusRbtInfo.getVisibility() == View.VISIBLE) {
            int duration = status.getDurationInMin();
            // A duration of 0 means the status stays on with no end, so a fixed message is shown
            // and no timer runs.
            if (duration == 0) {
                tvStatusRbtInfo.setText(activity.getString(R.string.appwidget_status_remains_keep_on_msg));
            } else {
                // The end time is the activation time plus the duration. A 30-minute status
                // activated 10 minutes ago leaves 20 minutes, so the timer updates the text each
                // second from getRemainingTime() and shows the stop text when it finishes. If the
                // end has already passed, remainMillis is zero or negative, and CountDownTimer
                // calls onFinish right away.
                long currentTime = new Date().getTime();
                long minutesMillis = duration * 60 * 1000;
                long finishTime = activeStatus.getActivatedTime().getTime() + minutesMillis;
                long remainMillis = finishTime - currentTime;

                new CountDownTimer(remainMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvStatusRbtInfo.setText(activeStatus.getRemainingTime().format("H'h':mm'm':ss's'"));
                    }
                    @Override
                    public void onFinish() {
                        tvStatusRbtInfo.setText(R.string.status_popup_stop);
                    }
                }.start();


            }
        }

        // The ringer icon shows the stored mode for this status type, not the device's current
        // ringer mode.
        ImageView ivStatusEnabled = rootView.findViewById(R.id.ivStatusSettingIcon);
        IStatusManager statusManager = ListenApp.instance().statusManager();
        RingerMode ringerMode = statusManager.getRingerMode(statusType);

        switch (ringerMode) {
            case Silent:
                ivStatusEnabled.setImageResource(R.drawable.btn_status_mute_normal);
                break;
            case Vibrate:
                ivStatusEnabled.setImageResource(R.drawable.btn_status_vibration_normal);
                break;
            case Sound:
                ivStatusEnabled.setImageResource(R.drawable.btn_status_ring_normal);
                break;
        }

        ImageView ivStatusSettingAutoReply = rootView.findViewById(R.id.ivStatusSettingAutoReply);
        // Each auto-SMS icon is visible only when its stored flag is on; permissions are not
        // checked here.
        if (statusManager.isEnabledAutoSmsReply(statusType)) {
            ivStatusSettingAutoReply.setVisibility(View.VISIBLE);
        } else {
            ivStatusSettingAutoReply.setVisibility(View.GONE);
        }

        ImageView ivStatusSettingAutoResponse = rootView.findViewById(R.id.ivStatusSettingAutoResponse);
        if (statusManager.isEnabledAutoSmsResponse(statusType)) {
            ivStatusSettingAutoResponse.setVisibility(View.VISIBLE);
        } else {
            ivStatusSettingAutoResponse.setVisibility(View.GONE);
        }

        ViewGroup headerStatusInfoView = rootView.findViewById(R.id.llStatusInfo);
        ViewGroup headerRecurringInfoView = rootView.findViewById(R.id.llRecurringInfo);

        // Recurring statuses show the weekday header and hide the general info header; every other
        // type does the reverse.
        switch (statusType) {
            case Recurring:
                headerRecurringInfoView.setVisibility(View.VISIBLE);
                headerStatusInfoView.setVisibility(View.GONE);
                break;
            default:
                headerRecurringInfoView.setVisibility(View.GONE);
                headerStatusInfoView.setVisibility(View.VISIBLE);
                break;
        }

        ImageView ivStatusPlayingIcon = rootView.findViewById(R.id.ivStatusPlayingIcon);

        // Only Calendar and Location replace the playing icon; Manual, Recurring and other types
        // keep the layout's image.
        switch (statusType) {
            case Manual:
                break;
            case Calendar:
                ivStatusPlayingIcon.setImageResource(R.drawable.icon_status_playing_calendar);
                break;
            case Recurring:
                break;
            case Location:
                ivStatusPlayingIcon.setImageResource(R.drawable.icon_status_playing_location);
                break;
        }

        TextView tvStatusPlayingInfo = rootView.findViewById(R.id.tvStatusPlayingInfo);
        TextView tvStatusPlayingSubInfo = rootView.findViewById(R.id.tvStatusPlayingSubInfo);

        // The text comes from the concrete status class when it is one of the three known kinds.
        // Only the recurring branch also fills the weekday row and the time line, and it never
        // changes the sub-info line's visibility. The other branches hide that line when it is
        // empty.
        if (status instanceof RecurringStatus) {
            RecurringStatus recurringStatus = (RecurringStatus) status;

            tvStatusPlayingInfo.setText(recurringStatus.getStatusPlayingInfo());
            tvStatusPlayingSubInfo.setText(recurringStatus.getSubStatusPlayingInfo());

            TextView tvWeekDaysSun = rootView.findViewById(R.id.tvWeekDaySun);
            TextView tvWeekDaysMon = rootView.findViewById(R.id.tvWeekDayMon);
            TextView tvWeekDaysTue = rootView.findViewById(R.id.tvWeekDayTue);
            TextView tvWeekDaysWed = rootView.findViewById(R.id.tvWeekDayWed);
            TextView tvWeekDaysThu = rootView.findViewById(R.id.tvWeekDayThu);
            TextView tvWeekDaysFri = rootView.findViewById(R.id.tvWeekDayFri);
            TextView tvWeekDaysSat = rootView.findViewById(R.id.tvWeekDaySat);

            RecurringDateTime dateTime = recurringStatus.getDateTime();

            // Each weekday is selected with white text when its flag in dateTime.days is true, and
            // deselected with light-gray text otherwise. Every one of the seven DAY keys needs a
            // non-null entry, because booleanValue() is called on it.
            if (dateTime.days.get(RecurringDateTime.DAY.SUN).booleanValue() == true) {
                tvWeekDaysSun.setSelected(true);
                tvWeekDaysSun.setTextColor(Color.WHITE);
            } else {
                tvWeekDaysSun.setSelected(false);
                tvWeekDaysSun.setTextColor(Color.LTGRAY);
            }

            if (dateTime.days.get(RecurringDateTime.DAY.MON).booleanValue() == true) {
                tvWeekDaysMon.setSelected(true);
                tvWeekDaysMon.setTextColor(Color.WHITE);
            } else {
                tvWeekDaysMon.setSelected(false);
                tvWeekDaysMon.setTextColor(Color.LTGRAY);
            }

            if (dateTime.days.get(RecurringDateTime.DAY.TUE).booleanValue() == true) {
                tvWeekDaysTue.setSelected(true);
                tvWeekDaysTue.setTextColor(Color.WHITE);
            } else {
                tvWeekDaysTue.setSelected(false);
                tvWeekDaysTue.setTextColor(Color.LTGRAY);
            }

            if (dateTime.days.get(RecurringDateTime.DAY.WED).booleanValue() == true) {
                tvWeekDaysWed.setSelected(true);
                tvWeekDaysWed.setTextColor(Color.WHITE);
            } else {
                tvWeekDaysWed.setSelected(false);
                tvWeekDaysWed.setTextColor(Color.LTGRAY);
            }

            if (dateTime.days.get(RecurringDateTime.DAY.THU).booleanValue() == true) {
                tvWeekDaysThu.setSelected(true);
                tvWeekDaysThu.setTextColor(Color.WHITE);
            } else {
                tvWeekDaysThu.setSelected(false);
                tvWeekDaysThu.setTextColor(Color.LTGRAY);
            }

            if (dateTime.days.get(RecurringDateTime.DAY.FRI).booleanValue() == true) {
                tvWeekDaysFri.setSelected(true);
                tvWeekDaysFri.setTextColor(Color.WHITE);
            } else {
                tvWeekDaysFri.setSelected(false);
                tvWeekDaysFri.setTextColor(Color.LTGRAY);
            }

            if (dateTime.days.get(RecurringDateTime.DAY.SAT).booleanValue() == true) {
                tvWeekDaysSat.setSelected(true);
                tvWeekDaysSat.setTextColor(Color.WHITE);
            } else {
                tvWeekDaysSat.setSelected(false);
                tvWeekDaysSat.setTextColor(Color.LTGRAY);
            }

            TextView tvTimeStart = rootView.findViewById(R.id.tvTimeStart);
            // A single text view shows both start and end, as returned by getStartAndEndDate().
            tvTimeStart.setText(dateTime.getStartAndEndDate());
        } else if (status instanceof LocationStatus) {
            LocationStatus locationStatus = (LocationStatus) status;
            tvStatusPlayingInfo.setText(locationStatus.getStatusPlayingInfo());

            if (TextUtils.isEmpty(locationStatus.getSubStatusPlayingInfo())) {
                tvStatusPlayingSubInfo.setVisibility(View.GONE);
            } else {
                tvStatusPlayingSubInfo.setText(locationStatus.getSubStatusPlayingInfo());
                tvStatusPlayingSubInfo.setVisibility(View.VISIBLE);
            }
        } else if (status instanceof CalendarStatus) {
            CalendarStatus calendarStatus = (CalendarStatus) status;
            tvStatusPlayingInfo.setText(calendarStatus.getStatusPlayingInfo());

            if (TextUtils.isEmpty(calendarStatus.getSubStatusPlayingInfo())) {
                tvStatusPlayingSubInfo.setVisibility(View.GONE);
            } else {
                tvStatusPlayingSubInfo.setText(calendarStatus.getSubStatusPlayingInfo());
                tvStatusPlayingSubInfo.setVisibility(View.VISIBLE);
            }
        } else {
            tvStatusPlayingInfo.setText(status.getStatusPlayingInfo());
            if (TextUtils.isEmpty(status.getSubStatusPlayingInfo())) {
                tvStatusPlayingSubInfo.setVisibility(View.GONE);
            } else {
                tvStatusPlayingSubInfo.setText(status.getSubStatusPlayingInfo());
                tvStatusPlayingSubInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Method to show Recurring start / End time picker in 12-hour format with AM/PM.
     *
     * @param context
     * @param hour
     * @param min
     * @param onSetListener
     */
    public static void showRecurringTimePopup(final Context context, int hour, int min, final OnSetListener onSetListener) {
        // Shows a 12-hour time picker with three up/down columns: hour, minute and AM/PM. All
        // picker state lives in the three text views, which every click parses and rewrites. Save
        // turns the shown values back into an hour from 1 to 24 and passes it with the minute to
        // onSetListener. Back closes the dialog without a result, and outside taps are ignored.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_recurring_time, null);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        // show() runs before the views are looked up and wired. This works because clicks are
        // handled on the main thread only after this method has returned.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        final ImageView ivRecurringHourUp = view.findViewById(R.id.ivRecurringHourUp);
        final ImageView ivRecurringHourDown = view.findViewById(R.id.ivRecurringHourDown);
        final TextView tvRecurringHour = view.findViewById(R.id.tvRecurringHour);

        final ImageView ivRecurringMinuteUp = view.findViewById(R.id.ivRecurringMinuteUp);
        final ImageView ivRecurringMinuteDown = view.findViewById(R.id.ivRecurringMinuteDown);
        final TextView tvRecurringMinute = view.findViewById(R.id.tvRecurringMinute);

        final ImageView ivRecurringAmPmUp = view.findViewById(R.id.ivRecurringAmPmUp);
        final ImageView ivRecurringAmPmDown = view.findViewById(R.id.ivRecurringAmPmDown);
        final TextView tvRecurringAmPm = view.findViewById(R.id.tvRecurringAmPm);

        // Incoming hours use the 24-hour range. A hour of 0 or below is taken as 24 and shown as
        // 12 AM, and 13–23 are shown as 1–11 PM. For example, 18 is shown as 06 PM.
        if (hour <= 0) {
            hour = 24;
        }
        // Minutes of 0 or below start at 00; no upper limit is applied to the starting minute.
        if (min <= 0) {
            min = 0;
        }

        boolean isPM = false;

        // 12 (noon) to 23 start out labelled PM, and 24 (midnight) is shown as 12 AM.
        if (hour >= 12 && hour < 24) {
            isPM = true;
        }
        if (hour > 12) {
            hour = hour - 12;
        }

        // Starting values are padded to two digits. Later clicks write hours unpadded, such as
        // "7", and minutes padded only below 10. Integer.parseInt reads either form.
        tvRecurringHour.setText(String.format("%1$02d", hour));
        tvRecurringMinute.setText(String.format("%1$02d", min));

        if (isPM) {
            tvRecurringAmPm.setText(context.getString(R.string.recurring_time_PM));
        } else {
            tvRecurringAmPm.setText(context.getString(R.string.recurring_time_AM));
        }

        ivRecurringHourUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hour up cycles through 1 to 12. A value of 12, or anything outside 1 to 11, is
                // reset to 0 and then incremented, so 12 goes to 1 and 11 goes to 12. The AM/PM
                // column is not changed when the hour wraps.
                int hour = Integer.parseInt(tvRecurringHour.getText().toString());
                if (hour <= 0 || hour >= 12) {
                    hour = 0;
                }
                if (hour >= 0) {
                    hour++;
                    tvRecurringHour.setText(String.valueOf(hour));
                }
            }
        });

        ivRecurringHourDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hour down cycles the other way: 1 or less is set to 13 and then decremented, so
                // 1 goes to 12 and 12 goes to 11.
                int hour = Integer.parseInt(tvRecurringHour.getText().toString());

                if (hour <= 1) {
                    hour = 13;
                }
                if (hour > 0) {
                    hour--;
                    tvRecurringHour.setText(String.valueOf(hour));
                }
            }
        });

        ivRecurringMinuteUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minute up adds 10 while the minute is below 50, and wraps to 00 at 50 or more:
                // 00 goes to 10 and 50 goes to 00. A starting minute that is not a multiple of ten
                // keeps its offset, so 05 goes to 15 and 55 wraps to 00.
                int min = Integer.parseInt(tvRecurringMinute.getText().toString());
                StringBuilder stringBuilder = new StringBuilder();

                if (min >= 0 && min < 50) {
                    min = min + 10;

                    if (min < 10) {
                        tvRecurringMinute.setText(stringBuilder.append("0").append(min).toString());
                    } else {
                        tvRecurringMinute.setText(String.valueOf(min));
                    }
                } else if (min >= 50) {
                    min = 0;
                    tvRecurringMinute.setText(stringBuilder.append("0").append(min).toString());
                } else {
                    tvRecurringMinute.setText(stringBuilder.append("0").append(0).toString());
                }
            }
        });

        ivRecurringMinuteDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going down from 0 wraps to 50. A step from 10 or less gives 0, which is shown as
                // "00".
                int min = Integer.parseInt(tvRecurringMinute.getText().toString());
                StringBuilder stringBuilder = new StringBuilder();

                if (min > 0 && min <= 59) {
                    min = Math.max(min - 10, 0);

                    if (min < 10) {
                        tvRecurringMinute.setText(stringBuilder.append("0").append(min).toString());
                    } else {
                        tvRecurringMinute.setText(String.valueOf(min));
                    }
                } else {
                    min = 50;
                    tvRecurringMinute.setText(String.valueOf(min));
                }
            }
        });

        // Both AM/PM arrows do the same thing: they toggle between the AM and PM strings,
        // comparing the current label case-insensitively.
        ivRecurringAmPmUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvRecurringAmPm.getText().toString().equalsIgnoreCase(context.getString(R.string.recurring_time_AM))) {
                    tvRecurringAmPm.setText(context.getString(R.string.recurring_time_PM));
                } else {
                    tvRecurringAmPm.setText(context.getString(R.string.recurring_time_AM));
                }
            }
        });

        ivRecurringAmPmDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvRecurringAmPm.getText().toString().equalsIgnoreCase(context.getString(R.string.recurring_time_AM))) {
                    tvRecurringAmPm.setText(context.getString(R.string.recurring_time_PM));
                }else{
                    tvRecurringAmPm.setText(context.getString(R.string.recurring_time_AM));
                }
            }
        });

        final Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and does not call the listener, so the caller's
                // time stays as it was.
                dialog.dismiss();
            }
        });

        final Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before anything else, so Save always closes it, even
                // with no listener.
                dialog.dismiss();
                if (onSetListener == null) {
                    return;
                }

                // Converts back to the 24-hour range. PM with any hour but 12 adds 12, so 3 PM
                // gives 15. 12 AM also adds 12 and gives 24, matching the 24-for-midnight input
                // this picker accepts. 12 PM stays 12, and other AM hours pass unchanged, so 7 AM
                // gives 7.
                int hour = Integer.parseInt(tvRecurringHour.getText().toString());
                if ((hour != 12 && tvRecurringAmPm.getText().toString().equalsIgnoreCase(context.getString(R.string.recurring_time_PM))) ||
                        (hour == 12 && tvRecurringAmPm.getText().toString().equalsIgnoreCase(context.getString(R.string.recurring_time_AM)))) {
                        hour += 12;
                }

                int min = Integer.parseInt(tvRecurringMinute.getText().toString());

                onSetListener.setTime(hour, min);
            }
        });
    }

    /**
     * Method to show Recurring start / End time hours / minutes picker.
     * This Dialog works like a TimePickerDialog supports only 24 hours format.
     *
     * @param context
     * @param hour
     * @param min
     * @param onSetListener
     */
    public static void showRecurringTimePopupBased24Hours(final Context context, int hour, int min, final OnSetListener onSetListener) {
        // Shows the 24-hour variant, with only hour and minute columns and the same minute steps
        // as showRecurringTimePopup. Save passes the shown hour and minute unchanged, so midnight
        // is reported as 0 here, not as 24 as in the 12-hour picker.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_recurring_time_24_hour, null);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        final ImageView ivRecurringHourUp = view.findViewById(R.id.ivRecurringHourUp);
        final ImageView ivRecurringHourDown = view.findViewById(R.id.ivRecurringHourDown);
        final TextView tvRecurringHour = view.findViewById(R.id.tvRecurringHour);

        final ImageView ivRecurringMinuteUp = view.findViewById(R.id.ivRecurringMinuteUp);
        final ImageView ivRecurringMinuteDown = view.findViewById(R.id.ivRecurringMinuteDown);
        final TextView tvRecurringMinute = view.findViewById(R.id.tvRecurringMinute);

        // Only negative starting values are clamped to 0; no upper bound is applied to the hour or
        // the minute.
        if (hour < 0) {
            hour = 0;
        }

        if (min < 0) {
            min = 0;
        }

        tvRecurringHour.setText(String.format("%1$02d", hour));
        tvRecurringMinute.setText(String.format("%1$02d", min));

        ivRecurringHourUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up from 23 wraps to 00, and down from 00 wraps to 23. The result is always
                // written with two digits.
                int hour = Integer.parseInt(tvRecurringHour.getText().toString());
                hour++;
                if(hour >= 24) {
                    hour = 0;
                }
                tvRecurringHour.setText(String.format("%1$02d", hour));
            }
        });

        ivRecurringHourDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = Integer.parseInt(tvRecurringHour.getText().toString());
                hour--;
                if(hour < 0) {
                    hour = 23;
                }
                tvRecurringHour.setText(String.format("%1$02d", hour));
            }
        });

        ivRecurringMinuteUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same 10-minute steps and wrap as the 12-hour picker: 50 goes up to 00,
                // and 00 goes down to 50.
                int min = Integer.parseInt(tvRecurringMinute.getText().toString());
                StringBuilder stringBuilder = new StringBuilder();

                if (min >= 0 && min < 50) {
                    min = min + 10;

                    if (min < 10) {
                        tvRecurringMinute.setText(stringBuilder.append("0").append(min).toString());
                    } else {
                        tvRecurringMinute.setText(String.valueOf(min));
                    }
                } else if (min >= 50) {
                    min = 0;
                    tvRecurringMinute.setText(stringBuilder.append("0").append(min).toString());
                } else {
                    tvRecurringMinute.setText(stringBuilder.append("0").append(0).toString());
                }
            }
        });

        ivRecurringMinuteDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int min = Integer.parseInt(tvRecurringMinute.getText().toString());
                StringBuilder stringBuilder = new StringBuilder();

                if (min > 0 && min <= 59) {
                    min = Math.max(min - 10, 0);

                    if (min < 10) {
                        tvRecurringMinute.setText(stringBuilder.append("0").append(min).toString());
                    } else {
                        tvRecurringMinute.setText(String.valueOf(min));
                    }
                } else {
                    min = 50;
                    tvRecurringMinute.setText(String.valueOf(min));
                }
            }
        });

        final Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener.
                dialog.dismiss();
            }
        });

        final Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then passes the shown hour (0 to 23) and minute to the
                // listener, if there is one.
                dialog.dismiss();
                if (onSetListener == null) {
                    return;
                }

                int hour = Integer.parseInt(tvRecurringHour.getText().toString());
                int min = Integer.parseInt(tvRecurringMinute.getText().toString());

                onSetListener.setTime(hour, min);
            }
        });
    }

    /**
     * Applies the ringer mode stored for the active status's type to the device. With no status
     * manager or no active status, it returns and leaves the device's mode alone.
     */
    public static void setRingerModeOnDevice()
    {
        try {
            IStatusManager statusManager = ListenApp.instance().statusManager();
            if (statusManager == null) {
                return;
            }
            if (statusManager.getActiveStatus() == null) {
                return;
            }
            RingerMode ringerMode = statusManager.getRingerMode(statusManager.getActiveStatus().getStatusType());

            AudioManager audioManager = (AudioManager)(ListenApp.instance().context()).getSystemService(Context.AUDIO_SERVICE);

            // Vibrate and Sound map directly to RINGER_MODE_VIBRATE and RINGER_MODE_NORMAL.
            switch (ringerMode) {
                case Silent:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                    // Silent is applied twice: once at once, and again from a one-shot Timer after
                    // ListenAppConst.Time._1_SECONDS if the device is not silent by then. The task
                    // cancels its own Timer, so the timer thread ends after that single run. It
                    // runs off the main thread and looks up the AudioManager again from the app
                    // context.
                    final Timer timerSetRingerModeSilent = new Timer();
                    timerSetRingerModeSilent.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AudioManager audioManager = (AudioManager)(ListenApp.instance().context()).getSystemService(Context.AUDIO_SERVICE);
                            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            }
                            timerSetRingerModeSilent.cancel();
                        }
                    }, ListenAppConst.Time._1_SECONDS);

                    break;
                case Vibrate:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;
                case Sound:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as the SecurityException Android raises on newer versions when
            // switching to silent without Do Not Disturb access, is printed and swallowed. Callers
            // see no error, and the device mode may stay as it was.
            e.printStackTrace();
        }
    }

    /**
     * Turns ids into Rbt objects from a pool built in a fixed order: the all-shuffle entry, the
     * ring-ring-ring entry, the merged purchased music and jukebox items, the purchased status
     * items, then getUgcRbts. Each store list that is null is skipped.
     */
    public static IRbtList getRbtListFromRbtIds(List<String> rbtIdsString) {
        IRbtList rbtList = new RbtList();
        List<IRbt> rbts = new LinkedList<IRbt>();
        IRbt allShuffleRbt = Rbt.createAllShuffle();
        IRbt ringRingRing = ListenApp.instance().getRingRingRing();

        rbts.add(allShuffleRbt);
        rbts.add(ringRingRing);

        IPurchasedRbtList purchasedRbts = ListenApp.instance().store().getMergedPurchasedMusicAndJukeboxRbts();

        if (purchasedRbts != null) {

            for (IPurchasedRbt purchasedRbt : purchasedRbts) {
                rbts.add(purchasedRbt.getRbt());
            }
        }

        purchasedRbts = ListenApp.instance().store().getPurchasedStatusRbts();

        if (purchasedRbts != null) {

            for (IPurchasedRbt purchasedRbt : purchasedRbts) {
                rbts.add(purchasedRbt.getRbt());
            }
        }

        purchasedRbts = ListenApp.instance().store().getUgcRbts();

        if (purchasedRbts != null) {

            for (IPurchasedRbt purchasedRbt : purchasedRbts) {
                rbts.add(purchasedRbt.getRbt());
            }
        }

        // Output order follows the id list, not the pool. Each id is compared case-insensitively
        // and takes the first matching pool entry, so when two sources hold the same id the
        // earlier source wins. Ids with no match are skipped, and a repeated id adds the same Rbt
        // twice. Ids ["b", "x", "a"] against pool entries a and b give [b, a].
        for (String id : rbtIdsString) {
            for (IRbt rbt : rbts) {
                if (id.equalsIgnoreCase(rbt.getId())) {
                    rbtList.addRbt(rbt);
                    break;
                }
            }
        }

        return rbtList;
    }

    /**
     * Returns a ListenLocation at 0, 0 when there is no context, no location service, no enabled
     * provider, no cached location, or a SecurityException because location permission is missing.
     * Callers cannot tell this result apart from a real position at 0, 0.
     */
    public static ListenLocation getLastKnownLocation(Context context) {
        if(context == null) {
            return new ListenLocation(0, 0);
        }

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager == null) {
            return new ListenLocation(0, 0);
        }

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        log("Location", "getLastKnownLocation() isGPSEnabled = " + isGPSEnabled + " isNetworkEnabled = " + isNetworkEnabled);

        if (isGPSEnabled || isNetworkEnabled) {

            Location location = null;
            try {
                // When both providers are enabled, the GPS lookup runs second and its result
                // replaces the network one, even when it is null. The network location is the
                // answer only when GPS is disabled.
                if (isNetworkEnabled) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (isGPSEnabled) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                if (location != null) {
                    // Only latitude and longitude are kept. Accuracy and the age of the cached
                    // location are dropped, so an old position is returned just like a recent one.
                    return new ListenLocation(location.getLatitude(), location.getLongitude());
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        return new ListenLocation(0, 0);
    }

    /**
     * Builds a new Gson on each call that writes and reads dates as yyyy-MM-dd'T'HH:mm:ss.SSSZ,
     * where Z is a numeric zone offset such as +0000. Anything saved with this Gson must be read
     * back with the same pattern for its dates to parse.
     */
    public static Gson getGson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    }

    /**
     * Prunes the auto-SMS history kept as JSON in the AUTO_SMS_HISTORY_LIST preference. Any
     * exception, such as unreadable JSON, is printed, and the stored list is left untouched
     * because the save is the last step inside the try.
     */
    public static void clearAutoSmsHistoryWithout10Mins() {
        // 1. Get Logs
        // 2. Keep only logs newer than 10 minutes (and of the active status type, if any).
        // 3. Save the kept logs.
        Gson gson = UiUtils.getGson();
        List<AutoSmsHistory> newLogs = new ArrayList<>();
        try {
            String strLogs = ListenAppConfig.Preference.AUTO_SMS_HISTORY_LIST.getValue();
            List<AutoSmsHistory> logs = null;
            // A missing or empty preference, or JSON that parses to null, becomes an empty list;
            // an empty result is then saved back as "[]".
            if (!TextUtils.isEmpty(strLogs)) {
                Type type = new TypeToken<ArrayList<AutoSmsHistory>>() {
                }.getType();
                logs = gson.fromJson(strLogs, type);
            }
            if (logs == null) {
                logs = new ArrayList<>();
            }

            boolean hasCurrentActiveStatus = false;
            // Calendar is only a starting value. The type is compared only when
            // hasCurrentActiveStatus is true, and by then it holds the active status's real type.
            StatusType currentActiveStatusType = StatusType.Calendar;

            IStatusManager statusManager = ListenApp.instance().statusManager();
            IActiveStatus activeStatus = null;
            if(statusManager == null) {

            }else{
                activeStatus = statusManager.getActiveStatus();
                if(activeStatus == null) {

                } else {
                    hasCurrentActiveStatus = true;
                    currentActiveStatusType = activeStatus.getStatusType();
                }
            }

            // The cut-off is now minus 600,000 ms, and a timestamp must be strictly greater to be
            // kept. An entry from 5 minutes ago stays; one from exactly 10 or 11 minutes ago is
            // dropped. With an active status, an entry must also match its type.
            long tenMinsAgoMillis = System.currentTimeMillis() - (10 * 60 * 1000);
            for (AutoSmsHistory newLog : logs) {
                if (newLog.getTimestamp() > tenMinsAgoMillis) {

                    if (hasCurrentActiveStatus) {
                        if (newLog.getStatusType() == currentActiveStatusType) {
                            newLogs.add(newLog);
                        }
                    } else {
                        newLogs.add(newLog);
                    }

                }
            }

            // save added logs
            ListenAppConfig.Preference.AUTO_SMS_HISTORY_LIST.setValue(gson.toJson(newLogs));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * True only when both READ_CONTACTS and GET_ACCOUNTS are granted to the app context.
     */
    public static boolean permissionReadContactCheck(){
        if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CONTACTS)  == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else
            return  false;
    }
    /**
     * True only when every permission in the list is granted to the app context; a single denial
     * gives false.
     */
    public static boolean permissionCheck(){
        if (ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CONTACTS)  == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.GET_ACCOUNTS)  == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_CONTACTS)  == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.RECORD_AUDIO)  == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.GET_ACCOUNTS)  == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.ACCESS_COARSE_LOCATION)  == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else
            return false;

    }

    /**
     * Ticket form and custom field ids passed unchanged to the support SDK. Only openMessaging,
     * openRequestList and getCustomFields use them.
     */
    private static final Long TICKET_FORM_ID = 62599L;
    private static final Long ZENDESK_FIELD_KEY_PHONE_NUMBER = 22757130L;
    private static final Long ZENDESK_FIELD_KEY_PRODUCT = 22809560L;
    private static final Long ZENDESK_FIELD_KEY_LISTEN_ID = 22755770L;
    private static final Long ZENDESK_FIELD_KEY_PLAN_TYPE = 22758030L;
    private static final Long ZENDESK_FIELD_OS_NAME = 22600254L;

    /**
     * Starts from the no-info subject and switches to the subject with the phone number when the
     * account has one. If there is no account, the chained call throws and the catch keeps the
     * no-info subject.
     */
    private static String getZendeskRequestSubject(Context context) {
        String requestSubject = context.getString(R.string.zendesk_request_subject_no_info);
        try {
            String phoneNumber = ListenApp.instance().getAccount().getPhoneNumber();
            if (phoneNumber != null) {
                requestSubject = context.getString(R.string.zendesk_request_subject_with_info, phoneNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestSubject;
    }

    public static void openMessaging(Context context) {

        // Opens the support request screen with the computed subject, the ticket form and the
        // custom fields. The fields are read from the account now, so a missing account throws
        // from getCustomFields before anything is shown.
        RequestActivity.builder()
                .withRequestSubject(getZendeskRequestSubject(context))
                .withTicketForm(TICKET_FORM_ID, getCustomFields())
                .show(context);
    }

    public static void openRequestList(Context context) {
        // Builds the same request configuration without showing it and hands it to the request
        // list. A request started from the list therefore gets the same subject, form and fields
        // as one from openMessaging.
        Configuration requestActivityConfig = RequestActivity.builder()
                .withRequestSubject(getZendeskRequestSubject(context))
                .withTicketForm(TICKET_FORM_ID, getCustomFields())
                .config();

        RequestListActivity.builder()
                .show(context, requestActivityConfig);
    }

    private static List<CustomField> getCustomFields() {
        // Reads the phone number, id and billing plan type from the account without null checks.
        // There must be a current account with a plan type, because toString() on a null plan type
        // throws. The product and OS name values are fixed strings.
        final String phoneNumber = ListenApp.instance().getAccount().getPhoneNumber();
        final String listenId = ListenApp.instance().getAccount().getId();
        final String planType = ListenApp.instance().getAccount().getBillingPlanType().toString();

        List<CustomField> customFields = new ArrayList<>();
        customFields.add(new CustomField(ZENDESK_FIELD_KEY_PHONE_NUMBER, phoneNumber));
        customFields.add(new CustomField(ZENDESK_FIELD_KEY_PRODUCT, "CallerTunes - T-Mobile"));
        customFields.add(new CustomField(ZENDESK_FIELD_OS_NAME, "Android"));
        customFields.add(new CustomField(ZENDESK_FIELD_KEY_LISTEN_ID, listenId));
        customFields.add(new CustomField(ZENDESK_FIELD_KEY_PLAN_TYPE, planType));

        return customFields;
    }

}
