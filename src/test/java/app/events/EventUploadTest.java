package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.WebReaderActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/** Events go from EventLogger through EventStore to POST /events (EventUploader). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventUploadTest {
    static final String BOOK = "b00c0000000000000000000000000001";
    static final String PREFIX = "com.dalnotix.android.";

    @Test
    public void readingABookSendsItsEventsToTheServer() throws Exception {
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        DalnotixApplication app = DalnotixApplication.getInstance(main);
        String userId = AppHarness.server.userId("reader@example.com");
        AppHarness.downloadBook(BOOK);

        WebReaderActivity reader = AppHarness.start(WebReaderActivity.class,
                app.createContentIntent(app, "e1", null, BOOK));
        // Opening the book is a real-time event: it goes to the server at once.
        assertEquals(1, awaitEvents("BookOpen", 1));

        // The reader reports the exhibit the user reads (its web views can't measure pages here).
        ReadingTracker.ExhibitPosition position = new ReadingTracker.ExhibitPosition();
        position.exhibitId = "e1";
        position.viewHeight = 800;
        reader.getReadingTracker().updateExhibitMetrics(Collections.singletonList(position), 1000, false);
        assertEquals(1, awaitEvents("ExhibitView", 1));
        // Engagement waits in the store for the uploader's schedule, or until the network comes back.
        assertEquals(0, count("ExhibitEngagement"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, awaitEvents("ExhibitEngagement", 1));
        assertEquals(1, count("AppActivated"));
        for (JsonElement event : AppHarness.server.events()) {
            assertEquals(event.toString(), userId, event.getAsJsonObject().get("receivedBy").getAsString());
        }
    }

    @Test
    public void aFailedUploadKeepsTheEventsForTheNextOne() throws Exception {
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        DalnotixApplication app = DalnotixApplication.getInstance(main);
        AppHarness.server.failRequests("POST /events", 503);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle();
        assertTrue(AppHarness.server.requests().contains("POST /events"));
        assertEquals(0, AppHarness.server.events().size());

        AppHarness.server.failRequests("POST /events", 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, awaitEvents("AppActivated", 1));
        assertEquals(1, count("FirstLaunch"));
    }

    /** How many events of this type the server has received, waiting a little for the expected count. */
    static int awaitEvents(String type, int expected) {
        for (int i = 0; i < 60 && count(type) < expected; i++) {
            AppHarness.idle();
        }
        return count(type);
    }

    static int count(String type) {
        int n = 0;
        for (JsonElement event : AppHarness.server.events()) {
            if ((PREFIX + type).equals(event.getAsJsonObject().get("eventType").getAsString())) {
                n++;
            }
        }
        return n;
    }
}
