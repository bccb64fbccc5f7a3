/*
 * Tests TemplateDatabaseHelper against a real SQLite database. On first open it imports four
 * shipped DEFAULT templates and scales their positions and sizes from a 720-pixel reference width
 * to the screen width. A user template saved with a text and a sticker comes first in the listing
 * and reads its text fields back unchanged. Deleting it removes its texts and components but keeps
 * the shipped templates. Robolectric gives each test fresh app storage, so the helper made in
 * setUp always sees a first open.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.ui2.TextStyle2;
import sticker.ComponentInfo;

@RunWith(RobolectricTestRunner.class)
public class TemplateDatabaseHelperTest {
    private Activity activity;
    private TemplateDatabaseHelper db;

    @Before
    public void setUp() {
        // A plain Activity is enough to serve as the Context and supply the screen metrics.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = TemplateDatabaseHelper.create(activity);
    }

    @Test
    public void firstOpenImportsShippedTemplatesScaledToTheScreen() {
        // Asking for "USER" first still returns the shipped templates; all four here are DEFAULT.
        ArrayList<Template> templates = db.loadTemplatesSorted("USER", "DESC", false);
        assertEquals(4, templates.size());
        for (Template t : templates) assertEquals("DEFAULT", t.getType());

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Index 2 is the shipped badge, whose single centred ("C") text reads "PHOTO".
        Template badge = templates.get(2);
        ArrayList<TextStyle2> texts = db.loadTextsByTemplate(badge.getTemplateId());
        assertEquals(1, texts.size());
        assertEquals("PHOTO", texts.get(0).getText());
        assertEquals("C", texts.get(0).getTextGravity());
        // Positions scale by screenWidth / 720. On a 320 px wide screen, 200 × 320 / 720 ≈ 88.9,
        // allowed to be off by up to 1 px.
        assertEquals(200f * screenWidth / 720, texts.get(0).getXPos(), 1f);
        ArrayList<ComponentInfo> shapes = db.loadComponentsByTemplateAndType(badge.getTemplateId(), "STICKER");
        assertEquals("circle", shapes.get(0).getResId());
        // Sizes are rounded: 400 × 320 / 720 = 177.8 becomes 178 on a 320 px screen.
        assertEquals(Math.round(400f * screenWidth / 720), shapes.get(0).getWidth());
        // After import, the template's reference width is the screen width rather than 720.
        assertEquals(screenWidth, badge.getReferenceWidth());

        // The first open also stores a daily limit whose server photo limit is 20.
        assertEquals(20, db.getDailyLimit().getServerPhotoLimit());
    }

    @Test
    public void userTemplatesComeFirstAndDeletingOneKeepsTheRest() {
        Template user = new Template();
        user.setType("USER");
        user.setRatio("1:1");
        // saveTemplate returns the new row id as a long; texts and components take it as an int.
        int userId = (int) db.saveTemplate(user);
        TextStyle2 text = new TextStyle2();
        text.setTemplateId(userId);
        text.setText("mine");
        text.setFontName("font.ttf");
        text.setGravity("L");
        text.setBgColor(7);
        text.setRotation(12.5f);
        db.saveText(text);
        ComponentInfo sticker = new ComponentInfo();
        sticker.setTemplateId(userId);
        sticker.setType("STICKER");
        sticker.setStkrPath("/files/stickers/stkr_1.png");
        db.saveComponent(sticker);

        // The newly saved user template is listed ahead of the four shipped ones.
        assertEquals(userId, ((Template) db.loadTemplatesSorted("USER", "DESC", false).get(0)).getTemplateId());
        TextStyle2 back = (TextStyle2) db.loadTextsByTemplate(userId).get(0);
        assertEquals("mine", back.getText());
        assertEquals("font.ttf", back.getFontName());
        // The gravity set with setGravity is read back through getTextGravity.
        assertEquals("L", back.getTextGravity());
        assertEquals(7, back.getBgColor());
        assertEquals(12.5f, back.getRotation(), 0f);
        assertEquals(0, db.countComponentsByPath(userId, "/files/stickers/stkr_1.png"));

        // deleteTemplate returns true when the row was removed.
        assertTrue(db.deleteTemplate(userId));
        ArrayList<Template> left = db.loadTemplatesSorted("USER", "DESC", false);
        // Only the four shipped templates remain, and the user template's text and sticker are
        // gone with it.
        assertEquals(4, left.size());
        assertTrue(db.loadTextsByTemplate(userId).isEmpty());
        assertTrue(db.loadComponentsByTemplateAndType(userId, "STICKER").isEmpty());
    }
}
