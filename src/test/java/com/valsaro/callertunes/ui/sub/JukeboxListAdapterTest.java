/*
 * Checks that a jukebox row built without a recycled view shows its tone's title and artist in the
 * title and artist views.
 */
package com.valsaro.callertunes.ui.sub;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.model.rbt.RbtType;
import com.valsaro.callertunes.domain.model.rbt.impl.Rbt;
import com.valsaro.callertunes.domain.model.rbt.impl.RbtList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JukeboxListAdapterTest {

    @Test
    public void rowShowsTheTonesTitleAndArtist() {
        RbtList jukebox = new RbtList();
        jukebox.addRbt(Rbt.create("j1", RbtType.Jukebox, "Party Mix", "Various", null, null));
        JukeboxListAdapter adapter = new JukeboxListAdapter(RuntimeEnvironment.getApplication(), jukebox);

        // A null convertView makes the adapter build a new row; the FrameLayout only serves as its
        // parent.
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        assertEquals("Party Mix", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Various", ((TextView) row.findViewById(R.id.tvArtist)).getText().toString());
    }
}
