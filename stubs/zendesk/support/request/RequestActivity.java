// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
// The new-request screen: shows the subject it was given, takes a message and keeps it, with the
// given ticket-form fields, as a request (zendesk.support.RequestProvider). Nothing is sent anywhere.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;
import zendesk.support.Support;

public class RequestActivity extends Activity {
    private static final String EXTRA_SUBJECT = "zendesk.request.subject";
    private static final String EXTRA_FIELD_IDS = "zendesk.request.field_ids";
    private static final String EXTRA_FIELD_VALUES = "zendesk.request.field_values";

    private EditText mMessage;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);

        TextView subject = new TextView(this);
        subject.setText(getIntent().getStringExtra(EXTRA_SUBJECT));
        root.addView(subject);

        mMessage = new EditText(this);
        mMessage.setHint("How can we help?");
        mMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mMessage.setMinLines(4);
        root.addView(mMessage);

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);
    }

    /** Keeps the message as a request and closes the screen; an empty message is refused. */
    private void send() {
        String message = mMessage.getText().toString().trim();
        if (message.isEmpty()) {
            mMessage.setError("Please enter a message");
            return;
        }
        Intent intent = getIntent();
        long[] ids = intent.getLongArrayExtra(EXTRA_FIELD_IDS);
        String[] values = intent.getStringArrayExtra(EXTRA_FIELD_VALUES);
        List<CustomField> fields = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length; i++) {
            fields.add(new CustomField(ids[i], values[i]));
        }
        try {
            Support.INSTANCE.provider().requestProvider().createRequest(intent.getStringExtra(EXTRA_SUBJECT), message, fields);
        } catch (Exception e) {
            mMessage.setError("The request could not be saved");
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    /** The request screen's settings; it is also the Configuration handed to the request list. */
    public static class Builder implements Configuration {
        private String mSubject;
        private List<CustomField> mFields = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            mSubject = subject;
            return this;
        }

        /** The form id only names the ticket form on the service; the fields are kept. */
        public Builder withTicketForm(long ticketFormId, List<CustomField> fields) {
            mFields = fields;
            return this;
        }

        public Configuration config() {
            return this;
        }

        public void show(Context context) {
            context.startActivity(intent(context));
        }

        /** The Intent that opens the request screen with these settings. */
        public Intent intent(Context context) {
            long[] ids = new long[mFields.size()];
            String[] values = new String[mFields.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = mFields.get(i).getId();
                values[i] = mFields.get(i).getValue();
            }
            Intent intent = new Intent(context, RequestActivity.class)
                    .putExtra(EXTRA_SUBJECT, mSubject)
                    .putExtra(EXTRA_FIELD_IDS, ids)
                    .putExtra(EXTRA_FIELD_VALUES, values);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }
    }
}
