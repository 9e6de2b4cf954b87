/*
 * Lets the user switch the server address in two ways. The list of known addresses applies one on
 * tap. The text field, filled in with the current default, applies whatever is typed. Both paths
 * go through apply, which hands the address and the current region to the app.
 */
package com.valsaro.callertunes.ui.intro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.foundation.activity.BaseActivity;

/**
 * Test setting (typed "changeserverurl" on the PIN screen of a debuggable build): pick a known
 * server address or type one. Applying it stores it and restarts the app.
 */
public class ServerAddressSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_address_setting);

        // Final so the click listener can read it; the adapter shows this same array, so a row
        // position indexes it directly.
        final String[] addresses = ListenApp.instance().getAllServerAddressList();
        ListView lvServerAddress = findViewById(R.id.lvServerAddress);
        lvServerAddress.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, addresses));
        lvServerAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                apply(addresses[position]);
            }
        });

        final EditText etServerAddress = findViewById(R.id.etServerAddress);
        etServerAddress.setText(ListenApp.instance().getDefaultServerAddress());
        findViewById(R.id.btnServerAddressApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = etServerAddress.getText().toString().trim();
                // Input that is blank after trimming is ignored rather than applied.
                if (!TextUtils.isEmpty(address)) {
                    apply(address);
                }
            }
        });
    }

    private void apply(String address) {
        // The current region is passed back unchanged, so only the address differs.
        ListenApp.instance().changeDefaultServerAddress(address, ListenApp.instance().getRegion());
    }
}
