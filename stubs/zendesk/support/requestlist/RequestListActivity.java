// Stand-in for the Zendesk support SDK (com.zendesk:support), which the registry does not serve.
// The "my requests" screen: lists the requests kept on the device (zendesk.support.RequestProvider),
// marks their replies as seen, and opens a new request with the configuration it was given.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.request.RequestActivity;

public class RequestListActivity extends Activity {
    private static final String EXTRA_NEW_REQUEST = "zendesk.requestlist.new_request";

    private LinearLayout mList;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);

        final Intent newRequest = getIntent().getParcelableExtra(EXTRA_NEW_REQUEST);
        if (newRequest != null) {
            Button button = new Button(this);
            button.setText("New request");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(newRequest);
                }
            });
            root.addView(button);
        }

        mList = new LinearLayout(this);
        mList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(mList);
        root.addView(scroll);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final RequestProvider provider = Support.INSTANCE.provider().requestProvider();
        provider.getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                mList.removeAllViews();
                for (Request request : requests) {
                    // Each row is plain text and does nothing when tapped; the SDK's request list
                    // instead opens the conversation for a request when its row is tapped.
                    TextView row = new TextView(RequestListActivity.this);
                    row.setPadding(0, 16, 0, 16);
                    row.setText(request.getSubject() + "\n" + request.getDescription());
                    mList.addView(row);
                }
                try {
                    provider.markRequestUpdatesRead();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorResponse error) {
            }
        });
    }

    public static class Builder {
        /** Opens the list; a RequestActivity configuration among the given ones backs its "New request" button. */
        public void show(Context context, Configuration... configurations) {
            Intent intent = new Intent(context, RequestListActivity.class);
            for (Configuration configuration : configurations) {
                if (configuration instanceof RequestActivity.Builder) {
                    intent.putExtra(EXTRA_NEW_REQUEST, ((RequestActivity.Builder) configuration).intent(context));
                }
            }
            context.startActivity(intent);
        }
    }
}
