/*
 * Simulates another app sharing several files with ACTION_SEND_MULTIPLE. The Files provider
 * answers MIME types by file extension, and share registers it, resolves the Intent through the
 * manifest and builds the activity. The screen and its dialogs are built with Compose, so texts
 * and click walk the semantics nodes instead of views. The tests cover three images going straight
 * to TemplatesActivity, six images meeting the five-image limit and its premium dialog, and a
 * non-image file that is dropped after a warning.
 */
package com.ZenneZo.addwatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.video.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import parcel.UriListParcel;

/** Photos shared from another app: the SEND_MULTIPLE reaches SharedImagesActivity through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class SharedImagesActivityTest {
    /** The sharing app's files: .jpg are images, anything else is not. */
    public static class Files extends ContentProvider {
        /**
         * The MIME type comes only from the path's ending: "a.jpg" gives image/jpeg, and
         * "notes.txt" gives text/plain.
         */
        @Override public String getType(Uri uri) { return uri.getPath().endsWith(".jpg") ? "image/jpeg" : "text/plain"; }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static ArrayList<Uri> files(String... names) {
        ArrayList<Uri> uris = new ArrayList<>();
        // The authority shared.files matches the name the provider is registered under in share.
        for (String name : names) uris.add(Uri.parse("content://shared.files/" + name));
        return uris;
    }

    private static SharedImagesActivity share(String type, ArrayList<Uri> uris) {
        Robolectric.setupContentProvider(Files.class, "shared.files");
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType(type)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        assertEquals(SharedImagesActivity.class.getName(), info.activityInfo.name);
        // Resolution only names the activity; the explicit component is what buildActivity needs.
        send.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        SharedImagesActivity activity = Robolectric.buildActivity(SharedImagesActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void threeSharedImagesReachTheTemplates() {
        SharedImagesActivity activity = share("image/*", files("a.jpg", "b.jpg", "c.jpg"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplatesActivity.class.getName(), next.getComponent().getClassName());
        // List equality is ordered, so the URIs must reach TemplatesActivity in the order they
        // were shared.
        assertEquals(files("a.jpg", "b.jpg", "c.jpg"), ((UriListParcel) next.getParcelableExtra("ParcelableUri")).getUris());
    }

    @Test
    public void moreThanTheFreeLimitShowsThePremiumDialog() {
        SharedImagesActivity activity = share("image/*", files("1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "6.jpg"));
        View screen = activity.getWindow().getDecorView();
        // Six images are shared against a limit of five, and the counter reads 5/5.
        assertTrue(texts(screen).contains(activity.getString(R.string.your_selected_images) + " (5/5)"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's decor view is kept, so its nodes can still be tapped after Go Premium.
        click(dialog, "Go Premium");
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Continue clears the whole selection; Back goes home.
        click(dialog, "Continue");
        assertTrue(texts(screen).contains(activity.getString(R.string.your_selected_images) + " (0/5)"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSharedNonImageShowsItsDialogThenTheImagesGoOn() {
        SharedImagesActivity activity = share("*/*", files("a.jpg", "notes.txt", "b.jpg"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("Only images are supported"));
        // Nothing may start while the non-image warning is showing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        click(dialog, "Continue");
        View screen = activity.getWindow().getDecorView();
        // Only the two .jpg files remain after Continue.
        assertTrue(texts(screen).contains(activity.getString(R.string.your_selected_images) + " (2/5)"));
        click(screen, "Done");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplatesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(files("a.jpg", "b.jpg"), ((UriListParcel) next.getParcelableExtra("ParcelableUri")).getUris());
    }

    private static List<SemanticsNode> nodes(View view) {
        List<SemanticsNode> nodes = new ArrayList<>();
        // A ViewRootForTest is a Compose host, and all of its semantics nodes are taken with
        // merging enabled, so a clickable node carries the text of the labels inside it. Other
        // views are searched only through their children.
        if (view instanceof ViewRootForTest) {
            nodes.addAll(SemanticsOwnerKt.getAllSemanticsNodes(((ViewRootForTest) view).getSemanticsOwner(), true, true));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) nodes.addAll(nodes(((ViewGroup) view).getChildAt(i)));
        }
        return nodes;
    }

    /**
     * Each node's Text property is a list of AnnotatedString, flattened here to plain strings;
     * callers use List.contains, so a string must match whole.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (SemanticsNode node : nodes(view)) {
            if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
                for (AnnotatedString text : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) texts.add(text.getText());
            }
        }
        return texts;
    }

    /** Taps the clickable node whose text or content description is label. */
    private static void click(View view, String label) {
        for (SemanticsNode node : nodes(view)) {
            SemanticsConfiguration config = node.getConfig();
            // Nodes without an onClick action are skipped, even when they hold the label.
            if (!config.contains(SemanticsActions.INSTANCE.getOnClick())) continue;
            List<String> labels = new ArrayList<>();
            if (config.contains(SemanticsProperties.INSTANCE.getText())) {
                for (AnnotatedString text : config.get(SemanticsProperties.INSTANCE.getText())) labels.add(text.getText());
            }
            if (config.contains(SemanticsProperties.INSTANCE.getContentDescription())) {
                labels.addAll(config.get(SemanticsProperties.INSTANCE.getContentDescription()));
            }
            // The first clickable node whose text or content description equals label wins, and
            // the looper is drained so that recomposition and any launched Intent happen before
            // the caller checks.
            if (labels.contains(label)) {
                config.get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The test fails here when no clickable node carries the label.
        throw new AssertionError("nothing clickable labelled " + label);
    }
}
