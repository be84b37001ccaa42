/*
 * Runs a loopback HTTP server whose answers follow the statuses array, and sets up core, network
 * and tracking as the providers do. It checks that a request marked with an Iceberg header is
 * stored when it fails, whether by status or by a dropped connection, and is later replayed
 * without that header. The last test calls IcebergTaskService.onRunTask directly: a failed replay
 * is kept with a retry count, and a successful one removes the row. Every request the server sees
 * is logged in calls, and stored reads the database anew on each call.
 */
package com.taldavia.iceberg;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.sun.net.httpserver.HttpServer;
import com.taldavia.core.CoreModule;
import com.taldavia.network.NetworkInitProvider;
import com.taldavia.network.NetworkModule;
import com.taldavia.tracking.TrackingInitProvider;
import com.taldavia.tracking.TrackingModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Iceberg as the providers join it: a marked request that fails goes to the database and the
 * task service, run by the scheduler, replays it; a replay that fails keeps it for another try.
 */
@RunWith(RobolectricTestRunner.class)
public class IcebergJobsTest {

    private Application app;
    private HttpServer server;
    /** The status of each answer in turn, 0 for none (the connection is dropped); the last one stays. */
    private volatile int[] statuses = {200};
    /**
     * Written on the server's thread and read by the test thread, hence a concurrent list. Its
     * size also picks the status of each answer.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port; put reads it back from the server's address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // The body is read in full before answering so the log shows what was sent or
            // replayed.
            for (int b; (b = in.read()) != -1; ) body.write(b);
            calls.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + body + " iceberg=" + exchange.getRequestHeaders().getFirst("Iceberg"));
            // With {500, 200}, call 1 gets 500 and call 2 gets 200. Every later call gets the last
            // value, 200, because the index is capped at the array's length.
            int status = statuses[Math.min(calls.size(), statuses.length) - 1];
            // For status 0 no headers are sent, so closing the exchange drops the connection and
            // the client gets an IOException.
            if (status > 0) exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();

        Bundle metaData = new Bundle();
        metaData.putString(TrackingInitProvider.APP_TRACKER_KEY, "UA-app");
        // The tracking provider reads its tracker ids from the package meta-data, and only the app
        // tracker is given here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        CoreModule.init(app);
        // Same order as the providers: network is set up before tracking.
        NetworkInitProvider.init(app, app.getApplicationInfo());
        TrackingInitProvider.init(app, app.getApplicationInfo());
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the server before the next test starts its own.
        server.stop(0);
    }

    @Test
    public void failedMarkedRequestIsStoredAndReplayed() throws Exception {
        // Confirms that setUp's meta-data reached the tracker map: one key was given, so one
        // tracker is on.
        assertEquals("UA-app", TrackingModule.getInstance().analyticsMaps.get(TrackingModule.APP_TRACKER));
        assertFalse(TrackingModule.getInstance().analyticsMaps.containsKey(TrackingModule.DEAMON_TRACKING));
        statuses = new int[]{500, 200};

        // Header value "3" marks the request. The 500 still reaches the caller, so the failure is
        // both reported and stored.
        Response response = NetworkModule.getClient().newCall(put("/opened", "3")).execute();
        response.close();
        assertEquals(500, response.code());

        // the scheduler runs the task service in the background: wait for its replay
        for (int i = 0; i < 100 && (calls.size() < 2 || !stored().isEmpty()); i++) Thread.sleep(100);
        assertEquals(2, calls.size());
        // The replay keeps the method, content type and body, but the Iceberg header is gone.
        assertEquals("PUT application/json {\"opened\":true} iceberg=null", calls.get(1));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void markedRequestCutOffThrowsItsIOExceptionAndIsReplayed() throws Exception {
        // The first answer drops the connection, so execute throws instead of returning a
        // response.
        statuses = new int[]{0, 200};
        try {
            NetworkModule.getClient().newCall(put("/opened", "3")).execute();
            fail();
        } catch (IOException expected) {
        }
        for (int i = 0; i < 100 && (calls.size() < 2 || !stored().isEmpty()); i++) Thread.sleep(100);
        assertEquals(2, calls.size());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void failedReplayKeepsTheRequest() throws Exception {
        statuses = new int[]{500};
        // Without the header, a 500 leaves nothing stored.
        NetworkModule.getClient().newCall(put("/unmarked", null)).execute().close();
        assertTrue(stored().isEmpty());

        IcebergDbHelper dbHelper = new IcebergDbHelper(app);
        // The row is inserted by hand, and the service is then run directly rather than by the
        // scheduler.
        dbHelper.insert(new IcebergRequest().fromRequest(put("/opened", null)));
        dbHelper.close();
        IcebergTaskService service = Robolectric.setupService(IcebergTaskService.class);
        // Every answer is 500, so the replay fails: the task asks to be rescheduled and the row
        // stays with retry 1.
        assertEquals(GcmNetworkManager.RESULT_RESCHEDULE, service.onRunTask(new TaskParams("Iceberg", new Bundle())));
        assertEquals(1, stored().size());
        assertEquals(1, stored().get(0).retry);

        statuses = new int[]{200};
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams("Iceberg", new Bundle())));
        assertTrue(stored().isEmpty());
        // Three calls: the unmarked request and two replays.
        assertEquals(3, calls.size());
    }

    /**
     * A fresh helper is opened and closed for each read, so every check sees the current rows.
     */
    private List<IcebergRequest> stored() {
        IcebergDbHelper dbHelper = new IcebergDbHelper(app);
        try {
            return dbHelper.getPendingRequests();
        } finally {
            dbHelper.close();
        }
    }

    private Request put(String path, String iceberg) {
        Request.Builder request = new Request.Builder()
                .url("http://localhost:" + server.getAddress().getPort() + path)
                .put(RequestBody.create(MediaType.parse("application/json"), "{\"opened\":true}".getBytes()));
        // A null mark builds the request with no Iceberg header at all.
        return iceberg == null ? request.build() : request.header("Iceberg", iceberg).build();
    }
}
