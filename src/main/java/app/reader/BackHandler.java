package app.reader;

/**
 * Takes the back press first while a reader overlay (such as fullscreen video) is shown.
 */
public interface BackHandler {
    void handleBack();
}
