package com.valsaro.callertunes.ui.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = ListenApp.class)
public class HelpActivityTest {
    private StandInSession mSession;

    @Before
    public void setUp() throws Exception {
        mSession = new StandInSession();
        mSession.start();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    @Test
    public void helpShowsTheVersionRowAndOpensTheFaqPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.lvHelp);

        // Row positions used below: 0 is the version, 1 the FAQ, 6 Contact us and 7 the request
        // list.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("CallerTunes for Android 1.0 (1:2026.12.15)", rowTitle(list, 0));
        assertEquals("Contact us", rowTitle(list, 6));

        Intent faq = click(help, list, 1);
        assertEquals(FAQsActivity.class.getName(), faq.getComponent().getClassName());
        FAQsActivity faqs = Robolectric.buildActivity(FAQsActivity.class, faq).setup().get();
        assertEquals(FAQsActivity.FAQ_URL, shadowOf((WebView) faqs.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void contactUsSendsARequestNamingTheUserThatShowsInMyRequests() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.lvHelp);

        Intent contact = click(help, list, 6);
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class, contact).setup().get();
        // The request form is the first child of the content view, holding the subject text, the
        // description field and the send button at children 0, 1 and 2.
        ViewGroup form = (ViewGroup) request.findViewById(android.R.id.content);
        form = (ViewGroup) form.getChildAt(0);
        String subject = ((TextView) form.getChildAt(0)).getText().toString();
        assertEquals("CallerTunes support request from " + ListenApp.instance().getAccount().getPhoneNumber(), subject);
        // Stripping every non-digit from the subject must leave it ending with the subscriber's
        // number; the subject doubles as the failure message.
        assertTrue(subject, subject.replaceAll("\\D", "").endsWith(StandInSession.SUBSCRIBER));
        ((EditText) form.getChildAt(1)).setText("My tune does not play");
        form.getChildAt(2).performClick();
        assertTrue(request.isFinishing());

        // Position 7 opens the request list; its one request is the subject and description joined
        // by a newline, with no blank-line separator.
        assertEquals(subject + "\nMy tune does not play", requestListText(click(help, list, 7)));
    }

    @Test
    public void anAnswerToTheFirstRequestOffersTheDialogThatOpensMyRequests() {
        // Seeds two stored requests in this order: r2 with one unread answer and r1 with none.
        RuntimeEnvironment.getApplication().getSharedPreferences("zendesk_requests", Context.MODE_PRIVATE).edit()
                .putString("requests", "[{\"id\":\"r2\",\"subject\":\"Help\",\"description\":\"No sound\",\"unread\":1},"
                        + "{\"id\":\"r1\",\"subject\":\"Old\",\"description\":\"Fixed\",\"unread\":0}]").commit();

        // coming to the front starts the poll (ListenApp.onApplicationResumed), which broadcasts to the screen in front
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        StandInSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(help.getString(R.string.unread_message_notice_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(help).getNextStartedActivity();
        assertEquals(RequestListActivity.class.getName(), list.getComponent().getClassName());
        // The first entry, before the first blank line, is r2's subject and description.
        assertEquals("Help\nNo sound", requestListText(list).split("\n\n")[0]);
    }

    @Test
    public void imprintLoadsItsPageUnderTheProgressDialog() {
        ImprintActivity imprint = Robolectric.buildActivity(ImprintActivity.class).setup().get();
        WebView webView = imprint.findViewById(R.id.webView);
        // Taken right after setup, the latest dialog is the progress dialog the imprint screen
        // shows.
        Dialog progress = ShadowDialog.getLatestDialog();

        assertEquals("http://www.vendor.example/support_mobile/de/impressum", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Imprint", ((TextView) imprint.findViewById(R.id.tv_title_bar_title)).getText().toString());
        assertTrue(progress.isShowing());
        // Fires the page-finished callback by hand with the loaded URL; it must hide the progress
        // dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertFalse(progress.isShowing());
    }

    /**
     * Returns the title of the first visible of a row's three style layouts, checked in this
     * order, or null when none is visible.
     */
    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        for (int id : new int[] {R.id.itemStyleText, R.id.itemStyleTextImage, R.id.itemStyleTextSmall}) {
            View style = row.findViewById(id);
            if (style.getVisibility() == View.VISIBLE) {
                return ((TextView) style.findViewById(R.id.tvTitle)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Passes the position as the id as well, and returns the intent the click started, or null
     * when it started none.
     */
    private static Intent click(HelpActivity help, ListView list, int position) {
        list.performItemClick(null, position, position);
        return shadowOf(help).getNextStartedActivity();
    }

    /** The requests the list screen shows, one "subject\ndescription" each, blank-line separated. */
    private static String requestListText(Intent intent) {
        RequestListActivity screen = Robolectric.buildActivity(RequestListActivity.class, intent).setup().get();
        // Drains the main looper before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The rows sit in a LinearLayout inside the ScrollView that is the root's last child.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout rows = (LinearLayout) ((ScrollView) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            text.append(i > 0 ? "\n\n" : "").append(((TextView) rows.getChildAt(i)).getText());
        }
        return text.toString();
    }
}
