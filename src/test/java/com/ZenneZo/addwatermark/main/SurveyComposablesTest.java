/*
 * Drives the survey built by SurveyComposablesKt.setSurveyContent inside a ComposeView and checks
 * what reaches a local HTTP server listening on the port of the feedback.url system property. show
 * installs the content with a dismiss callback that sets the dismissed flag. click walks the
 * merged semantics tree for a node that has both text and a click action, invokes it, and lets the
 * main looper run for two seconds. The tests cover a picked reason posted as JSON, a submit with
 * nothing chosen, and an onboarding run that sends nothing.
 */
package com.ZenneZo.addwatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.ZenneZo.addwatermark.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The survey against a local stand-in of the feedback server at feedback.url (set by the pom). */
@RunWith(RobolectricTestRunner.class)
public class SurveyComposablesTest {
    /**
     * Each test gets a new server; setUp binds it to the port of feedback.url so requests to that
     * address are answered and recorded here.
     */
    private final MockWebServer server = new MockWebServer();
    private ComponentActivity activity;
    private AppPreferencesStore store;
    private ComposeView view;
    /**
     * Set only by the dismiss callback handed over in show; JUnit makes a new instance per test,
     * so it starts false each time.
     */
    private boolean dismissed;

    @Before
    public void setUp() throws Exception {
        // start(int) listens on the local host, so only the port of the feedback.url value is
        // used.
        server.start(URI.create(System.getProperty("feedback.url")).getPort());
        activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        store = new AppPreferencesStore(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void pickedReasonIsPostedAndMarksTheSource() throws Exception {
        // One queued empty JSON object answers the single POST the submit makes; takeRequest below
        // waits up to 10 s for it.
        server.enqueue(new MockResponse().setBody("{}"));
        show(MainAction.IMAGE);
        click(activity.getString(R.string.too_complicated));
        click(activity.getString(R.string.survey_submit));

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("POST", request.getMethod());
        assertEquals("/webservices/MobileApps/store_feedback.php", request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        // Set equality compares the whole key set, so the body must carry exactly these eight
        // keys, none more or fewer.
        assertEquals(Set.of("key", "country", "language", "device", "app_version", "android_version", "app_name", "comment"), body.keySet());
        assertEquals("too_complicated", body.get("key").getAsString());
        assertEquals("com.ZenneZo.addwatermark", body.get("app_name").getAsString());
        // The request is recorded before the app has handled the response, so dismissal can lag:
        // this polls up to 100 times, 50 ms apart (about 5 s), idling the main looper so work
        // posted there can run.
        for (int i = 0; i < 100 && !dismissed; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dismissed);
        assertTrue(store.isImageFeedbackSubmitted());
    }

    @Test
    public void submitWithoutAnswerShowsTheToast() {
        show(MainAction.CREATE);
        click(activity.getString(R.string.survey_submit));
        // With no option chosen, submit raises the toast, keeps the survey open and sends no
        // request.
        assertEquals(activity.getString(R.string.select_an_option), ShadowToast.getTextOfLatestToast());
        assertFalse(dismissed);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void onboardingAnswersMarkTheSurveyWithoutNetwork() {
        // Buttons are found by their visible text, so this sequence follows the order the pages
        // appear; a changed label or page order makes click throw.
        show(MainAction.ONBOARD);
        String next = activity.getString(R.string.next);
        click(next);
        click(activity.getString(R.string.content_creator));
        click(next);
        click(activity.getString(R.string.branding));
        click(next);
        click(activity.getString(R.string.occasional));
        click(next);
        click(activity.getString(R.string.finish));
        assertTrue(dismissed);
        assertTrue(store.isOnboardingSurveySubmitted());
        // The onboarding answers go only to the store; a request count of 0 shows no POST was
        // made.
        assertEquals(0, server.getRequestCount());
    }

    private void show(MainAction source) {
        view = new ComposeView(activity);
        // The callback is a Kotlin function returning Unit, so from Java the lambda must return
        // Unit.INSTANCE.
        SurveyComposablesKt.setSurveyContent(view, store, source, () -> {
            dismissed = true;
            return Unit.INSTANCE;
        });
        activity.setContentView(view);
        // Idling runs the first composition and layout, so the semantics tree exists before click
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String text) {
        // The ComposeView's first child is the composition's root view, and casting it to
        // ViewRootForTest exposes its semantics owner.
        ViewRootForTest root = (ViewRootForTest) view.getChildAt(0);
        // Merging is on, so a button's label text sits on the same node as its click action;
        // deactivated nodes are skipped.
        for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true)) {
            if (!node.getConfig().contains(SemanticsProperties.INSTANCE.getText())
                    || !node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
                continue;
            }
            // Text is a list because a merged node can gather several strings; a match on any one
            // of them counts.
            List<AnnotatedString> texts = node.getConfig().get(SemanticsProperties.INSTANCE.getText());
            for (AnnotatedString s : texts) {
                if (s.getText().equals(text)) {
                    node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
                    // Two seconds of looper time let recomposition and any page change finish
                    // before the next lookup.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                    return;
                }
            }
        }
        // Reached when no clickable node has exactly this text; the match is on the full string,
        // not a substring.
        throw new AssertionError("no clickable \"" + text + "\"");
    }
}
