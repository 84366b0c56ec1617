/*
 * Robolectric tests of the Java side of the Flutter bridge, driven through the shared
 * FlutterHelper's messenger. dartCall and dartAnswers play the Dart end: dartCall sends an encoded
 * message on a channel and decodes the reply, and dartAnswers registers a handler on a navigation
 * channel that records each message and replies with a chosen list. The tests cover starting the
 * Flutter screen, not starting it when Dart replies with an error, the colour and product data
 * Dart reads, and the lifecycle of FlutterActivityIntegrated.
 */
package com.quameto.android.solitaires;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.quameto.android.selectivecastle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

@RunWith(RobolectricTestRunner.class)
public class FlutterTest {
    /**
     * Written out by hand, so a change to FlutterGate's prefix makes these tests fail.
     */
    private static final String CHANNELS = "selectivecastle.FlutterGate.";

    /**
     * A single static helper, so its messenger and any handlers a test sets outlive that test.
     */
    private final FlutterHelper helper = FlutterHelper.flutterHelper;

    private Activity startApp() {
        // setup runs create, start and resume, so the app and the high-score screen exist before
        // the helper is used.
        return Robolectric.buildActivity(SolitaireStubActivity.class).setup().get();
    }

    /**
     * Sends a message as the Dart side would and returns the decoded reply.
     */
    private Object dartCall(String channel, Object message) {
        // The reply callback fills this array, and it is read as soon as send returns, so this
        // relies on the reply arriving during send.
        Object[] reply = new Object[1];
        helper.getBinaryMessenger().send(CHANNELS + channel, StandardMessageCodec.INSTANCE.encodeMessage(message),
                bytes -> reply[0] = StandardMessageCodec.INSTANCE.decodeMessage(bytes));
        return reply[0];
    }

    /**
     * Stands in for the Dart side on a navigation channel: keeps the message and replies with reply.
     */
    private List<Object> dartAnswers(String method, List<Object> reply) {
        List<Object> received = new ArrayList<>();
        helper.getBinaryMessenger().setMessageHandler(CHANNELS + "NavigationRouteApi." + method, (message, binaryReply) -> {
            received.add(StandardMessageCodec.INSTANCE.decodeMessage(message));
            // The chosen reply goes back as given: an empty list is success to FlutterGate and a
            // three-element list is an error.
            binaryReply.reply(StandardMessageCodec.INSTANCE.encodeMessage(reply));
        });
        return received;
    }

    @Test
    public void pagesStartTheFlutterScreenWhenDartSucceeds() {
        Activity activity = startApp();
        helper.showCardsetsPage(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started screen is FlutterActivityIntegrated on the engine cached under the package
        // name, with a transparent background and no enter animation.
        assertEquals(FlutterActivityIntegrated.class.getName(), started.getComponent().getClassName());
        assertEquals("com.quameto.android.selectivecastle", started.getStringExtra("cached_engine_id"));
        assertEquals("transparent", started.getStringExtra("background_mode"));
        assertEquals(0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        // The first AppEvent log names the page that was shown.
        assertEquals("FlutterShowCardsetsPage", ShadowLog.getLogsForTag("AppEvent").get(0).msg);

        helper.showCreditsPage(activity);
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
        helper.showEndGamePage(activity, new FlutterGate.EndGameParams());
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
    }

    @Test
    public void endGameUpdateAndErrorRepliesStartNothing() {
        Activity activity = startApp();
        // Collects every message Dart would get on the update channel; the empty reply counts as
        // success.
        List<Object> update = dartAnswers("navigateToEndGameUpdate", new ArrayList<>());
        helper.updateEndGamePage(activity, new FlutterGate.EndGameParams());
        // One message arrived, and it is the one-element argument list around EndGameParams' empty
        // field list.
        assertEquals(Arrays.asList(Arrays.asList(new ArrayList<>())), update);

        // A three-element reply is an error, so no screen starts and no AppEvent is logged.
        dartAnswers("navigateToCardsetsPage", Arrays.asList("error", "failed", null));
        helper.showCardsetsPage(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("AppEvent").isEmpty());
        // Removing both handlers keeps them from answering in later tests that share the helper.
        helper.getBinaryMessenger().setMessageHandler(CHANNELS + "NavigationRouteApi.navigateToCardsetsPage", null);
        helper.getBinaryMessenger().setMessageHandler(CHANNELS + "NavigationRouteApi.navigateToEndGameUpdate", null);
    }

    @Test
    public void dartGetsPlatformColors() {
        startApp();
        helper.getNavigationRouteApi();
        // The reply is [colors], so get(0) is the colour list in PlatformColors.toList order.
        List<?> colors = (List<?>) ((List<?>) dartCall("PlatformColorsApi.getPlatformColors", null)).get(0);
        // Index 0, the dominant colour, is null while no adaptive base is stored.
        assertNull(colors.get(0));
        // Colours arrive as Long, so the int from the resource is widened before comparing.
        assertEquals((long) ContextCompat.getColor(CardGameApplication.getAppContext(), R.color.colorPrimary), colors.get(2));
        assertEquals((long) ContextCompat.getColor(CardGameApplication.getAppContext(), R.color.menuGradientEnd), colors.get(12));

        // A stored adaptive base shows up as the dominant colour on the next call.
        CardGameApplication.getAppPrefsEditor().putInt("adaptiveColorBase", Color.RED).apply();
        colors = (List<?>) ((List<?>) dartCall("PlatformColorsApi.getPlatformColors", null)).get(0);
        assertEquals((long) Color.RED, colors.get(0));

        // With extraction from the background switched off, the dominant colour is null again
        // although the base is still stored.
        CardGameApplication.getAppPrefsEditor().putBoolean("extractColorsFromBackground", false).apply();
        colors = (List<?>) ((List<?>) dartCall("PlatformColorsApi.getPlatformColors", null)).get(0);
        assertNull(colors.get(0));
    }

    @Test
    public void dartGetsProductInfo() {
        startApp();
        helper.getNavigationRouteApi();
        // In ProductInfo.toList order: name, version, icon bytes, icon size.
        List<?> info = (List<?>) ((List<?>) dartCall("ProductInfoApi.getProductInfo", null)).get(0);
        assertEquals("Selective Castle", info.get(0));
        assertEquals("1.0", info.get(1));
        byte[] png = (byte[]) info.get(2);
        // Only the first four bytes are compared, those of the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertEquals(48.0, (Double) info.get(3), 0.01);
    }

    @Test
    public void flutterScreenRunsItsLifecycle() {
        Activity app = startApp();
        // Builds an intent for the screen on the engine cached under the package name.
        Intent intent = new FlutterActivity.CachedEngineIntentBuilder(FlutterActivityIntegrated.class, "com.quameto.android.selectivecastle").build(app);
        int[] runs = new int[1];
        // Counts the runs of the runnable the screen is given for resume.
        FlutterActivityIntegrated.setRunOnResume(() -> runs[0]++);
        ActivityController<FlutterActivityIntegrated> controller = Robolectric.buildActivity(FlutterActivityIntegrated.class, intent).setup();
        // Runs work posted to the main looper during setup before anything is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
        assertEquals(Color.TRANSPARENT, controller.get().getWindow().getStatusBarColor());
        // After setup's resume and this second one, the runnable has run exactly once.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, runs[0]);

        // With the game summary flagged as shown, stopping the screen finishes it and clears the
        // flag.
        FlutterActivityIntegrated.isGameSummaryShown = true;
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
        assertFalse(FlutterActivityIntegrated.isGameSummaryShown);
    }

    @Test
    public void lifecycleErrorIsReportedAndFinishes() {
        // No engine is cached under this id, so creating the screen fails.
        Intent intent = new FlutterActivity.CachedEngineIntentBuilder(FlutterActivityIntegrated.class, "no such engine").build(startApp());
        FlutterActivityIntegrated activity = Robolectric.buildActivity(FlutterActivityIntegrated.class, intent).create().get();
        // The failure finishes the screen and is logged as a non-fatal error instead of being
        // thrown.
        assertTrue(activity.isFinishing());
        assertEquals("Activity lifecycle block failed", ShadowLog.getLogsForTag("NonFatalError").get(0).msg);
    }
}
