// Stand-in for the engine's Dart executor: Dart code can't run here. Its messenger hands each
// message to the handler set for its channel. Once the Dart entrypoint runs, a message that no
// handler takes stands for the Dart app doing what was asked and gets a success reply (an empty
// list); before that its reply is null, as when nothing listens.
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private boolean isExecutingDart;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        isExecutingDart = true;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler != null)
            handler.onMessage(message, callback);
        else
            callback.reply(isExecutingDart ? StandardMessageCodec.INSTANCE.encodeMessage(new ArrayList<>()) : null);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        handlers.put(channel, handler);
    }

    public static class DartEntrypoint {
        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
        }
    }
}
