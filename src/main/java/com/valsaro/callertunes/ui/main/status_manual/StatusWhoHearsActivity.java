/*
 * Shows who hears one status type as a multiple-choice list and saves each tap through the slot
 * manager. mSlots and the row names share positions: assigned slots first in manager order, then
 * the others slot last. A tap sends a changed copy of the slot. When the manager accepts it, the
 * copy replaces the stored slot; when it refuses, the check mark goes back.
 */
package com.valsaro.callertunes.ui.main.status_manual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.slot_manager.ISlotManager;
import com.valsaro.callertunes.domain.components.slot_manager.ISlotManagerCallback;
import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.foundation.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Who hears statuses of one type: the callers of the assigned slots, then everybody else (the
 * others slot), each checked when they hear it. A tap sends the change through the slot manager;
 * a refused change is unchecked again. RESULT_OK once a change was accepted.
 */
public class StatusWhoHearsActivity extends BaseActivity {

    /**
     * Intent extra key; the status type travels as a Serializable.
     */
    private static final String EXTRA_STATUS_TYPE = "status_type";

    /**
     * Same order and size as the list rows, so a row position indexes this list.
     */
    private final List<ISlot> mSlots = new ArrayList<>();
    private StatusType mStatusType;
    private ListView mListView;

    public static void show(Activity activity, int requestCode, StatusType statusType) {
        Intent intent = new Intent(activity, StatusWhoHearsActivity.class);
        intent.putExtra(EXTRA_STATUS_TYPE, statusType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusType = (StatusType) getIntent().getSerializableExtra(EXTRA_STATUS_TYPE);

        ISlotManager slotManager = ListenApp.instance().slotManager();
        List<String> names = new ArrayList<>();
        for (ISlot slot : slotManager.getSlots()) {
            // Empty slots are left out of both lists, which keeps positions aligned.
            if (!slot.isEmpty()) {
                mSlots.add(slot);
                names.add(slot.getAssignedPeople().getName());
            }
        }
        // Added only when the manager has such a slot, and always as the last row.
        if (slotManager.getSlotForOthers() != null) {
            mSlots.add(slotManager.getSlotForOthers());
            names.add(getString(R.string.status_settings_people_who_will_hear_others));
        }

        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < mSlots.size(); i++) {
            // Initial check marks come from each slot's current setting for this status type.
            mListView.setItemChecked(i, mSlots.get(i).isStatusPlayEnabled(mStatusType));
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateSlot(position);
            }
        });
        setContentView(mListView);
    }

    private void updateSlot(final int position) {
        // Read after the click, so it is the state the user just set.
        final boolean hears = mListView.isItemChecked(position);
        // The change is made on a clone, so the stored slot stays unchanged until the manager
        // accepts it.
        final ISlot slot = mSlots.get(position).clone();
        slot.setStatusPlayEnabled(mStatusType, hears);

        ListenApp.instance().slotManager().updateSlot(slot, new ISlotManagerCallback() {
            @Override
            public void onComplete(boolean succeeded) {
                if (succeeded) {
                    mSlots.set(position, slot);
                    // One accepted change makes the result OK, even if later ones are refused.
                    setResult(RESULT_OK);
                } else {
                    // Puts the row back to its state before the tap.
                    mListView.setItemChecked(position, !hears);
                }
            }
        });
    }
}
