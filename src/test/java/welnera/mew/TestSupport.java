package welnera.mew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.volley.RequestQueue;

import io.socket.client.IO;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import welnera.mew.activity.CommunicationActivity;
import welnera.mew.activity.SplashActivity;
import welnera.mew.model.Account;
import welnera.mew.model.Config;
import welnera.mew.model.Friend;
import welnera.mew.request.AppRequestManager;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.LoginRequestManager;
import welnera.mew.request.MessageRequestManager;
import welnera.mew.request.callback.ConfigResponseListener;
import welnera.mew.request.callback.OnAccountResultCallBack;
import welnera.mew.request.callback.OnFriendListCallBack;
import welnera.mew.request.callback.StatusCallBackListener;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.OneSignalUtils;
import welnera.mew.utils.PermissionsUtils;
import welnera.mew.utils.Utils;

/** Small shared test helpers: the backend stand-in, and running the main looper until something happened. */
public final class TestSupport {

    public static final int PORT = java.net.URI.create(welnera.mew.utils.ApiConstant.SOCKET_SERVER).getPort();
    private static Process server;

    private TestSupport() {
    }

    /** Starts stubs/server once for the whole run, unless one is already listening. */
    public static synchronized void startBackend() throws Exception {
        if (listening()) {
            return;
        }
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js");
        builder.environment().put("PORT", String.valueOf(PORT));
        server = builder.redirectErrorStream(true)
                .redirectOutput(new File("target/backend.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 15000;
        while (!listening()) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("backend stand-in did not start, see target/backend.log");
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until {@code done} holds; fails after {@code millis}. */
    public static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + millis + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** As idleUntil, but the main looper's clock moves at about real pace, so frames and delayed posts run too. */
    public static void advanceUntil(BooleanSupplier done, long millis) throws InterruptedException {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        }, millis);
    }

    /** Launches the splash with the extra "type"; with {@code grant}, the user allows every permission it asks for. */
    public static SplashActivity launchSplash(String type, boolean grant) {
        splashLifecycle = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("type", type)).setup();
        SplashActivity splash = splashLifecycle.get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
            if (grant) {
                shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
            }
            splash.onRequestPermissionsResult(PermissionsUtils.MEW_PERMISSION_REQUEST_CODE, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        return splash;
    }

    /** The bodies of the pushes the app hands to the push service from now on. */
    public static List<JSONObject> pushes() {
        List<JSONObject> sent = new CopyOnWriteArrayList<>();
        Application.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event != RequestQueue.RequestEvent.REQUEST_QUEUED || !request.getUrl().equals(OneSignalUtils.CREATE_NOTIFICATION_URL)) return;
            try {
                sent.add(new JSONObject(new String(request.getBody(), "UTF-8")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return sent;
    }

    /** Turns true once the app's request whose URL holds {@code path} has been answered and its answer handled. */
    public static AtomicBoolean answered(String path) {
        AtomicBoolean answered = new AtomicBoolean();
        Application.getInstance().getRequestQueue().addRequestFinishedListener(request -> answered.compareAndSet(false, request.getUrl().contains(path)));
        return answered;
    }

    /** Once a screen on the app's shared socket is gone, only the main screen's own chat listeners remain. */
    public static void assertOnlyMainScreenListens() {
        for (String event : new String[]{"message", "left", "typing", "stop typing"})
            assertEquals(event, 1, Application.getInstance().getSocketCommunication().listeners(event).size());
    }

    /** The last launched splash's lifecycle, for a user who switches away and back. */
    public static ActivityController<SplashActivity> splashLifecycle;

    /** Waits until the splash shows its login buttons. */
    public static SplashActivity loginButtons(SplashActivity splash) throws Exception {
        View button = splash.findViewById(R.id.btnLoginDevice);
        idleUntil(() -> button.getVisibility() == View.VISIBLE, 20000);
        return splash;
    }

    /** A user's tap; ButterKnife takes the next one only after its re-enable post has run. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Logs a fresh device user in as SplashActivity does (config, account, friends, offline messages), starts the
     * main screen as the splash starts it, with the extra "type", and waits until the backend has it online.
     */
    public static ActivityController<CommunicationActivity> signIn(String type) throws Exception {
        startBackend();
        AtomicReference<Object> step = new AtomicReference<>();
        AppRequestManager.getInstance().getAppConfigManager(new ConfigResponseListener() {
            public void onSuccess(Config config) {
                step.set(config);
            }

            public void onFail(String message) {
                step.set(message);
            }
        });
        idleUntil(() -> step.get() != null, 30000);
        if (!(step.get() instanceof Config)) throw new AssertionError("config: " + step.get());
        step.set(null);
        Account account = loginNewDeviceUser();
        FriendRequestManager.getManager().getFriendList(new OnFriendListCallBack() {
            public void onSuccess(List<Friend> friends) {
                FriendRequestManager.getManager().setAllFriends(new ArrayList<>(friends));
                OneSignalUtils.replaceUserTag();
                MessageRequestManager.getInstance().checkMessageOffline(new StatusCallBackListener() {
                    public void onSuccess() {
                        step.set(account);
                    }

                    public void onFail() {
                        step.set(account);
                    }
                });
            }

            public void onFail(String message) {
                step.set(message);
            }
        });
        idleUntil(() -> step.get() != null, 30000);
        if (!(step.get() instanceof Account)) throw new AssertionError("login: " + step.get());
        // What manifest merging would register for the app: Picasso's provider (Picasso.get() needs it).
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The matching page animates forever: frames come only as the clock moves (advanceUntil).
        ShadowChoreographer.setPaused(true);
        ActivityController<CommunicationActivity> controller = Robolectric.buildActivity(CommunicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunicationActivity.class).putExtra("type", type)).setup();
        // The backend answers "online friend" only once the app's socket has authenticated.
        io.socket.client.Socket socket = Application.getInstance().getSocketCommunication();
        CountDownLatch online = new CountDownLatch(1);
        socket.once("online friend", args -> online.countDown());
        for (int i = 0; i < 300 && online.getCount() > 0; i++) {
            socket.emit("online friend");
            online.await(100, TimeUnit.MILLISECONDS);
        }
        if (online.getCount() > 0) throw new AssertionError("the app's socket did not authenticate");
        return controller;
    }

    /** Another user as the backend knows him: a fresh device account, online once connect() returns. */
    public static final class Partner {
        public final String id;
        public final String token;
        public final io.socket.client.Socket socket;

        public Partner() throws Exception {
            startBackend();
            String device = UUID.randomUUID().toString();
            JSONObject account = post("user/create/device", null, "device_id=" + device + "&token=" + Utils.getMD5MewMewCode(device));
            id = account.getJSONObject("data").getString("user_id");
            token = account.getString("user_token");
            IO.Options options = new IO.Options();
            options.forceNew = true;
            socket = IO.socket(ApiConstant.SOCKET_SERVER, options);
        }

        /** Connects and authenticates with {token}, as the app does. */
        public Partner connect() throws Exception {
            CountDownLatch authenticated = new CountDownLatch(1);
            socket.once("authenticated", args -> authenticated.countDown());
            socket.on(io.socket.client.Socket.EVENT_CONNECT, args -> socket.emit("authenticate", "{\"token\":\"" + token + "\"}"));
            socket.connect();
            if (!authenticated.await(10, TimeUnit.SECONDS)) throw new AssertionError("partner not authenticated");
            return this;
        }
    }

    /** Rewrites the backend stand-in's config.json, which it reads on each request; returns the old text. */
    public static String editConfig(UnaryOperator<String> edit) throws Exception {
        Path file = Paths.get("stubs/server/config.json");
        String old = new String(Files.readAllBytes(file), "UTF-8");
        Files.write(file, edit.apply(old).getBytes("UTF-8"));
        return old;
    }

    /** A form POST to the backend, with the bearer token when given; the JSON answer. */
    public static JSONObject post(String path, String token, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConstant.SERVER_URL + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** Creates a fresh device account as SplashActivity does (user_token saved) and makes it the current user. */
    public static Account loginNewDeviceUser() throws Exception {
        startBackend();
        String device = UUID.randomUUID().toString();
        HashMap<String, String> params = LoginRequestManager.createDeviceParameter();
        params.put("device_id", device);
        params.put("token", Utils.getMD5MewMewCode(device));
        Account[] user = new Account[1];
        LoginRequestManager.getInstance().createUserGoogleDevice(params, "device", new OnAccountResultCallBack() {
            @Override
            public void onSuccess(Account account) {
                user[0] = account;
            }

            @Override
            public void onFail(String error) {
                throw new AssertionError(error);
            }
        });
        idleUntil(() -> user[0] != null, 10000);
        Application.getInstance().setCurrentAccount(user[0]);
        return user[0];
    }
}
