/*
 * Records a short voice clip from the microphone, lets the user preview it with optional
 * background music, and then saves it as a custom tone. A RecStatus value shared by the action
 * button, the polling runnable and the stop/start helpers decides what each tap does. The runnable
 * ticks every 300 ms to drive the duration text and progress bar, and ends recording or preview
 * near 30 s. Saving runs as a chain of callbacks: the title dialog, then uploadTempRecFile,
 * synthesizeWithSelectedBgm, makeSynthesizeResultFile, saveAndFinish and finally the success
 * dialog. The progress dialog stays up from the title step until a success or error step hides it.
 */
package com.valsaro.callertunes.ui.main.create;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.ListenAppConst;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManagerCallback;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerRequest;
import com.valsaro.callertunes.domain.components.store.IStore;
import com.valsaro.callertunes.domain.components.store.IStoreCallback;
import com.valsaro.callertunes.domain.components.store.IStoreResultCallback;
import com.valsaro.callertunes.domain.components.store.StoreError;
import com.valsaro.callertunes.domain.components.store.StoreRequest;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbtList;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusic;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.impl.StudioBackgroundMusic;
import com.valsaro.callertunes.foundation.activity.BaseActivity;
import com.valsaro.callertunes.foundation.audioRecorder.AudioRecorder;
import com.valsaro.callertunes.ui.common.DialogGenericError;
import com.valsaro.callertunes.ui.common.DialogProgress;
import com.valsaro.callertunes.ui.common.DialogTokenExpire;
import com.valsaro.callertunes.ui.common.GAUtils;
import com.valsaro.callertunes.ui.common.SimpleMediaPayer;
import com.valsaro.callertunes.ui.common.SimpleMediaPlayerUiController;
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.tts.GCPTtsController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordActivity extends BaseActivity {
    /**
     * Launching activity, set by show(); onRequestPermissionsResult uses it as the host of the
     * "enable permissions" popup while this screen closes.
     */
    private static Activity callActivity;

    /**
     * Transitions: initRecord sets WAITING_REC; the recorder's onStarted sets RECORDING;
     * recordStop sets END_RECORDING; previewStartWithPlayer sets PREVIEW_PLAYING; previewStop sets
     * STOP_PREVIEW.
     */
    public enum RecStatus {
        WAITING_REC, RECORDING, END_RECORDING, PREVIEW_PLAYING, STOP_PREVIEW
    }

    /**
     * Tag passed to UiUtils.log by setRecStatus.
     */
    public static final String TAG = "RecordingActivity";
    /**
     * onActivityResult() reacts to this code only.
     */
    static final int REQUEST_CODE_RECORD_SELECT_BGM = 1063;

    private ViewGroup mRootView;
    private DialogProgress mDialogProgress;

    /**
     * Whole seconds; isShortRecordDuration compares the progress bar's seconds against it.
     */
    private final int mMinRecordSec = 15;
    /**
     * Milliseconds. It is the progress bar's maximum and also feeds the synthesis markup: 30000 /
     * 1000 - 1 = 29 s for the voice, 30 s for the music.
     */
    private final int mMaxRecordTime = 30 * 1000;
    /**
     * The one recording file inside mWorkPath. Each new recording reuses this name, and initRecord
     * clears the folder first.
     */
    private final String mRecFileName = "micOn.amr";

    private TextView mTvTitle;
    private ViewGroup mllReRecord;
    private TextView mTvStatusMessage;
    private TextView mTvRecordDurationInfo;
    private TextView mTvDuration;
    private TextView mTvMinDurationInfo;
    private ProgressBar mPbDuration;
    private TextView mTvSelectedBgmTitle;
    private TextView mTvSelectedBgmArtist;
    private TextView mTvSelectedBgmInitial;
    private ImageView mIvSelectedBgmProfile;
    private ToggleButton mBtnSelectedBgmPlay;
    private ToggleButton mBtnAction;
    private Button mBtnReRecord;
    private Button mBtnBack;
    private Button mBtnContinue;

    /**
     * Ends with a slash, so file names are appended to it directly.
     */
    private String mWorkPath;
    private AudioRecorder mRecorder;
    private GCPTtsController mGCPTtsController;
    private IStudioBackgroundMusic mSelectedBgmContent;

    private MediaPlayer mMediaPlayer;
    private MediaPlayer mMediaPlayerForBgm;
    private RecStatus mRecStatus;
    private ViewGroup mRlBgmSetting;
    private CardView mCvBgm;
    private SimpleMediaPlayerUiController mSimpleMediaPlayerUiController;

    /**
     * Created with the activity, so mRunnable and its reposts run on the main thread and can touch
     * views.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in the recorder's onStarted callback; the loop measures recording time from it.
     */
    private long mRecStartTime;
    /**
     * Set when preview playback begins; the loop measures preview time from it.
     */
    private long mPreviewStartTime;
    /**
     * Title picked in the naming dialog. It is stored before the upload chain starts and read
     * later by saveAndFinish.
     */
    private String mSaveUgcTitle;
    /**
     * Polling loop started once from onCreate(). It reschedules itself every 300 ms in every state
     * and stops when onBackPressed() or onDestroy() removes it.
     */
    private Runnable mRunnable = new Runnable() {
        // The three status checks are independent, so one tick can act on more than one. Example:
        // 12,345 ms into a preview shows "12.3" and sets the progress to 12345 of 30000.
        public void run() {
            if (getRecStatus() == RecStatus.PREVIEW_PLAYING) {
                long durationTime = System.currentTimeMillis() - mPreviewStartTime;
                float durationSec = (float) durationTime / 1000.0f;
                mTvDuration.setText(String.format("%.1f", durationSec));
                mPbDuration.setProgress((int) durationTime);

                // Preview players loop, so only this check ends a preview by time. previewStop
                // switches to STOP_PREVIEW, which keeps the RECORDING block below from running.
                if (durationSec > 29.7f) {
                    previewStop();
                }
            }
            if (getRecStatus() == RecStatus.RECORDING) {
                long recordingTime = System.currentTimeMillis() - mRecStartTime;
                float recordingSecond = (float) recordingTime / 1000.0f;

                // Ticks are 300 ms apart, so stopping at 29.7 s keeps the clip at about 30 s.
                // recordStop changes the status, but this block still finishes its display update.
                if (recordingSecond >= 29.7) {
                    recordStop();
                }

                // Clamps the shown time. For example, 30.2 s is displayed as "30.0" and the bar is
                // capped at its maximum.
                recordingSecond = recordingSecond > 30.0f ? 30.0f : recordingSecond;

                mTvDuration.setText(String.format("%.1f", recordingSecond));
                mPbDuration.setProgress((int) recordingTime);
            }
            // Music still playing after a preview has stopped is cut here on the next tick.
            if (getRecStatus() == RecStatus.STOP_PREVIEW && mMediaPlayerForBgm != null && mMediaPlayerForBgm.isPlaying()) {
                mMediaPlayerForBgm.stop();
            }
            // The loop reposts itself no matter the status; only removeCallbacks stops it.
            mHandler.postDelayed(this, 300);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. mWorkPath must exist before initRecord, and initView must bind the views
        // that initRecord and setRecStatus update.
        super.onCreate(savedInstanceState);
        mDialogProgress = DialogProgress.createDialogWithMessage(RecordActivity.this, R.string.common_indicator_please_wait_msg);
        mWorkPath = UiUtils.getFilePath(this) + "/Listen/Record/";
        initContentView();
        initTitleBar();
        initView();
        initRecord();
        initTts();
        // Runs one tick at once, which also schedules every later tick.
        mRunnable.run();
        // initView's updateBgm("no_music") takes the branch that never touches this controller, so
        // building it afterwards works. Any later music choice goes through it. Its data-changed
        // callback re-runs updateBgm for the current id to refresh the play button.
        mSimpleMediaPlayerUiController = new SimpleMediaPlayerUiController(new SimpleMediaPlayerUiController.OnDataChanged() {
            @Override
            public void onDataChanged() {
                updateBgm(mSelectedBgmContent.getId());
            }
        });
        // If a permission is missing, the grant path in onRequestPermissionsResult calls
        // initRecord again to rebuild the recorder.
        checkRecordingPermission();
        GAUtils.sendEventToGAForCreate(this, "Create", "Record", "Access", null, null);
    }

    /**
     * Remembers the caller for the permission popup and starts this screen for a result under the
     * greeting-card fragment's request code. FLAG_ACTIVITY_NO_USER_ACTION stops the caller from
     * receiving onUserLeaveHint for this launch.
     */
    public static void show(Activity activity) {
        callActivity = activity;
        Intent intent = new Intent(activity, RecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        activity.startActivityForResult(intent, CreateGreetingCardFragment.REQUEST_CODE_CREATE_RECORD);
    }

    /**
     * Inflates the default frame, the title bar and the recording layout into one root, in that
     * order.
     */
    private void initContentView() {
        mRootView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_default_view, null);
        getLayoutInflater().inflate(R.layout.layout_title_bar_default, mRootView);
        getLayoutInflater().inflate(R.layout.activity_recording, mRootView);
        this.setContentView(mRootView);
    }

    private void initTitleBar() {
        final TextView tvTitle = this.findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(getString(R.string.recording_activity_title));

        final Button btnBack = this.findViewById(R.id.btn_title_bar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // RESULT_CANCELED is set before onBackPressed, which also stops the loop and
                    // any recording or preview.
                    Intent data = new Intent();
                    setResult(RESULT_CANCELED, data);
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds views, wires the listeners, then shows "no music" and the waiting status. initRecord
     * later resets the recording widgets again.
     */
    private void initView() {

        mTvStatusMessage = findViewById(R.id.tvStatusMessage);
        mTvRecordDurationInfo = findViewById(R.id.tvRecordDurationInfo);
        mTvDuration = findViewById(R.id.tvDuration);
        mPbDuration = findViewById(R.id.pbDuration);
        mTvSelectedBgmTitle = findViewById(R.id.tvSelectedBgmTitle);
        mTvSelectedBgmArtist = findViewById(R.id.tvSelectedBgmArtist);
        mBtnSelectedBgmPlay = findViewById(R.id.btnPlay);
        mIvSelectedBgmProfile = findViewById(R.id.ivProfile);
        mTvSelectedBgmInitial = findViewById(R.id.tvInitial);
        mTvTitle = findViewById(R.id.tvTitle);
        mTvTitle.setText(ListenApp.instance().getStudioUgcTitleMessage());


        mllReRecord = findViewById(R.id.llReRecord);
        mBtnReRecord = findViewById(R.id.btnReRecord);
        mBtnReRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the shared music-sample player and any voice preview. initRecord then
                // wipes the folder, builds a new recorder and returns to WAITING_REC.
                SimpleMediaPayer.stop();
                previewStop();
                initRecord();
            }
        });

        // Tints the progress bar's indeterminate drawable green. Before Lollipop it goes through a
        // DrawableCompat wrapper; from Lollipop on it uses a colour filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(mPbDuration.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, android.R.color.holo_green_light));
            mPbDuration.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            mPbDuration.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_light), PorterDuff.Mode.SRC_IN);
        }

        mTvMinDurationInfo = findViewById(R.id.tvMinDurationInfo);
        mCvBgm = findViewById(R.id.cvBgm);



        mBtnAction = findViewById(R.id.btnAction);
        mBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button covers the whole cycle: start recording, stop recording, play preview
                // (after recording or a stopped preview), and stop preview.
                if (getRecStatus() == RecStatus.WAITING_REC) {
                    recordStart();
                } else if (getRecStatus() == RecStatus.RECORDING) {
                    recordStop();
                } else if (getRecStatus() == RecStatus.END_RECORDING || getRecStatus() == RecStatus.STOP_PREVIEW) {
                    previewStart();
                } else if (getRecStatus() == RecStatus.PREVIEW_PLAYING) {
                    previewStop();
                }
            }
        });

        mRlBgmSetting = findViewById(R.id.rlBgmSetting);
        mRlBgmSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSelectedBgmContent is not null here because initView already ran
                // updateBgm("no_music").
                SimpleMediaPayer.stop();
                showSelectBgmDialog(mSelectedBgmContent.getId());
            }
        });

        // Must run before any path that reads mSelectedBgmContent, such as the music row, preview
        // or synthesis.
        updateBgm("no_music");
        setRecStatus(RecStatus.WAITING_REC);

        mBtnBack = findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the title-bar back button: cancel result, then the onBackPressed
                // cleanup.
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                onBackPressed();
            }
        });
        mBtnContinue = findViewById(R.id.btnContinue);
        // Enabled only after recordStop's delayed UI update, and disabled again by initRecord. A
        // running preview is stopped before the naming dialog opens.
        mBtnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecStatus() == RecStatus.PREVIEW_PLAYING) {
                    previewStop();
                }
                showInputToneTitleDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the loop so no further tick updates views of a destroyed activity.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The loop is removed before the status checks so no tick can act while the screen closes.
        // A recording is paused without a listener, so none of recordStop's UI work runs.
        SimpleMediaPayer.stop();
        mHandler.removeCallbacks(mRunnable);
        if (getRecStatus() == RecStatus.RECORDING) {
            mRecorder.pause(null);
        } else if (getRecStatus() == RecStatus.PREVIEW_PLAYING) {
            previewStop();
        }
        super.onBackPressed();
    }

    private void showSelectBgmDialog(String selectedItemId) {
        Intent intent = new Intent(this, SelectBgmDialogActivity.class);
        // The current id goes under "paramSelectedItemId"; the chosen id returns under the same
        // key.
        intent.putExtra("paramSelectedItemId", selectedItemId);
        startActivityForResult(intent, REQUEST_CODE_RECORD_SELECT_BGM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the music request is handled; cancellations and other codes leave
        // the current music as it is.
        if (requestCode == REQUEST_CODE_RECORD_SELECT_BGM && resultCode == RESULT_OK) {
            updateBgm(data.getStringExtra("paramSelectedItemId"));
        }
    }

    /**
     * Resolves a music id to content and refreshes the music row. Ids are matched
     * case-insensitively and the first match wins. If no item matches, mSelectedBgmContent keeps
     * its previous value. "no_music" builds a placeholder with only a title.
     */
    private void updateBgm(String id) {

        List<IStudioBackgroundMusic> studioBackgroundMusics = ListenApp.instance().store().getStudioBackgroundMusicList().getArray();

        if (!id.equalsIgnoreCase("no_music")) {
            for (IStudioBackgroundMusic bgmContent : studioBackgroundMusics) {
                if (bgmContent.getId().equalsIgnoreCase(id)) {
                    mSelectedBgmContent = bgmContent;
                    break;
                }
            }
        } else {
            mSelectedBgmContent = StudioBackgroundMusic.create("no_music", getString(R.string.select_bgm_no_music_item_title), null, null, null, null, null);
        }
        mTvSelectedBgmTitle.setText(mSelectedBgmContent.getTitle());

        // An empty or null artist hides the artist line instead of showing a blank one.
        if (TextUtils.isEmpty(mSelectedBgmContent.getArtist())) {
            mTvSelectedBgmArtist.setVisibility(View.GONE);
        } else {
            mTvSelectedBgmArtist.setVisibility(View.VISIBLE);
            mTvSelectedBgmArtist.setText(mSelectedBgmContent.getArtist());
        }

        mTvSelectedBgmInitial.setText(UiUtils.makeOneAlphabetInitial(mSelectedBgmContent.getTitle()));

        // With no music there is nothing to play, so the play button is hidden and the picture
        // becomes a dark gray tile.
        if (mSelectedBgmContent.getId().equalsIgnoreCase("no_music")) {
            mBtnSelectedBgmPlay.setVisibility(View.GONE);
            mIvSelectedBgmProfile.setImageDrawable(null);
            mIvSelectedBgmProfile.setBackgroundResource(R.color.darkGray);
        } else {
            if (!TextUtils.isEmpty(mSelectedBgmContent.getImageUrl())) {
                mSelectedBgmContent.drawAlbumImage(mIvSelectedBgmProfile, false);
            }
            mBtnSelectedBgmPlay.setVisibility(View.VISIBLE);

            // The controller works with index 0 for this single row. The button's checked state is
            // copied from the controller, so it still shows "playing" if that sample is already
            // playing.
            mSimpleMediaPlayerUiController.setAudioUrl(0, mSelectedBgmContent.getPreviewUrl(), mSelectedBgmContent.getId());

            mBtnSelectedBgmPlay.setChecked(mSimpleMediaPlayerUiController.isPlayButtonEnabled(0));

            mBtnSelectedBgmPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the voice preview first so the music sample and the preview never play
                    // together.
                    previewStop();
                    mSimpleMediaPlayerUiController.setOnPlayButtonClickListener(0, mBtnSelectedBgmPlay);
                }
            });
        }
    }

    private void showInputToneTitleDialog() {
        // Default title uses day-month-two-digit-year and a 24-hour time down to the second. It is
        // also used when the user clears the field.
        final String inputTitle = new SimpleDateFormat("dd-MM-yy HH:mm:ss").format(new Date());

        UiUtils.showTwoButtonInputPopup(this,
                getString(R.string.recording_naming_popup_title),
                inputTitle,
                getString(R.string.common_btn_cancel_popup_title),
                getString(R.string.common_btn_continue_popup_title),
                new UiUtils.InputPopupButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Dialog dialog, String text, boolean isRight) {
                        // isRight is the continue button. On a duplicate, the method returns
                        // before dismiss(), so the input dialog stays open for another name.
                        if (isRight) {
                            String newTitle = text.trim();

                            // For example, input of "   " trims to empty and falls back to the
                            // timestamp title.
                            if (TextUtils.isEmpty(newTitle)) {
                                newTitle = inputTitle.trim();

                            }
                            if (isDuplicateNewToneTitle(newTitle)) {
                                showDuplicateToneTitleDialog();
                                return;
                            }

                            mSaveUgcTitle = newTitle;
                            mDialogProgress.show();
                            // Starts the asynchronous save chain. The progress dialog shown just
                            // before stays up until a later step hides it.
                            uploadTempRecFile();
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Compares the already trimmed new title with each saved tone's trimmed title, ignoring case,
     * so "My Tone" matches " my tone ". Entries with a null tone or title are skipped, and a null
     * or empty list means no duplicate.
     */
    private boolean isDuplicateNewToneTitle(String newTitle) {
        boolean isDuplicateRbt = false;

        IPurchasedRbtList ugcList = ListenApp.instance().store().getUgcRbts();
        if (ugcList != null && ugcList.getPurchasedRbtCount() != 0) {
            for (IPurchasedRbt rbt : ugcList) {
                if (rbt != null && rbt.getRbt() != null && rbt.getRbt().getTitle() != null) {
                    if (rbt.getRbt().getTitle().trim().equalsIgnoreCase(newTitle)) {
                        isDuplicateRbt = true;
                        break;
                    }
                }
            }
        }
        return isDuplicateRbt;
    }

    private void showDuplicateToneTitleDialog() {
        UiUtils.showOneButtonMessagePopup(this,
                getString(R.string.recording_duplicate_ugc_name_popup_title),
                getString(R.string.recording_duplicate_ugc_name_popup_message),
                getString(R.string.common_btn_ok_title),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Do nothing...
                    }
                });
    }

    /**
     * Hides the progress dialog from the save chain. The left button sets the jump-to-people flag,
     * opens the main screen and returns RESULT_OK. The right button only closes this screen, so
     * the result stays whatever was last set, RESULT_CANCELED by default.
     */
    private void showSaveSuccessDialog() {
        mDialogProgress.hide();
        UiUtils.showTwoButtonMessagePopup(this,
                getString(R.string.recording_success_popup_title),
                getString(R.string.recording_success_popup_message),
                getString(R.string.greeting_success_move_to_people_button_title),
                getString(R.string.common_btn_ok_title),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToPeople(RecordActivity.this);
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                        onBackPressed();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    private void initRecord() {
        // On first use the folder is created. Otherwise every file directly inside it is deleted,
        // including an earlier recording and any upload.mp3.
        if (!new File(mWorkPath).exists()) {
            new File(mWorkPath).mkdirs();
        } else {
            File[] files = new File(mWorkPath).listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    files[i].delete();
                }
            }
        }
        // A new recorder bound to the fixed recording path replaces the previous one.
        mRecorder = AudioRecorder.build(getApplicationContext(), mWorkPath + mRecFileName);

        // Resets the screen to "ready to record". The action button goes back to the record look,
        // Continue and the music card are hidden or disabled, and the bar is set to 0 of
        // mMaxRecordTime.
        mRecStartTime = 0;
        mllReRecord.setVisibility(View.GONE);
        mBtnAction.setChecked(false);
        mBtnAction.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.selector_btn_record_action_record));
        mBtnContinue.setEnabled(false);
        mTvMinDurationInfo.setVisibility(View.GONE);
        mCvBgm.setVisibility(View.INVISIBLE);
        mTvDuration.setText("0.0");
        mTvRecordDurationInfo.setText(R.string.recording_message_min_duration);
        mPbDuration.setMax(mMaxRecordTime);
        mPbDuration.setProgress(0);
        setRecStatus(RecStatus.WAITING_REC);
    }

    private void initTts() {
        // Takes the app-wide TTS controller used later to mix voice and music.
        mGCPTtsController = ListenApp.instance().getGCPTtsController();
    }

    private boolean isShortRecordDuration() {
        // Integer division of the bar's milliseconds. For example, 14,999 ms gives 14, which is
        // below 15, so the clip counts as short. The result depends on what the bar currently
        // shows.
        long recPlayProgress = mPbDuration.getProgress() / 1000;
        if (recPlayProgress < mMinRecordSec) {
            return true;
        }
        return false;
    }

    private void recordStart() {
        // Clears the display before starting. The status only becomes RECORDING in onStarted, so
        // the loop does not time anything until the recorder reports it has started.
        mTvDuration.setText("0.0");
        mTvRecordDurationInfo.setText(R.string.recording_message_min_duration);
        mPbDuration.setProgress(0);
        mBtnAction.setChecked(true);
        mTvMinDurationInfo.setVisibility(View.GONE);

        mRecorder.start(new AudioRecorder.OnStartListener() {
            @Override
            public void onStarted() {
                mRecStartTime = System.currentTimeMillis();
                setRecStatus(RecStatus.RECORDING);
            }

            @Override
            public void onException(Exception e) {
                e.printStackTrace();
                // A start failure resets everything back to WAITING_REC with a fresh recorder.
                initRecord();
            }
        });
    }

    private void recordStop() {
        // The status changes before pausing so the loop and the action button stop treating this
        // as recording at once.
        setRecStatus(RecStatus.END_RECORDING);
        mRecorder.pause(new AudioRecorder.OnPauseListener() {
            @Override
            public void onPaused(String activeRecordFileName) {
                // The UI switch to preview mode happens 500 ms after the pause is confirmed.
                // runOnUiThread makes sure the view changes run on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mTvMinDurationInfo.setVisibility(View.GONE);
                                    mllReRecord.setVisibility(View.VISIBLE);
                                    mBtnAction.setChecked(false);
                                    mBtnAction.setBackgroundDrawable(ContextCompat.getDrawable(RecordActivity.this, R.drawable.selector_btn_record_action_preview));
                                    // Continue becomes available and the music card appears only
                                    // at this point, after a recording exists.
                                    mBtnContinue.setEnabled(true);
                                    mTvDuration.setText("0.0");
                                    mPbDuration.setProgress(0);
                                    mTvRecordDurationInfo.setText(getString(R.string.recording_message_min_duration));
                                    mCvBgm.setVisibility(View.VISIBLE);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, ListenAppConst.Time._500_MILLI_SECONDS);
            }

            @Override
            public void onException(Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void previewStart() {
        // Stops the music-sample player and locks the music controls while the preview runs;
        // previewStop unlocks them. The analytics label is "id, title, artist", or null when no
        // music is chosen.
        SimpleMediaPayer.stop();
        mRlBgmSetting.setEnabled(false);
        mBtnSelectedBgmPlay.setEnabled(false);
        previewStartWithPlayer();

        String id = null;
        if (mSelectedBgmContent != null && !mSelectedBgmContent.getId().equalsIgnoreCase("no_music")) {
            id = mSelectedBgmContent.getId() + ", " + mSelectedBgmContent.getTitle() + ", " + mSelectedBgmContent.getArtist();
        }
        GAUtils.sendEventToGAForCreate(this, "Create", "Record", "Preview", id, null);
    }

    public void previewStop() {
        // Each player is checked for null, so calling this with nothing playing still resets the
        // UI and sets STOP_PREVIEW. Releasing and nulling means the next preview builds new
        // players.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        if (mMediaPlayerForBgm != null && mMediaPlayerForBgm.isPlaying()) {
            mMediaPlayerForBgm.stop();
        }
        if (mMediaPlayerForBgm != null) {
            mMediaPlayerForBgm.release();
            mMediaPlayerForBgm = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mTvDuration.setText("0.0");
        mPbDuration.setProgress(0);
        mBtnAction.setChecked(false);
        mRlBgmSetting.setEnabled(true);
        mBtnSelectedBgmPlay.setEnabled(true);
        setRecStatus(RecStatus.STOP_PREVIEW);
    }

    private void uploadTempRecFile() {
        // Uploads the raw recording. On success, resultObject is treated as a String name that
        // becomes the voice source in the synthesis markup. Any other result hides the progress
        // dialog and shows a generic error.
        String localTempRecFileName = mWorkPath + mRecFileName;

        ListenApp.instance().store().uploadStudioTempUgcFile(localTempRecFileName, new IStoreResultCallback() {
            @Override
            public void onComplete(StoreRequest request, StoreError result, Object resultObject) {
                if (result == StoreError.NONE) {
                    String uploadFileName = (String) resultObject;
                    synthesizeWithSelectedBgm(uploadFileName);
                } else {
                    mDialogProgress.hide();
                    UiUtils.showGenericErrorDialog(RecordActivity.this);
                }
            }
        });
    }

    public void synthesizeWithSelectedBgm(String uploadFileName) {
        // Builds SSML that mixes the two tracks in parallel. The voice starts at 1.0 s and repeats
        // for 29.0 s. When music is chosen, it starts at once with a 1 s fade-in, repeats for 30.0
        // s and plays at -23 dB. With no music, the markup ends up as speak, par and only the
        // voice media element.
        String markup = "<speak>" +
                "<par>" +
                "<media begin=\"1.0s\" repeatDur=\"" + (mMaxRecordTime / 1000 - 1) + ".0s\" soundLevel=\"0dB\">" +
                "<audio src=\"" + uploadFileName + "\">" +
                "<break time=\"1s\"/>" +
                "</audio>" +
                "</media>";
        if (!mSelectedBgmContent.getId().equalsIgnoreCase("no_music")) {
            markup +=
                    "<media fadeInDur=\"1s\" repeatDur=\"" + (mMaxRecordTime / 1000) + ".0s\" soundLevel=\"-23dB\">" +
                            "<audio src=\"" + mSelectedBgmContent.getPreviewUrl() + "\"/>" +
                            "</media>";
        }
        markup += "</par>" +
                "</speak>";
        // onStartSynthesize is left empty. Success passes the Base64 audio on to be written to a
        // file. Failure hides the progress dialog and shows the error dialog on the main thread.
        mGCPTtsController.synthesize(markup, new GCPTtsController.ISynthesizeListener() {
            @Override
            public void onStartSynthesize() {
            }

            @Override
            public void onCompleteSynthesize(String audioBase64) {
                makeSynthesizeResultFile(audioBase64);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                mDialogProgress.hide();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogGenericError.show(RecordActivity.this);
                    }
                });
            }
        });
    }

    public void previewStartWithPlayer() {
        try {
            // Old players are released first so that a repeated preview never leaves two players
            // running.
            if (mMediaPlayerForBgm != null) {
                mMediaPlayerForBgm.release();
                mMediaPlayerForBgm = null;
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mTvDuration.setText("0.0");
            mPbDuration.setProgress(0);
            mTvRecordDurationInfo.setText(getString(R.string.recording_message_min_duration));
            mPbDuration.setMax(mMaxRecordTime);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showGenericErrorDialog(RecordActivity.this);
            previewStop();
            return;
        }

        try {
            // The remote preview URL is prepared off this thread, and the music starts once it is
            // loaded. It is mixed in at 15% volume and loops under the voice.
            if (!mSelectedBgmContent.getId().equalsIgnoreCase("no_music")) {
                mMediaPlayerForBgm = new MediaPlayer();
                mMediaPlayerForBgm.setDataSource(mSelectedBgmContent.getPreviewUrl());
                mMediaPlayerForBgm.setLooping(true);
                mMediaPlayerForBgm.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mMediaPlayerForBgm.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        UiUtils.showGenericErrorDialog(RecordActivity.this);
                        previewStop();
                        return true;
                    }
                });
                mMediaPlayerForBgm.prepareAsync();
                mMediaPlayerForBgm.setVolume(0.15f, 0.15f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showGenericErrorDialog(RecordActivity.this);
            previewStop();
            return;
        }
        // The local recording is prepared synchronously. Only an IOException here, such as a
        // missing file, is turned into the error dialog plus previewStop.
        try {
            String localTempRecFileName = mWorkPath + mRecFileName;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(localTempRecFileName);
            mMediaPlayer.setLooping(true);
            // The voice loops as well, so the preview only ends through previewStop, the loop's
            // 29.7 s check, or a back press.
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            UiUtils.showGenericErrorDialog(RecordActivity.this);
            previewStop();
            return;
        }
        // Status and start time are set before start(). The loop runs on this same thread, so it
        // cannot read an old mPreviewStartTime while in PREVIEW_PLAYING.
        mBtnAction.setChecked(true);
        setRecStatus(RecStatus.PREVIEW_PLAYING);
        mPreviewStartTime = System.currentTimeMillis();

        mMediaPlayer.start();
    }

    /**
     * The TTS result arrives as Base64. It is written to upload.mp3 in the work
     * folder, replacing any earlier file. A write failure ends the chain with an error dialog.
     */
    private void makeSynthesizeResultFile(String base64Mp3) {
        String filePath = mWorkPath + "upload.mp3";

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        // Decodes the whole payload in memory before writing.
        byte[] base64Bytes = Base64.decode(base64Mp3, Base64.DEFAULT);

        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(base64Bytes);
        } catch (Exception e) {
            mDialogProgress.hide();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogGenericError.show(RecordActivity.this);
                }
            });
            return;
        }

        // Only reached after a successful write, so the next upload always gets a complete file.
        saveAndFinish(filePath);
    }

    private void saveAndFinish(String mergedFileName) {
        // Uploads the mixed file under the chosen title. On success it saves the formatted save
        // date in preferences and refreshes the status profile.
        final IStore store = ListenApp.instance().store();
        final IStatusManager statusManager = ListenApp.instance().statusManager();
        store.uploadStudioUgcRbt(mergedFileName, mSaveUgcTitle, new IStoreCallback() {
            @Override
            public void onComplete(StoreRequest request, StoreError result, String resultString) {
                if (result == StoreError.NONE) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.recording_popup_info_recorded_date_foramt));
                    ListenAppConfig.Preference.STATUS_UGC_LAST_SAVE_DATE.setValue(dateFormat.format(new Date()));

                    statusManager.getStatusProfile(new IStatusManagerCallback() {
                        // The error value is not checked, so the success dialog appears once the
                        // profile call completes, whatever its outcome.
                        @Override
                        public void onComplete(StatusManagerRequest request, StatusManagerError error) {
                            mDialogProgress.hide();

                            String id = null;
                            if (mSelectedBgmContent != null && !mSelectedBgmContent.getId().equalsIgnoreCase("no_music")) {
                                id = mSelectedBgmContent.getId() + ", " + mSelectedBgmContent.getTitle() + ", " + mSelectedBgmContent.getArtist();
                            }

                            GAUtils.sendEventToGAForCreate(RecordActivity.this, "Create", "Record", "Save", id, null);
                            showSaveSuccessDialog();
                        }
                    });
                } else if (result == StoreError.INVALID_TOKEN) {
                    mDialogProgress.hide();
                    DialogTokenExpire.show(mRootView.getContext());
                } else if (result == StoreError.INVALID_SUBSCRIPTION_STATUS) {
                    mDialogProgress.hide();
                    DialogGenericError.show(mRootView.getContext(), result.toString());
                } else {
                    mDialogProgress.hide();
                    DialogGenericError.show(mRootView.getContext(), result.toString());
                }
            }
        });
    }

    /**
     * Read by the loop, the button handlers and onBackPressed to decide what to do next.
     */
    public RecStatus getRecStatus() {
        return mRecStatus;
    }

    private void setRecStatus(final RecStatus status) {
        // The field is set at once on the calling thread, so getRecStatus sees the new value
        // straight away.
        UiUtils.log(TAG, status.name());
        mRecStatus = status;
        // The text is chosen from mRecStatus when the runnable runs, not from the argument. If the
        // status changes twice before it runs, the latest status is shown. On the main thread,
        // runOnUiThread runs it immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecStatus == RecStatus.WAITING_REC) {
                    mTvStatusMessage.setText(R.string.recording_status_waiting_record);
                } else if (mRecStatus == RecStatus.RECORDING) {
                    mTvStatusMessage.setText(R.string.recording_status_recording);
                } else if (mRecStatus == RecStatus.END_RECORDING || mRecStatus == RecStatus.STOP_PREVIEW) {
                    mTvStatusMessage.setText(R.string.recording_status_end_recording);
                } else if (mRecStatus == RecStatus.PREVIEW_PLAYING) {
                    mTvStatusMessage.setText(R.string.recording_status_preview_playing);
                }
            }
        });
    }

    private void checkRecordingPermission() {
        // If any of the three permissions is missing, all three are requested together under the
        // recording request code.
        boolean hasReadExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasRecordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        if (!hasReadExternalStorage || !hasWriteExternalStorage || !hasRecordAudio) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, ListenAppConst.permissions.REQ_CODE_PERMISSION_REC);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean recordAudioPermission;
        // Other request codes are ignored, and so is an empty grant array, which is what a
        // cancelled request returns.
        if (requestCode != ListenAppConst.permissions.REQ_CODE_PERMISSION_REC) return;
        if (grantResults.length == 0) return;

        recordAudioPermission = true;
        for (int result : grantResults) {
            // PERMISSION_DENIED is negative, so one denial among the three fails the whole
            // request.
            if (result < 0) {
                recordAudioPermission = false;
                break;
            }
        }
        if (!recordAudioPermission) {
            // When none of the three permissions has a rationale pending, a popup on the launching
            // activity asks the user to turn them on. In both denial cases this screen then
            // closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                            && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))) {
                UiUtils.showOneButtonMessagePopup(callActivity, getString(R.string.permission_enable_popup_title), getString(R.string.permission_enable_popup_msg),
                        getString(R.string.common_btn_ok_title),
                        null);
            }
            onBackPressed();
        } else {
            // Everything granted: the recorder and the working folder are set up again.
            initRecord();
        }
    }

    private void moveToPeople(Context context) {
        // Sets the preference flag, then opens the main screen with FLAG_ACTIVITY_CLEAR_TOP.
        // Exceptions are printed and swallowed, so the success dialog's RESULT_OK and close still
        // run.
        try {
            ListenAppConfig.Preference.PURCHASE_MOVE_TO_PEOPLE.setValue(true);
            Intent intent = new Intent(context, UiUtils.getMainActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
