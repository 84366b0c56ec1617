/*
 * Carries calls between Java and the Dart side over Flutter BasicMessageChannels with the standard
 * codec, each channel named by one shared prefix plus the API and method name. NavigationRouteApi
 * sends a call to Dart, wrapping any argument in a one-element list, and maps Dart's reply onto a
 * VoidResult. PlatformColorsApi and ProductInfoApi go the other way: setUp registers a handler
 * that calls the implementation and replies with its data class flattened by toList. The field
 * order in each toList is the wire format the Dart side reads by position.
 */
package com.quameto.android.solitaires;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * Messages between Java and the Dart side, in the style of a generated message API. Each call
 * has a channel of its own. A data class travels as the list of its fields. A reply is a list:
 * empty or holding the result on success, [code, message, details] on error.
 */
public class FlutterGate {
    /**
     * Every channel name starts with this, and the Dart side must register the same full names, so
     * a change here breaks both directions.
     */
    private static final String CHANNEL_PREFIX = "selectivecastle.FlutterGate.";

    /**
     * Completion callback for calls without a return value; for each reply that arrives, send
     * calls one of its two methods.
     */
    public interface VoidResult {
        void success();

        void error(@NonNull Throwable error);
    }

    /**
     * Has no fields, so it travels as an empty list; wrapped by send, Dart receives [[]].
     */
    public static final class EndGameParams {
        ArrayList<Object> toList() {
            return new ArrayList<>();
        }
    }

    public static final class PlatformColors {
        private Long dominantColor, colorPrimaryDefault, colorPrimary, colorPrimaryDark, colorPrimaryDarker,
                colorPrimaryLight, colorAccent, colorText, colorTextTitle, dialogPanelGradientStart,
                dialogPanelGradientEnd, menuGradientStart, menuGradientEnd;

        public void setDominantColor(Long setterArg) {
            this.dominantColor = setterArg;
        }

        public void setColorPrimaryDefault(@NonNull Long setterArg) {
            this.colorPrimaryDefault = setterArg;
        }

        public void setColorPrimary(@NonNull Long setterArg) {
            this.colorPrimary = setterArg;
        }

        public void setColorPrimaryDark(@NonNull Long setterArg) {
            this.colorPrimaryDark = setterArg;
        }

        public void setColorPrimaryDarker(@NonNull Long setterArg) {
            this.colorPrimaryDarker = setterArg;
        }

        public void setColorPrimaryLight(@NonNull Long setterArg) {
            this.colorPrimaryLight = setterArg;
        }

        public void setColorAccent(@NonNull Long setterArg) {
            this.colorAccent = setterArg;
        }

        public void setColorText(@NonNull Long setterArg) {
            this.colorText = setterArg;
        }

        public void setColorTextTitle(@NonNull Long setterArg) {
            this.colorTextTitle = setterArg;
        }

        public void setDialogPanelGradientStart(@NonNull Long setterArg) {
            this.dialogPanelGradientStart = setterArg;
        }

        public void setDialogPanelGradientEnd(@NonNull Long setterArg) {
            this.dialogPanelGradientEnd = setterArg;
        }

        public void setMenuGradientStart(@NonNull Long setterArg) {
            this.menuGradientStart = setterArg;
        }

        public void setMenuGradientEnd(@NonNull Long setterArg) {
            this.menuGradientEnd = setterArg;
        }

        /**
         * The index of each field here is its index on the Dart side: dominantColor is 0,
         * colorPrimary 2 and menuGradientEnd 12. Fields never set go as null.
         */
        ArrayList<Object> toList() {
            return new ArrayList<>(Arrays.asList(dominantColor, colorPrimaryDefault, colorPrimary, colorPrimaryDark,
                    colorPrimaryDarker, colorPrimaryLight, colorAccent, colorText, colorTextTitle,
                    dialogPanelGradientStart, dialogPanelGradientEnd, menuGradientStart, menuGradientEnd));
        }
    }

    /**
     * The icon travels as raw bytes and its size as a double; any of the four fields may be null.
     */
    public static final class ProductInfo {
        private String applicationName, applicationVersion;
        private byte[] pngIcon;
        private Double pngIconSize;

        public void setApplicationName(String setterArg) {
            this.applicationName = setterArg;
        }

        public void setApplicationVersion(String setterArg) {
            this.applicationVersion = setterArg;
        }

        public void setPngIcon(byte[] setterArg) {
            this.pngIcon = setterArg;
        }

        public void setPngIconSize(Double setterArg) {
            this.pngIconSize = setterArg;
        }

        /**
         * Dart reads these by position: name, version, icon bytes, icon size.
         */
        ArrayList<Object> toList() {
            return new ArrayList<>(Arrays.asList(applicationName, applicationVersion, pngIcon, pngIconSize));
        }
    }

    /**
     * Calls from Java to Dart.
     */
    public static class NavigationRouteApi {
        private final BinaryMessenger binaryMessenger;

        public NavigationRouteApi(@NonNull BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        /**
         * Pages without parameters send a null message rather than an empty list.
         */
        public void navigateToCardsetsPage(@NonNull VoidResult result) {
            send("navigateToCardsetsPage", null, result);
        }

        public void navigateToCreditsPage(@NonNull VoidResult result) {
            send("navigateToCreditsPage", null, result);
        }

        /**
         * The update call sends the same parameters on a channel of its own.
         */
        public void navigateToEndGame(@NonNull EndGameParams params, @NonNull VoidResult result) {
            send("navigateToEndGame", params.toList(), result);
        }

        public void navigateToEndGameUpdate(@NonNull EndGameParams params, @NonNull VoidResult result) {
            send("navigateToEndGameUpdate", params.toList(), result);
        }

        /**
         * No reply means that nothing listens on the channel: that is an error too.
         */
        private void send(String method, Object arg, VoidResult result) {
            // For example, navigateToCreditsPage gives
            // selectivecastle.FlutterGate.NavigationRouteApi.navigateToCreditsPage.
            String channelName = CHANNEL_PREFIX + "NavigationRouteApi." + method;
            // A non-null argument goes inside a one-element list; a null one is sent as null
            // itself.
            new BasicMessageChannel<>(binaryMessenger, channelName, StandardMessageCodec.INSTANCE).send(
                    arg == null ? null : new ArrayList<>(Arrays.asList(arg)),
                    channelReply -> {
                        // A reply that is not a list, such as null when nothing handles the
                        // channel, is reported as a failed connection.
                        if (!(channelReply instanceof List)) {
                            result.error(new IllegalStateException("Unable to establish connection on channel: " + channelName));
                        } else if (((List<?>) channelReply).size() > 1) {
                            result.error(new IllegalStateException("Dart error on " + channelName + ": " + channelReply));
                        } else {
                            // Both [] and [result] count as success, and any result value is
                            // ignored.
                            result.success();
                        }
                    });
        }
    }

    /**
     * Answered for Dart.
     */
    public interface PlatformColorsApi {
        @NonNull
        PlatformColors getPlatformColors();

        /**
         * Registering again on the same channel name replaces the earlier handler.
         */
        static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull PlatformColorsApi api) {
            answer(binaryMessenger, "PlatformColorsApi.getPlatformColors", () -> api.getPlatformColors().toList());
        }
    }

    /**
     * Answered for Dart.
     */
    public interface ProductInfoApi {
        @NonNull
        ProductInfo getProductInfo();

        static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull ProductInfoApi api) {
            answer(binaryMessenger, "ProductInfoApi.getProductInfo", () -> api.getProductInfo().toList());
        }
    }

    /**
     * The incoming message is not read: each call runs the supplier and replies [result], so Dart
     * finds the data at index 0.
     */
    private static void answer(BinaryMessenger binaryMessenger, String method, Supplier<Object> call) {
        new BasicMessageChannel<>(binaryMessenger, CHANNEL_PREFIX + method, StandardMessageCodec.INSTANCE)
                .setMessageHandler((message, reply) -> reply.reply(new ArrayList<>(Arrays.asList(call.get()))));
    }
}
