/*
 * Puts the stand-ins in place as a device would have them, for the start and the tests: the
 * game-service app installed with its binder answering the bind intent, the game server behind
 * MiLink and the platform server listening on loopback, with the app's settings pointed at them.
 */
package com.dallalia.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.mi.milink.sdk.client.MiLinkClient;
import com.xiaomi.gamecenter.sdk.service.GameServiceStandIn;

import org.robolectric.Robolectric;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import standin.GameServer;
import standin.PlatformServer;

public final class StandIns {

    public static final String SERVICE_PACKAGE = "com.xiaomi.gamecenter.sdk.service";

    private StandIns() {
    }

    /** Installs the game-service package and registers the stand-in's binder for the bind intent. */
    public static IBinder installGameService(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE_PACKAGE;
        info.versionName = "6.1.2";
        info.setLongVersionCode(6010200);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SERVICE_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent intent = new Intent(SERVICE_PACKAGE).setPackage(SERVICE_PACKAGE);
        IBinder binder = Robolectric.setupService(GameServiceStandIn.class).onBind(intent);
        registerGameService(app, binder);
        return binder;
    }

    /** Answers the bind intent with the given binder (tests hand in services with other answers). */
    public static void registerGameService(Application app, IBinder binder) {
        Intent intent = new Intent(SERVICE_PACKAGE).setPackage(SERVICE_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(SERVICE_PACKAGE, GameServiceStandIn.class.getName()), binder);
    }

    /** Starts the game server on loopback and points the MiLink client at it. */
    public static void startGameServer() throws Exception {
        MiLinkClient.server = GameServer.start();
    }

    /** Starts the platform server on loopback and points the app's platform addresses at it. */
    public static PlatformServer startPlatform() throws Exception {
        PlatformServer server = new PlatformServer();
        server.start();
        ChannelManager.getInstance().setConfig("platform_url", server.url());
        ChannelManager.getInstance().setConfig("pre_request_url", server.url() + "/api/preRequest");
        return server;
    }
}
