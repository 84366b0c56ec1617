// Stand-in for the Flutter embedding's launch settings (see FlutterActivity).
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode {
        opaque, transparent
    }
}
