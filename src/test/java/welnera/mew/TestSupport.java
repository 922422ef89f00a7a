package welnera.mew;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import welnera.mew.model.Account;
import welnera.mew.request.LoginRequestManager;
import welnera.mew.request.callback.OnAccountResultCallBack;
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
