/* Launches a link through the MIDlet's platformRequest. */
public final class AppStarter {

    public static void launch(String url) {
        try {
            Engine.midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }
}
