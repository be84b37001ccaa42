/*
 * Tests the network module end to end under Robolectric. A loopback HttpServer records the request
 * headers of each call it gets and answers with a fixed text body, under a status the test can
 * change. One test checks that the module's headers reach both the OkHttp client's calls and
 * Picasso's image loads. The other runs push registration against BackendServer first, then
 * against the recording server to reach the error callbacks. JUnit builds a fresh instance for
 * each test, so received starts empty and fills in arrival order.
 */
package com.taldavia.network;

import android.app.Application;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.taldavia.core.CoreModule;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.stubs.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The network module as the providers start it: its headers on every call and on Picasso's image
 * calls, and the push registration against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application app;
    private HttpServer server;
    /**
     * The server handler reads this on the server's own thread, so volatile makes the test's later
     * switch to 500 and back to 200 visible to the next exchange.
     */
    private volatile int status = 200;
    /**
     * The handler adds from the server thread while the test thread reads, so the list must allow
     * both at once.
     */
    private final List<Headers> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CoreModule.init(app);
        // Port 0 lets the system choose a free port; url() and the port redirect read the chosen
        // port back from getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestHeaders());
            // The body is neither JSON nor an image, which makes the Picasso load throw and the
            // second error-path registration fail.
            byte[] answer = "plain".getBytes();
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void headersReachRequestsAndPictures() throws Exception {
        // The ad id is stored before init and the calls, and both the OkHttp call and the Picasso
        // call are expected to carry gaid-1.
        new GeneralPreferences(app).setGoogleAdId("gaid-1");
        // Picasso keeps its first singleton for the whole class loader: start from none, as an app does
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so null is passed as the instance; the next Picasso.with builds a
        // new singleton after the module has started.
        singleton.set(null, null);
        NetworkInitProvider.init(app, app.getApplicationInfo());
        // An entry added to the public headers map after init is still expected on the next call.
        NetworkModule.getInstance().headers.put("X-Extra", "1");

        NetworkModule.getClient().newCall(new Request.Builder().url(url("/feed")).build()).execute().close();
        Headers call = received.get(0);
        assertEquals("ca", call.getFirst("Taldavia-Country"));
        assertEquals("gaid-1", call.getFirst("Taldavia-GoogleAdID"));
        assertEquals(app.getPackageName(), call.getFirst("Taldavia-Referral"));
        assertNotNull(call.getFirst("Taldavia-AppVersion"));
        assertEquals("1", call.getFirst("X-Extra"));

        // Picasso refuses to load synchronously on the main thread
        Executors.newSingleThreadExecutor().submit(() -> {
            try {
                Picasso.with(app).load(url("/images/a.png")).get();
            } catch (Exception notAPicture) {
                // the answer is no picture: only the call counts here
            }
        }).get(10, TimeUnit.SECONDS);
        // The executor's get above waits up to 10 seconds for the load, so the picture call is
        // already recorded as the second request.
        Headers picture = received.get(1);
        assertEquals("close", picture.getFirst("Connection"));
        assertEquals("gaid-1", picture.getFirst("Taldavia-GoogleAdID"));
    }

    @Test
    public void pushRegistrationAnswersOkKoOrError() throws Exception {
        BackendServer backend = new BackendServer(0, data.getRoot());
        backend.start();
        NetworkInitProvider.init(app, app.getApplicationInfo());
        // A one-element array lets the anonymous interceptor read a port that the test changes
        // later, which a plain local int could not do.
        final int[] port = {backend.getPort()};
        // push_registration_url names the stand-in's usual port: send its calls to this test's servers
        NetworkModule.getInstance().addOkHttpClientInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                Request request = chain.request();
                // Only the port is rewritten; scheme, host, path and headers of the request stay
                // as the module built them.
                return chain.proceed(request.newBuilder().url(request.url().newBuilder().port(port[0]).build()).build());
            }
        });
        try {
            assertEquals("OK", register("reg-1").getString("status"));
            // An empty registration id is answered KO, and nothing is stored for it, so the store
            // holds exactly one device.
            assertEquals("KO", register("").getString("status"));
            assertEquals(1, backend.getStored("push_registrations").size());
            JsonObject device = backend.getStored("push_registrations").get(0).getAsJsonObject();
            assertEquals("reg-1", device.get("registration_id").getAsString());
            assertEquals(app.getPackageName(), device.get("app_id").getAsString());
        } finally {
            backend.stop();
        }

        // The same interceptor now routes registration to the recording server, whose status
        // drives the two error cases.
        port[0] = server.getAddress().getPort();
        status = 500;
        assertNull(register("reg-2"));
        status = 200; // an answer that is no JSON
        assertNull(register("reg-2"));
        // Only the two error-path registrations reached the recording server in this test.
        assertEquals(2, received.size());
    }

    /** The answer of launchGcmRegistration, or null when it called onError. */
    private JSONObject register(String registrationId) throws InterruptedException {
        // The slot stays null when onError fires, which is how register reports an error.
        final JSONObject[] answer = {null};
        final CountDownLatch done = new CountDownLatch(1);
        NetworkManager.launchGcmRegistration(app, registrationId, new NetworkManager.NetworkCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                answer[0] = json;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        // The assertion fails if neither callback fires within 10 seconds, instead of blocking the
        // test forever.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answer[0];
    }

    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }
}
