/*
 * Runs FRMS against a local HttpServer bound to a free loopback port for each test. The server
 * records every posted body and header set, can hold its reply until a latch opens, and then
 * passes the exchange to FingerprintServer. Blocking get calls run on a worker thread while the
 * test thread idles the main looper, which the answers need in order to arrive. The assertions
 * cover posting once and then caching, the JSON packet fields, the transcoder hook, the
 * fail-policy block and its lifting, and timeouts. Each test expects the fingerprint to be the MD5
 * of the posted features.
 */
package cn.com.dorrario.dfp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.dorrario.dfp.android.client.storage.DfpStorage;
import cn.com.dorrario.dfp.android.obj.ex.InternalException;
import cn.com.dorrario.dfp.android.obj.ex.InvalidStateException;
import cn.com.dorrario.dfp.android.obj.ex.TimeoutException;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.AbstractMap.SimpleEntry;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.FingerprintServer;

/** FRMS against the fingerprint server stand-in, which each test starts on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Copy-on-write lists, because server handler threads add to them while the test thread reads.
     */
    final List<String> bodies = new CopyOnWriteArrayList<>();
    final List<Headers> headers = new CopyOnWriteArrayList<>();
    /**
     * One-shot latch: once it is counted down, any later held request answers at once.
     */
    final CountDownLatch answer = new CountDownLatch(1);
    volatile boolean holdAnswer;
    HttpServer server;
    String url;
    Application app;
    final FRMS frms = FRMS.getInstance();

    @Before
    public void startServerAndSdk() throws Exception {
        // Port 0 lets the OS pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            bodies.add(new String(body, StandardCharsets.UTF_8));
            headers.add(exchange.getRequestHeaders());
            // Blocking here delays the reply, so a short client timeout expires first.
            if (holdAnswer) {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // The body was already read out, so the same bytes are put back as the input stream.
            // Passing null leaves the output stream unchanged.
            exchange.setStreams(new ByteArrayInputStream(body), null);
            new FingerprintServer().handle(exchange);
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dfp";
        app = RuntimeEnvironment.getApplication();
        frms.startup(app);
        // FRMS is a singleton shared across tests, so each test clears any transcoder and resets
        // the URL and fail policy (one retry, 60000 ms). The reset also lifts a block that a prior
        // test left.
        frms.setTranscoder(null);
        frms.reset(url, 1, 60000L);
    }

    @After
    public void stopServer() {
        // Released before stopping, so a handler still waiting on the latch can finish.
        answer.countDown();
        server.stop(0);
    }

    /** Runs a call on a worker thread while this, the main thread, runs the main looper. */
    static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        idleUntil(task::isDone);
        try {
            return task.get();
        } catch (ExecutionException e) {
            // Rethrows the call's own exception, so assertThrows sees InternalException or
            // TimeoutException rather than ExecutionException.
            throw (Exception) e.getCause();
        }
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of idling plus a 5 ms sleep, roughly 15 seconds, before failing with
        // "timed out".
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest positive, and %032x restores leading zeros, giving 32 hex
        // digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    String sentFeatures(int request) throws Exception {
        return new JSONObject(bodies.get(request)).getString("features");
    }

    @Test
    public void getWithTimeoutPostsOnceThenAnswersFromTheCache() throws Exception {
        String fingerprint = onWorker(() -> frms.get(5000));
        assertEquals(1, bodies.size());
        JSONObject sent = new JSONObject(bodies.get(0));
        assertEquals("android", sent.getString("clientType"));
        assertTrue(sent.getString("features").contains("platform=Android"));
        // 43 characters, the same length CryptoTest expects from Crypto.encodeHash.
        assertEquals(43, sent.getString("hash").length());
        assertEquals(md5(sent.getString("features")), fingerprint);

        // The second call is served from the cache, so still only one body has been posted.
        assertEquals(fingerprint, onWorker(() -> frms.get(5000)));
        assertEquals(1, bodies.size());
    }

    @Test
    public void getSendsWithoutWaitingThenAnswersOnceTheAnswerHasCome() throws Exception {
        // Without a timeout, get returns null at once but still sends. The answer lands in storage
        // once the main looper runs.
        assertNull(frms.get());
        idleUntil(() -> DfpStorage.getInstance().getFingerprint(app) != null);
        assertEquals(md5(sentFeatures(0)), frms.get());
        assertEquals(1, bodies.size());
    }

    @Test
    public void negativeTimeoutAsksOnTheCallersThreadAndForceAsksAgain() throws Exception {
        // A negative timeout still yields the fingerprint on the first call. Passing true as the
        // second argument posts again despite the fresh cache, which gives a second body.
        String first = onWorker(() -> frms.get(-1, false));
        assertEquals(md5(sentFeatures(0)), first);
        String again = onWorker(() -> frms.get(5000, true));
        assertEquals(2, bodies.size());
        assertEquals(md5(sentFeatures(1)), again);
    }

    @Test
    public void transcoderGivesTheHeadersAndBodyThatArePosted() throws Exception {
        // An array, so the lambda can hand back the body it built.
        String[] transcoded = new String[1];
        frms.setTranscoder(body -> {
            try {
                transcoded[0] = new JSONObject(body).put("app", "demo").toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return new SimpleEntry<>(Collections.singletonMap("X-App", "demo"), transcoded[0]);
        });
        String fingerprint = onWorker(() -> frms.get(5000));
        // The posted body and header are exactly what the transcoder returned. The added field
        // leaves the features intact, and the fingerprint is still their MD5.
        assertEquals(transcoded[0], bodies.get(0));
        assertEquals("demo", headers.get(0).getFirst("X-App"));
        assertEquals(md5(sentFeatures(0)), fingerprint);
    }

    static String closedPortUrl() throws Exception {
        // Binding port 0 and closing the socket on leaving the try yields a port that is very
        // likely closed, so connecting fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/dfp";
        }
    }

    /** Fails a call against a closed local port, then waits until the retries have blocked the SDK. */
    void failUntilBlocked(int retry, long timeoutMs) throws Exception {
        frms.reset(closedPortUrl(), retry, timeoutMs);
        // The failed post surfaces as InternalException. The block time is stored afterwards, so
        // the test waits for it before checking that get() is refused with InvalidStateException.
        assertThrows(InternalException.class, () -> onWorker(() -> frms.get(5000)));
        idleUntil(() -> DfpStorage.getInstance().getTime(app) != null);
        assertThrows(InvalidStateException.class, frms::get);
    }

    @Test
    public void failPolicyRetriesThenBlocksForItsWait() throws Exception {
        // Retry 2 with 2000 ms gives a 2-second block; sleeping 2100 ms passes it. Pointing back
        // at the working URL then produces the first body this server saw.
        failUntilBlocked(2, 2000L);
        Thread.sleep(2100);
        frms.setURL(url);
        String fingerprint = onWorker(() -> frms.get(5000));
        assertEquals(md5(sentFeatures(0)), fingerprint);
    }

    @Test
    public void resetLiftsTheBlockAtOnce() throws Exception {
        failUntilBlocked(1, 60000L);
        // A reset with a working URL lifts the 60-second block at once.
        frms.reset(url, 1, 60000L);
        String fingerprint = onWorker(() -> frms.get(5000));
        assertEquals(md5(sentFeatures(0)), fingerprint);
    }

    @Test
    public void aLateAnswerTimesOutAndLongWaitsAreRefusedOnTheMainThread() throws Exception {
        holdAnswer = true;
        // A 500 ms timeout ends before the held reply, so get throws TimeoutException. Once
        // released, the late reply is still stored.
        assertThrows(TimeoutException.class, () -> onWorker(() -> frms.get(500)));
        answer.countDown();
        idleUntil(() -> DfpStorage.getInstance().getFingerprint(app) != null);

        // Called on the test's main thread, a 10000 ms wait is refused with InternalException even
        // though a fingerprint is now stored.
        assertThrows(InternalException.class, () -> frms.get(10000));
    }
}
