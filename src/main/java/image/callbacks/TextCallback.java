/*
 * Callback with a text-result method and a separate completion signal.
 */
package image.callbacks;

public interface TextCallback {
    void onFinished();

    void onTextResult(String str);
}
