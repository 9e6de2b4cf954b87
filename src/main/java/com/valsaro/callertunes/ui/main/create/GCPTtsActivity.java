/*
 * Builds a spoken greeting from typed text. The shared text-to-speech controller holds the
 * language; this activity keeps the voice name and sets it on the controller just before each
 * preview or synthesis. Language and voice are picked in dialog activities whose results return
 * through onActivityResult. Saving asks for a name, synthesizes base64 MP3, writes it to a private
 * file, uploads it, refreshes the status profile, and then returns RESULT_OK to the create tab.
 */
package com.valsaro.callertunes.ui.main.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManagerCallback;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerRequest;
import com.valsaro.callertunes.domain.components.store.IStoreCallback;
import com.valsaro.callertunes.domain.components.store.StoreError;
import com.valsaro.callertunes.domain.components.store.StoreRequest;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbtList;
import com.valsaro.callertunes.foundation.activity.BaseActivity;
import com.valsaro.callertunes.ui.common.DialogGenericError;
import com.valsaro.callertunes.ui.common.DialogProgress;
import com.valsaro.callertunes.ui.common.DialogTokenExpire;
import com.valsaro.callertunes.ui.common.GAUtils;
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.tts.GCPTtsController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text-to-speech greeting: the user types a text, picks its language and voice, previews it, and
 * saves it as a greeting the way RecordActivity saves a recording (name, synthesis, upload).
 */
public class GCPTtsActivity extends BaseActivity {
    /**
     * Request codes of the two pickers; onActivityResult tells their results apart by these
     * values, so they must differ.
     */
    static final int REQUEST_CODE_SELECT_LANGUAGE = 1064;
    static final int REQUEST_CODE_SELECT_VOICE = 1065;

    /**
     * Taken from the app rather than built here; the current language is read from it and set on
     * it.
     */
    private GCPTtsController mGCPTtsController;
    private DialogProgress mDialogProgress;
    private EditText mEtText;
    private Button mBtnLanguage;
    private Button mBtnVoice;
    private ToggleButton mBtnPreview;
    /**
     * Voice for the current language; reset to that language's first voice whenever the language
     * changes.
     */
    private String mVoiceName;
    /**
     * Sentence count reported when preview preparation ends; used to spot the last sentence
     * finishing.
     */
    private int mPreviewSentenceCount;

    public static void show(Activity activity) {
        // Uses the create tab's request code, so MainActivity forwards the outcome to the create
        // fragment.
        activity.startActivityForResult(new Intent(activity, GCPTtsActivity.class), CreateGreetingCardFragment.REQUEST_CODE_CREATE_TTS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcp_tts);
        mGCPTtsController = ListenApp.instance().getGCPTtsController();
        // Created once and reused by every save; shown when saving starts and hidden on each
        // ending path.
        mDialogProgress = DialogProgress.createDialogWithMessage(this, R.string.common_indicator_please_wait_msg);

        mEtText = findViewById(R.id.etTtsText);
        mEtText.setText(ListenApp.instance().getStudioTtsDefaultMessage());
        mBtnLanguage = findViewById(R.id.btnTtsLanguage);
        mBtnLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running preview is stopped before opening a picker, so speech does not go on
                // behind it.
                stopPreview();
                Intent intent = new Intent(GCPTtsActivity.this, SelectLanguageDialogActivity.class);
                // The current language title is passed as the selected item; the picker returns a
                // title in the same extra, which setLanguage takes.
                intent.putExtra(SelectLanguageDialogActivity.PARAM_SELECTED_ITEM_ID, mGCPTtsController.getCurrentLanguageTitle());
                startActivityForResult(intent, REQUEST_CODE_SELECT_LANGUAGE);
            }
        });
        mBtnVoice = findViewById(R.id.btnTtsVoice);
        mBtnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPreview();
                Intent intent = new Intent(GCPTtsActivity.this, SelectGCPVoiceDialogActivity.class);
                intent.putExtra(SelectGCPVoiceDialogActivity.PARAM_SELECTED_LANGUAGE_NAME, mGCPTtsController.getCurrentLanguageTitle());
                // The voice picker receives both the current language title and the current voice
                // name.
                intent.putExtra(SelectGCPVoiceDialogActivity.PARAM_SELECTED_ITEM_ID, mVoiceName);
                startActivityForResult(intent, REQUEST_CODE_SELECT_VOICE);
            }
        });
        mBtnPreview = findViewById(R.id.btnTtsPreview);
        mBtnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: while speech is playing a tap stops it, otherwise it starts a new
                // preview.
                if (mGCPTtsController.isSpeaking()) {
                    mGCPTtsController.previewStop();
                } else {
                    startPreview();
                }
            }
        });
        findViewById(R.id.btnTtsSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopped first so naming and synthesis do not overlap a running preview.
                stopPreview();
                showInputToneTitleDialog();
            }
        });
        // The language's first voice, as the controller picks it when the language changes.
        updateLanguage();
    }

    @Override
    protected void onDestroy() {
        // Speech runs on the shared controller, so it is stopped before the screen goes away.
        stopPreview();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing; data is read only after RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_SELECT_LANGUAGE) {
            // updateLanguage then also resets the voice to the new language's first voice.
            mGCPTtsController.setLanguage(data.getStringExtra(SelectLanguageDialogActivity.PARAM_SELECTED_ITEM_ID));
            updateLanguage();
        } else if (requestCode == REQUEST_CODE_SELECT_VOICE && data.getStringExtra(SelectGCPVoiceDialogActivity.PARAM_SELECTED_ITEM_ID) != null) {
            mVoiceName = data.getStringExtra(SelectGCPVoiceDialogActivity.PARAM_SELECTED_ITEM_ID);
            updateVoice();
        }
    }

    private void updateLanguage() {
        mBtnLanguage.setText(getString(R.string.tts_language_title, mGCPTtsController.getCurrentLanguageTitle()));
        // Expects the language to have at least one voice; index 0 is the default choice.
        mVoiceName = mGCPTtsController.getCurrentLanguageVoiceList().get(0).getName();
        updateVoice();
    }

    private void updateVoice() {
        // Shows the controller's title for the stored voice name rather than the raw name.
        mBtnVoice.setText(getString(R.string.tts_voice_title, mGCPTtsController.getVoiceTitle(mVoiceName)));
    }

    private void stopPreview() {
        if (mGCPTtsController.isSpeaking()) {
            mGCPTtsController.previewStop();
        }
    }

    private void startPreview() {
        // The voice is applied here rather than when it is picked, so a preview always uses the
        // latest choice.
        mGCPTtsController.setVoice(mVoiceName);
        mGCPTtsController.prepareSpeak(mEtText.getText().toString(), false, new GCPTtsController.IPreviewListener() {
            @Override
            public void onStartPreviewPrepare() {
                // Checked as soon as preparation begins, so the button already shows a running
                // preview during preparation.
                mBtnPreview.setChecked(true);
            }

            @Override
            public void onEndPreviewPrepare(int sentenceCount) {
                // With 3 sentences stored here, the button unchecks when sentence index 2
                // completes.
                mPreviewSentenceCount = sentenceCount;
            }

            @Override
            public void onPlayPreviewSentence(String utteranceId, int sentenceIndex) {
            }

            @Override
            public void onCompletePreviewSentence(String utteranceId, int sentenceIndex) {
                if (sentenceIndex == mPreviewSentenceCount - 1) {
                    mBtnPreview.setChecked(false);
                }
            }

            @Override
            public void onStopPreview() {
                // An explicit stop unchecks the button even if sentences remain.
                mBtnPreview.setChecked(false);
            }

            @Override
            public void onFailure(Exception e) {
                mBtnPreview.setChecked(false);
                DialogGenericError.show(GCPTtsActivity.this);
            }
        });
    }

    /** As RecordActivity: the hint is the current time, an empty name takes it, a used name is refused. */
    private void showInputToneTitleDialog() {
        // Day-month-year and time to the second; shown in the dialog and used as the name when the
        // field is left blank.
        final String inputTitle = new SimpleDateFormat("dd-MM-yy HH:mm:ss").format(new Date());
        UiUtils.showTwoButtonInputPopup(this,
                getString(R.string.recording_naming_popup_title),
                inputTitle,
                getString(R.string.common_btn_cancel_popup_title),
                getString(R.string.common_btn_continue_popup_title),
                new UiUtils.InputPopupButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Dialog dialog, String text, boolean isRight) {
                        if (isRight) {
                            // Whitespace-only input counts as empty and takes the time-based name;
                            // other input is trimmed.
                            String title = TextUtils.isEmpty(text.trim()) ? inputTitle : text.trim();
                            if (isDuplicateTitle(title)) {
                                UiUtils.showOneButtonMessagePopup(GCPTtsActivity.this,
                                        getString(R.string.recording_duplicate_ugc_name_popup_title),
                                        getString(R.string.recording_duplicate_ugc_name_popup_message),
                                        getString(R.string.common_btn_ok_title), null);
                                // Returning before dismiss keeps the naming dialog open so another
                                // name can be typed.
                                return;
                            }
                            save(title);
                        }
                        // Reached both on Cancel and after an accepted name, so both close the
                        // dialog.
                        dialog.dismiss();
                    }
                });
    }

    private boolean isDuplicateTitle(String title) {
        // Compared against the user-made tones the store holds now; a null list means nothing
        // counts as a duplicate.
        IPurchasedRbtList ugcList = ListenApp.instance().store().getUgcRbts();
        if (ugcList != null) {
            for (IPurchasedRbt rbt : ugcList) {
                // Entries without a tone or title are skipped; the stored title is trimmed and
                // case is ignored, so "My Tone " matches "my tone".
                if (rbt != null && rbt.getRbt() != null && rbt.getRbt().getTitle() != null
                        && rbt.getRbt().getTitle().trim().equalsIgnoreCase(title)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void save(final String title) {
        mDialogProgress.show();
        // Set again so synthesis uses the current voice even if no preview ran.
        mGCPTtsController.setVoice(mVoiceName);
        mGCPTtsController.synthesize(mEtText.getText().toString(), new GCPTtsController.ISynthesizeListener() {
            @Override
            public void onStartSynthesize() {
            }

            @Override
            public void onCompleteSynthesize(String base64Mp3) {
                // Fixed name in app-private storage, so each save overwrites the previous file.
                File file = new File(getFilesDir(), "tts.mp3");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The audio arrives as base64 text and is decoded to bytes before writing.
                    out.write(Base64.decode(base64Mp3, Base64.DEFAULT));
                } catch (Exception e) {
                    // A write error takes the same path as a synthesis failure: progress hidden,
                    // error shown.
                    onFailure(e);
                    return;
                }
                // Reached only after the stream closed without error.
                upload(file.getPath(), title);
            }

            @Override
            public void onFailure(Exception e) {
                mDialogProgress.hide();
                DialogGenericError.show(GCPTtsActivity.this);
            }
        });
    }

    private void upload(String filePath, String title) {
        ListenApp.instance().store().uploadStudioUgcRbt(filePath, title, new IStoreCallback() {
            @Override
            public void onComplete(StoreRequest request, StoreError result, String resultString) {
                if (result != StoreError.NONE) {
                    mDialogProgress.hide();
                    // An expired token gets its own dialog; other errors show the error's name.
                    if (result == StoreError.INVALID_TOKEN) {
                        DialogTokenExpire.show(GCPTtsActivity.this);
                    } else {
                        DialogGenericError.show(GCPTtsActivity.this, result.toString());
                    }
                    return;
                }
                // The pattern comes from a string resource, so the stored date uses the app's
                // localized format.
                SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.recording_popup_info_recorded_date_foramt));
                ListenAppConfig.Preference.STATUS_UGC_LAST_SAVE_DATE.setValue(dateFormat.format(new Date()));
                // The profile is refreshed before success is shown; the refresh's error value does
                // not change what follows.
                ListenApp.instance().statusManager().getStatusProfile(new IStatusManagerCallback() {
                    @Override
                    public void onComplete(StatusManagerRequest request, StatusManagerError error) {
                        mDialogProgress.hide();
                        // The analytics label is the voice name used for this save.
                        GAUtils.sendEventToGAForCreate(GCPTtsActivity.this, "Create", "TTS", "Save", null, mVoiceName);
                        UiUtils.showOneButtonMessagePopup(GCPTtsActivity.this,
                                getString(R.string.recording_success_popup_title),
                                getString(R.string.recording_success_popup_message),
                                getString(R.string.common_btn_ok_title),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // RESULT_OK is set only once the user confirms the success
                                        // popup.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                    }
                });
            }
        });
    }
}
