/*
 * Robolectric tests for the buttons on live-class cards, run against a MockWebServer whose address
 * is stored as base_url, so every ApiService call lands there. Each test starts the list through
 * LiveClassesHost.start, clicks a card view and queues an answer. It then checks the recorded form
 * body and the toast, dialog or started screen that follows. Clicking before queuing works because
 * the server's default queue holds each request until a response is queued. Answers come back on
 * the main looper, so results are read through await, which keeps running it.
 */
package com.gardanex.ingenium.tca495;

import static com.gardanex.ingenium.tca495.LiveClassesHost.await;
import static com.gardanex.ingenium.tca495.LiveClassesHost.card;
import static com.gardanex.ingenium.tca495.LiveClassesHost.liveClass;
import static com.gardanex.ingenium.tca495.LiveClassesHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.gardanex.ingenium.tca495.Activity.Introduction.ActivityBBBStream;
import com.gardanex.ingenium.tca495.Activity.Introduction.ActivityLiveClasses;
import com.gardanex.ingenium.tca495.Activity.Introduction.ActivityLiveStream;
import com.gardanex.ingenium.tca495.Adapter.AdapterLiveClassesNew;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LiveClassActionsTest {

    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Stores ids "5.0" and "3.0" and lists one class, id 12, starting in 600 seconds, inside the
     * fifteen minutes in which Start now shows; alphaMethod picks how Jitsi classes open.
     */
    private ActivityLiveClasses startWith(String type, String alphaMethod, String extra) {
        return start(Map.of("base_url", server.url("/").toString(), "client_user_id", "5.0", "client_client_id", "3.0",
                "first_name", "Ada", "last_name", "Lovelace", "contact", "555", "alpha_method", alphaMethod),
                "[" + liveClass(12, type, 600, "\"B1\"", extra) + "]");
    }

    /**
     * takeRequest waits until the clicked call reaches the server; the queued body is what that
     * call then receives.
     */
    private RecordedRequest answer(String body) throws InterruptedException {
        server.enqueue(new MockResponse().setBody(body));
        return server.takeRequest();
    }

    /**
     * A started screen is only recorded once the answer's callback has run on the main looper,
     * hence the wait.
     */
    private Intent started(ActivityLiveClasses activity) throws InterruptedException {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Clicks a view of the first card, answers its call and returns the screen it starts.
     */
    private Intent click(ActivityLiveClasses activity, int id, String answer) throws InterruptedException {
        card(activity, 0).findViewById(id).performClick();
        answer(answer);
        return started(activity);
    }

    // The text of the count-th toast, once it is shown
    private static String toast(int count) throws InterruptedException {
        // Earlier toasts still count, so waiting on the count keeps an earlier toast's text from
        // being taken for this one.
        return await(() -> ShadowToast.shownToastCount() == count ? ShadowToast.getTextOfLatestToast() : null);
    }

    /**
     * Deleting the first of two classes, the second already 60 seconds past its start, must post
     * its id and type, toast the confirmation and drop its card.
     */
    @Test
    public void deleteRemovesTheCard() throws Exception {
        ActivityLiveClasses activity = start(Map.of("base_url", server.url("/").toString()),
                "[" + liveClass(12, "jitsi", 600, "", "") + "," + liveClass(13, "jitsi", -60, "", "") + "]");
        card(activity, 0).findViewById(R.id.iv_delete).performClick();
        RecordedRequest request = answer("{\"success\":1}");
        assertEquals("Live stream deleted.", await(ShadowToast::getTextOfLatestToast));
        assertEquals("/deleteLiveStreamLatest", request.getPath());
        assertEquals("stream_id=12.0&stream_type=jitsi", request.getBody().readUtf8());
        // Four items remain: class 13 and three platform cards, the same count
        // failuresShowTheirMessages sees with one class and none deleted.
        assertEquals(4, LiveClassesHost.list(activity).getAdapter().getItemCount());
        // The deleted class's timer no longer writes on the row that now shows the next class
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Class 13 is past its start, so its own text is the waiting one; class 12, 600 seconds
        // away, would have put a minutes-left count there.
        assertEquals("Waiting\nto start...", LiveClassesHost.text(card(activity, 0), R.id.tv_timer));
    }

    /**
     * Starts the given stream screen with the intent, takes the WebView as the only child of the
     * content view and returns the address it last loaded.
     */
    private String joined(Class<? extends ActivityBBBStream> screen, Intent intent) {
        ViewGroup content = Robolectric.buildActivity(screen, intent).setup().get().findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * One Jitsi class is opened three ways: through ActivityLiveStream when alpha_method is sdk,
     * then through ActivityBBBStream with web, once without a token and once with one.
     */
    @Test
    public void jitsiOpensTheSdkScreenOrTheWebAddress() throws Exception {
        ActivityLiveClasses activity = startWith("jitsi", "sdk", "");
        card(activity, 0).findViewById(R.id.tv_start_now).performClick();
        RecordedRequest request = answer("{\"success\":1,\"result\":{\"server_url\":\"https://meet.test\",\"user_auth\":\"true\",\"jwt_token\":\"T\"}}");
        Intent sdk = started(activity);
        String room = sdk.getStringExtra("roomName");
        // The app makes the room name; with these ids the test pins only its ending, 3050.
        assertTrue(room.endsWith("3050"));
        assertEquals("/startAlphaStream", request.getPath());
        // name is the first and last name joined by a space, form-encoded as %20.
        assertEquals("room_name=" + room + "&stream_id=12.0&client_user_id=5.0&name=Ada%20Lovelace&contact=555&client_client_id=3.0",
                request.getBody().readUtf8());
        assertEquals(ActivityLiveStream.class.getName(), sdk.getComponent().getClassName());
        // user_auth "true" makes ActivityLiveStream append the token as ?jwt=T to
        // serverUrl/roomName.
        assertEquals("https://meet.test/" + room + "?jwt=T", joined(ActivityLiveStream.class, sdk));

        // The adapter reads alpha_method at click time, so changing it in the running screen
        // switches the next start to the web path.
        activity.getSharedPreferences("Mydata", Context.MODE_PRIVATE).edit().putString("alpha_method", "web").commit();
        Intent web = click(activity, R.id.tv_start_now, "{\"success\":1,\"result\":{\"server_url\":\"https://meet.test\",\"user_auth\":\"false\"}}");
        assertEquals(ActivityBBBStream.class.getName(), web.getComponent().getClassName());
        assertEquals("jitsi", web.getStringExtra("type"));
        // Without user auth the web address is the room followed by a #userInfo.displayName
        // fragment holding the quoted name.
        assertTrue(web.getStringExtra("serverUrl").matches("https://meet\\.test/\\d+3050#userInfo\\.displayName=\"Ada Lovelace\".*"));
        Intent webWithToken = click(activity, R.id.tv_start_now, "{\"success\":1,\"result\":{\"server_url\":\"https://meet.test\",\"user_auth\":\"true\",\"jwt_token\":\"T\"}}");
        // With user auth the whole address must match, so the token takes the fragment's place
        // rather than joining it.
        assertTrue(webWithToken.getStringExtra("serverUrl").matches("https://meet\\.test/\\d+3050\\?jwt=T"));
    }

    /**
     * A failed start must toast and open nothing; a successful one hands the server's signed
     * join_url to ActivityBBBStream unchanged.
     */
    @Test
    public void bigBlueButtonJoinsAtTheAddressTheServerSigns() throws Exception {
        ActivityLiveClasses activity = startWith("big_blue_button", "web", "");
        card(activity, 0).findViewById(R.id.tv_start_now).performClick();
        server.enqueue(new MockResponse().setResponseCode(500));
        // BigBlueButton starts send no room name or contact, unlike Jitsi starts.
        assertEquals("stream_id=12.0&client_user_id=5.0&name=Ada%20Lovelace&client_client_id=3.0", server.takeRequest().getBody().readUtf8());
        assertEquals("Something went wrong", await(ShadowToast::getTextOfLatestToast));

        String address = "https://bbb.test/bigbluebutton/api/join?fullName=Ada%20Lovelace&meetingID=m1&checksum=c";
        // This intent is the first screen started in the test, which shows that the 500 answer
        // started none.
        Intent intent = click(activity, R.id.tv_start_now, "{\"success\":1,\"result\":{\"join_url\":\"" + address + "\"}}");
        assertEquals(address, intent.getStringExtra("serverUrl"));
        assertEquals("bbb", intent.getStringExtra("type"));
        assertEquals(address, joined(ActivityBBBStream.class, intent));
    }

    /**
     * The class's meeting_id prefills the code field. An empty pass code is refused before any
     * call. Then "pw" is posted and Zoom's join address is opened with ACTION_VIEW.
     */
    @Test
    public void zoomDialogOpensTheMeeting() throws Exception {
        // extra adds meeting_id and an empty password to the class JSON.
        ActivityLiveClasses activity = startWith("zoom", "web", ",\"meeting_id\":\"81234567890\",\"password\":\"\"");
        card(activity, 0).findViewById(R.id.tv_start_now).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("81234567890", ((EditText) dialog.findViewById(R.id.etMeetingCode)).getText().toString());
        dialog.findViewById(R.id.tvSubmit).performClick();
        assertEquals("*required", ((TextInputLayout) dialog.findViewById(R.id.ipPassCode)).getError());

        ((EditText) dialog.findViewById(R.id.etPassCode)).setText("pw");
        dialog.findViewById(R.id.tvSubmit).performClick();
        RecordedRequest request = answer("{\"success\":1}");
        Intent view = started(activity);
        assertEquals("stream_id=12.0&meeting_id=81234567890&password=pw&client_user_id=5.0&name=Ada%20Lovelace&client_client_id=3.0",
                request.getBody().readUtf8());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://zoom.us/j/81234567890?pwd=pw", view.getDataString());
    }

    /**
     * An empty code is refused; a pasted Meet address is cut to its last path part, abc-defg-hij,
     * which is posted and reopened at meet.google.com.
     */
    @Test
    public void meetDialogCutsTheAddressToItsCode() throws Exception {
        ActivityLiveClasses activity = startWith("meet", "web", "");
        card(activity, 0).findViewById(R.id.tv_start_now).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvSubmit).performClick();
        assertEquals("*required", ((TextInputLayout) dialog.findViewById(R.id.ipMeetingCode)).getError());

        ((EditText) dialog.findViewById(R.id.etMeetingCode)).setText("https://meet.google.com/abc-defg-hij");
        dialog.findViewById(R.id.tvSubmit).performClick();
        RecordedRequest request = answer("{\"success\":1}");
        Intent view = started(activity);
        assertEquals("/startGoogleStream", request.getPath());
        assertTrue(request.getBody().readUtf8().startsWith("stream_id=12.0&meeting_id=abc-defg-hij&"));
        assertEquals("https://meet.google.com/abc-defg-hij", view.getDataString());
    }

    /**
     * Calls the adapter's attendance method directly; the user id comes from Mydata, the stream id
     * and type from the arguments.
     */
    @Test
    public void attendancePostsItsFields() throws Exception {
        ActivityLiveClasses activity = startWith("jitsi", "web", "");
        ((AdapterLiveClassesNew) LiveClassesHost.list(activity).getAdapter()).markLiveClassAttendance("jitsi", "12.0");
        RecordedRequest request = answer("{\"success\":1}");
        assertEquals("/addLiveStreamAttendanceOfStudent", request.getPath());
        assertEquals("client_user_id=5.0&stream_id=12.0&type=jitsi", request.getBody().readUtf8());
    }

    /**
     * Delete failures, bad JSON or status 500, both give the generic failure message and close the
     * dialog. Start failures split: unreadable JSON gives "API Failure", while success 0 and
     * status 500 give "Something went wrong". Offline, a delete shows the network message at once
     * and sends nothing.
     */
    @Test
    public void failuresShowTheirMessages() throws Exception {
        ActivityLiveClasses activity = startWith("jitsi", "web", "");
        card(activity, 0).findViewById(R.id.iv_delete).performClick();
        answer("not json");
        assertEquals(activity.getString(R.string.generic_failure_msg), await(ShadowToast::getTextOfLatestToast));
        card(activity, 0).findViewById(R.id.iv_delete).performClick();
        server.enqueue(new MockResponse().setResponseCode(500));
        // Waits for the second toast, since the first one's text is the same.
        assertEquals(activity.getString(R.string.generic_failure_msg), toast(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        card(activity, 0).findViewById(R.id.tv_start_now).performClick();
        answer("not json");
        assertEquals("API Failure", toast(3));
        card(activity, 0).findViewById(R.id.tv_start_now).performClick();
        answer("{\"success\":0}");
        assertEquals("Something went wrong", toast(4));
        card(activity, 0).findViewById(R.id.tv_start_now).performClick();
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("Something went wrong", toast(5));

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        card(activity, 0).findViewById(R.id.iv_delete).performClick();
        // No await: the offline check runs in the click itself, before any call.
        assertEquals(activity.getString(R.string.network_error_generic_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, LiveClassesHost.list(activity).getAdapter().getItemCount());
        // Two deletes and three starts; the offline delete reached no server.
        assertEquals(5, server.getRequestCount());
    }
}
