/*
 * Stand-in for the in-house dialog library's DialogContent (not served): the texts of a dialog.
 */
package dialog;

public class DialogContent {
    String title;
    String message;
    String positiveButtonText;
    String negativeButtonText;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButtonText(String text) {
        this.positiveButtonText = text;
    }

    public void setNegativeButtonText(String text) {
        this.negativeButtonText = text;
    }
}
