/*
 * Drives a single cached Flutter engine that runs the "mainSecondary" Dart entrypoint and shows
 * its pages in FlutterActivityIntegrated. Each show method first sends a navigation call over the
 * FlutterGate API, and when Dart reports success it launches the activity on the cached engine;
 * errors are dropped. The first request for the navigation API creates the engine if needed and
 * registers the colour and product-info providers on the same messenger. Those providers answer
 * Dart with theme colours taken from RuntimeColoring and preferences, and with the app name,
 * version and icon.
 */
package com.quameto.android.solitaires;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.adwhirl.util.AdWhirlUtil;
import com.quameto.android.selectivecastle.R;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.FlutterMain;

import java.io.ByteArrayOutputStream;

/**
 * Single-constant enum, so flutterHelper is the one shared instance holding the lazily built
 * navigation API.
 */
public enum FlutterHelper {
    flutterHelper;

    private final String TAG = "::" + getClass().getSimpleName() + "::";
    FlutterGate.NavigationRouteApi navigationRouteApi;

    FlutterEngine getFlutterEngine() {
        return getFlutterEngine(CardGameApplication.getAppContext());
    }

    /**
     * Lookup and insertion use the same cache key that startFlutterActivity passes to the intent
     * builder; if the two differed, the activity would find no engine. The Dart entrypoint starts
     * once, when the engine is created, so later calls reuse its running state.
     */
    FlutterEngine getFlutterEngine(Context ctx) {
        FlutterEngine engine = FlutterEngineCache.getInstance().get("com.quameto.android.selectivecastle");
        if (engine != null) {
            return engine;
        }

        FlutterEngine newEngine = new FlutterEngine(ctx);
        newEngine.getDartExecutor().executeDartEntrypoint(
                new DartExecutor.DartEntrypoint(
                        FlutterMain.findAppBundlePath(),
                        "mainSecondary"
                )
        );
        FlutterEngineCache.getInstance().put("com.quameto.android.selectivecastle", newEngine);
        return newEngine;
    }

    /**
     * Uses the application context, so calling this first creates the engine if no caller has done
     * so yet.
     */
    BinaryMessenger getBinaryMessenger(){
        return getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    FlutterGate.NavigationRouteApi getNavigationRouteApi() {
        if(navigationRouteApi==null){
            navigationRouteApi = new FlutterGate.NavigationRouteApi(getBinaryMessenger());
            // Touching the enums forces PlatformColorsProvider and ProductInfoProvider to
            // initialize. Their constructors register the colours and product-info APIs on this
            // messenger, once, together with the first navigation API.
            PlatformColorsProvider.platformColorsProvider.ordinal();
            ProductInfoProvider.productInfoProvider.ordinal();
        }
        return navigationRouteApi;
    }

    /**
     * The engine is ensured with the caller's context before the intent is built, since the
     * activity looks it up by key. A transparent background plus overridePendingTransition(0, 0)
     * makes the switch without a window animation, but the animation is suppressed only when the
     * context resolves to an Activity.
     */
    void startFlutterActivity(Context ctx) {
        getFlutterEngine(ctx);
        Intent intent = new FlutterActivity.CachedEngineIntentBuilder(
                FlutterActivityIntegrated.class,
                "com.quameto.android.selectivecastle")
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .build(ctx);
        ctx.startActivity(intent);
        Activity a = SolitaireStubActivity.getActivityForContext(ctx);
        if (a != null) {
            a.overridePendingTransition(0, 0);
        }
    }

    void showCardsetsPage(@Nullable Context ctx) {
        // The activity starts only from the success callback, so Dart has already switched to the
        // cardsets route before the activity appears; on error nothing is shown and the error is
        // ignored.
        getNavigationRouteApi().navigateToCardsetsPage(
                FlutterHelper.ResultAndError.handle(() -> {
                    Utils.logAppEvent("FlutterShowCardsetsPage");
                    startFlutterActivity(ctx); }, (e)-> {}));
    }

    void showCreditsPage(@Nullable Context ctx) {
        getNavigationRouteApi().navigateToCreditsPage(
                FlutterHelper.ResultAndError.handle(
                        () -> startFlutterActivity(ctx),
                        (e)-> {}));
    }

    void showEndGamePage(
            @Nullable Context ctx,
            @NonNull FlutterGate.EndGameParams params) {
        getNavigationRouteApi().navigateToEndGame(params,
                FlutterHelper.ResultAndError.handle(
                        () -> startFlutterActivity(ctx),
                        (e)-> {}));
    }

    void updateEndGamePage(
            @Nullable Context ctx,
            @NonNull FlutterGate.EndGameParams params) {
        // Only sends the new parameters to Dart; no activity is started and errors are ignored.
        getNavigationRouteApi().navigateToEndGameUpdate(params,
                FlutterHelper.ResultAndError.handle(
                        () -> {},
                        (e)-> {}));
    }

    enum PlatformColorsProvider implements FlutterGate.PlatformColorsApi {
        platformColorsProvider;

        /**
         * Runs on first access of the constant, which getNavigationRouteApi triggers, and
         * registers this instance as the handler Dart calls.
         */
        PlatformColorsProvider() {
            FlutterGate.PlatformColorsApi.setUp(
                    FlutterHelper.flutterHelper.getBinaryMessenger(),
                    this);
        }

        @Override
        public FlutterGate.PlatformColors getPlatformColors() {
            try {
                FlutterGate.PlatformColors obj
                        = new FlutterGate.PlatformColors();

                // The dominant colour is set only when adaptive colours are enabled (defaulting to
                // the resource flag) and a base colour has been saved; otherwise it stays unset
                // and Dart receives none. The int ARGB value is widened to long with sign
                // extension, so an opaque colour arrives as a negative number.
                if (CardGameApplication.getAppPrefs().getBoolean("extractColorsFromBackground",
                        CardGameApplication.getAppContext().getResources().getBoolean(R.bool.default_adaptive_colors))
                    && CardGameApplication.getAppPrefs().contains("adaptiveColorBase")
                ) {
                    obj.setDominantColor(
                            (long) CardGameApplication.getAppPrefs()
                                    .getInt("adaptiveColorBase", 0));
                }

                RuntimeColoring r = RuntimeColoring.runtimeColoring;
                obj.setColorPrimaryDefault((long) r.colorPrimaryDefault);
                obj.setColorPrimary((long) r.colorPrimary);
                obj.setColorPrimaryDark((long) r.colorPrimaryDark);
                obj.setColorPrimaryDarker((long) r.colorPrimaryDarker);
                obj.setColorPrimaryLight((long) r.colorPrimaryLight);
                obj.setColorAccent((long) r.colorAccent);
                obj.setColorText((long) r.colorText);
                obj.setColorTextTitle((long) r.colorTextTitle);
                obj.setDialogPanelGradientStart((long) r.dialogPanelGradientStart);
                obj.setDialogPanelGradientEnd((long) r.dialogPanelGradientEnd);
                obj.setMenuGradientStart((long) r.menuGradientStart);
                obj.setMenuGradientEnd((long) r.menuGradientEnd);
                return obj;
            } catch (Throwable t) {
                // Any failure yields an empty colours object rather than passing an error to Dart.
                AdWhirlUtil.NonFatalError.collectReport(t);
                return new FlutterGate.PlatformColors();
            }
        }
    }

    enum ProductInfoProvider implements FlutterGate.ProductInfoApi {
        productInfoProvider;

        ProductInfoProvider() {
            FlutterGate.ProductInfoApi.setUp(
                    FlutterHelper.flutterHelper.getBinaryMessenger(),
                    this);
        }

        @Override
        public FlutterGate.ProductInfo getProductInfo() {
            PackageManager pkgMgr = CardGameApplication.getAppContext().getPackageManager();
            FlutterGate.ProductInfo obj
                    = new FlutterGate.ProductInfo();
            try {
                PackageInfo pInfo = pkgMgr.getPackageInfo(CardGameApplication.getAppContext().getPackageName(), 0);
                obj.setApplicationName(pInfo.applicationInfo.loadLabel(pkgMgr).toString());
                obj.setApplicationVersion(pInfo.versionName);

                Drawable icon = pInfo.applicationInfo.loadIcon(pkgMgr);

                // Draws the launcher icon into a square bitmap sized by its intrinsic width, then
                // encodes it as PNG at quality 100.
                int size = icon.getIntrinsicWidth();
                Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                icon.setBounds(0, 0, size, size);
                icon.draw(canvas);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                obj.setPngIcon(bos.toByteArray());
                // Converts pixels to density-independent units using the system display density;
                // for example, a 192-pixel icon at density 4.0 gives 48.0.
                obj.setPngIconSize((double) (size / Resources.getSystem().getDisplayMetrics().density));

            } catch (Throwable t) {
                // On failure the object is still returned with whatever fields were set before the
                // throw, for example the name and version but no icon.
                AdWhirlUtil.NonFatalError.collectReport(t);
            }

            return obj;
        }
    }

    public static class ResultAndError {
        /**
         * Adapts two lambdas to the FlutterGate result callback: success runs onSuccess, and error
         * passes the Throwable to onError.
         */
        public static FlutterGate.VoidResult handle(Runnable onSuccess, Consumer<Throwable>onError) {
            return new FlutterGate.VoidResult() {
                @Override
                public void success() {
                    onSuccess.run();
                }

                @Override
                public void error(@NonNull Throwable error) {
                    onError.accept(error);
                }
            };
        }
    }

}
