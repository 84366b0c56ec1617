// Stand-in for Flutter's loader: where the Dart bundle would be.
package io.flutter.view;

public class FlutterMain {
    public static String findAppBundlePath() {
        return "flutter_assets";
    }
}
