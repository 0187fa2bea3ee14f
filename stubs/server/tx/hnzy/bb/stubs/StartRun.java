/*
 * The program's start here: the game server stand-in on this machine, then Robolectric as the
 * Android host. Robolectric creates the Application named in the manifest; this launches the
 * launcher activity and runs the main looper until the flow settles, printing what opens, each
 * request the server gets and each script sent to the game. Run it with
 * mvn -B -ntp test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
package tx.hnzy.bb.stubs;

import android.content.Context;

import com.android.game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tx.hnzy.bb.R;
import tx.hnzy.bb.window.NetErrorWindow;

@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void start() throws Exception {
        Host.verbose = true;
        Context app = RuntimeEnvironment.getApplication();
        String url = app.getString(R.string.server_url);
        GameServer server = new GameServer(url).start();
        Host.server = server;

        System.out.println("== first start: a new player, server at " + url);
        Host.launch();
        Host.runUntil(() -> Host.top() instanceof MainActivity, 20000);
        Host.run(1500);
        server.stop();
        Host.top().finish();
        Host.run(100);

        System.out.println("== second start: the same player, server stopped");
        Host.launch();
        Host.runUntil(() -> NetErrorWindow.getInstance() != null && NetErrorWindow.getInstance().get() != null
                && NetErrorWindow.getInstance().get().isShowing(), 20000);
        Host.run(500);

        System.out.println("== server started again, the player taps Retry");
        server.start();
        NetErrorWindow.getInstance().get().retryButton.performClick();
        Host.runUntil(() -> Host.top() instanceof MainActivity, 20000);
        Host.run(1500);
        server.stop();
        System.out.println("== done");
    }
}
