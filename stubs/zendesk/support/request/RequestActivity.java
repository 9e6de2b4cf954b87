// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
// The new-request screen: shows the subject it was given, takes a message and keeps it
// as a request (zendesk.support.RequestProvider). Nothing is sent anywhere.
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

import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;
import zendesk.support.Support;

public class RequestActivity extends Activity {
    private static final String EXTRA_SUBJECT = "zendesk.request.subject";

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
        try {
            Support.INSTANCE.provider().requestProvider().createRequest(getIntent().getStringExtra(EXTRA_SUBJECT), message);
        } catch (Exception e) {
            mMessage.setError("The request could not be saved");
            return;
        }
        finish();
    }

    /** The request screen's settings; it is also the Configuration handed to the request list. */
    public static class Builder implements Configuration {
        private String mSubject;

        public Builder withRequestSubject(String subject) {
            mSubject = subject;
            return this;
        }

        /** The ticket form and its fields only matter to the Zendesk service. */
        public Builder withTicketForm(long ticketFormId, List<CustomField> fields) {
            // Both arguments are dropped here; the SDK's builder instead keeps the form id and
            // custom fields and attaches them to the ticket it creates.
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
            return new Intent(context, RequestActivity.class).putExtra(EXTRA_SUBJECT, mSubject);
        }
    }
}
