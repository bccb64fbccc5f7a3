/*
 * Stores watermark templates, their component and text rows, position presets and a one-row daily
 * limit record in a single SQLite database, and fills it from a database file shipped in the app's
 * assets. Callers get an instance from create(), which sets the static path before the private
 * constructor hands it to SQLiteOpenHelper. On first open, onCreate builds the tables and copies
 * the shipped templates. onUpgrade picks a migration by the old and new version pair. During the
 * copy, positions are rescaled from each template's stored reference width to the current screen
 * width. Most public methods open the database, run one query or write, map cursor columns to or
 * from a model object, and close it again.
 */
package storage;

import app.watermark.editor.ColorStyle;

import app.image.DeviceUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import com.ZenneZo.addwatermark.utility.ErrorLogger;

import sticker.ComponentInfo;
import app.ui2.TextStyle2;

/**
 * Schema version 5 is passed to SQLiteOpenHelper, and onUpgrade compares against it. Raising it
 * needs a matching branch in onUpgrade, or existing installs get no migration. Most text-like and
 * numeric fields are stored in columns declared TEXT and read back with getInt or getFloat, which
 * rely on SQLite converting the stored text.
 */
public class TemplateDatabaseHelper extends SQLiteOpenHelper
{

    /**
     * Static so that create() can compute the path before the constructor runs, since the
     * constructor must pass it to super() as its first statement. Every instance shares this one
     * value, and the last create() call wins.
     */
    private static String dbPath = "";
    /**
     * Used for the asset stream, the database and temp-file paths, shared preferences, the package
     * name in path filters and the display metrics. copyTemplates casts it to Activity.
     */
    Context context;

    /**
     * Private, so create() is the way in; constructing directly would read dbPath before create()
     * has set it.
     */
    private TemplateDatabaseHelper(Context context) 
    {
        super(context, dbPath, null, 5);
        this.context  = context;
    }

    /**
     * Resolves the app-private path of the "VIDEOMAKER_DB" database, stores it in the shared
     * static, and only then builds the helper. No database is opened here; onCreate or onUpgrade
     * run on the first getReadableDatabase or getWritableDatabase call.
     */
    public static TemplateDatabaseHelper create(Context context) 
    {
        dbPath = context.getDatabasePath("VIDEOMAKER_DB").getPath();
        TemplateDatabaseHelper db = new TemplateDatabaseHelper(context);
        Log.d("DatabaseHandler", "DATABASE PATH : " + dbPath);
        return db;
    }

    /**
     * Returns presets matching both a style and an IS_USERS flag, in the order SQLite returns
     * them. The column-to-setter pairing is the same one insertPreset uses in reverse, so a preset
     * written and read back keeps each value in the same ColorStyle field. An empty result gives
     * an empty list, not null.
     */
    private ArrayList loadPresetsByStyleAndUsers(String style, int isUsers)
    {
        ArrayList list = new ArrayList();
        // style goes in as a bound argument, while isUsers is an int concatenated into the text.
        // For isUsers = 1 the clause reads "IS_USERS=1".
        String sql = "SELECT * FROM POSITION_PRESET WHERE STYLE=? AND IS_USERS="+isUsers+";";
        SQLiteDatabase db = getReadableDatabase();

        // String.valueOf turns a null style into the text "null", so a null style matches only
        // rows whose STYLE is that text.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(style)});
        if (cursor != null) {
            // Both checks guard the do-while, which would otherwise read one row from an empty
            // cursor before testing moveToNext.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    ColorStyle preset = new ColorStyle();
                    preset.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
                    preset.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    preset.setIconName(cursor.getString(cursor.getColumnIndexOrThrow("ICON_NAME")));
                    preset.setStyleType(cursor.getString(cursor.getColumnIndexOrThrow("STYLE")));
                    // Column names and setter names differ here (CENTER_X into setRotation,
                    // CENTER_Y into setScale and so on). The pairing only has to agree with
                    // insertPreset, which writes getRotation back to CENTER_X.
                    preset.setRotation(cursor.getFloat(cursor.getColumnIndexOrThrow("CENTER_X")));
                    preset.setScale(cursor.getFloat(cursor.getColumnIndexOrThrow("CENTER_Y")));
                    preset.setMargin(cursor.getFloat(cursor.getColumnIndexOrThrow("WIDTH")));
                    preset.setOffset(cursor.getFloat(cursor.getColumnIndexOrThrow("HEIGHT")));
                    preset.setHueProgress(cursor.getFloat(cursor.getColumnIndexOrThrow("REF_WIDTH")));
                    preset.setOpacityProgress(cursor.getFloat(cursor.getColumnIndexOrThrow("REF_HEIGHT")));
                    preset.setDelay(cursor.getFloat(cursor.getColumnIndexOrThrow("SCALE")));
                    preset.setRotationProgress(cursor.getFloat(cursor.getColumnIndexOrThrow("ROTATION")));
                    preset.setStroke(cursor.getFloat(cursor.getColumnIndexOrThrow("MARGIN")));
                    preset.setCrossMode(cursor.getString(cursor.getColumnIndexOrThrow("CROSS_OR_PLUS")));
                    preset.setColorOrHue(cursor.getInt(cursor.getColumnIndexOrThrow("HUE_VALUE")));
                    preset.setOpacity(cursor.getInt(cursor.getColumnIndexOrThrow("OPACITY")));
                    preset.setStyleHue(cursor.getInt(cursor.getColumnIndexOrThrow("COLOR")));
                    preset.setStyleOpacity(cursor.getInt(cursor.getColumnIndexOrThrow("COLOR_OR_HUE")));
                    // IS_USERS travels in the durationValue field. insertPreset writes
                    // getDurationValue back to IS_USERS, so that field is what decides whether a
                    // saved preset later loads as a user preset or a theme.
                    preset.setDurationValue(cursor.getInt(cursor.getColumnIndexOrThrow("IS_USERS")));
                    preset.setStyleScale(cursor.getInt(cursor.getColumnIndexOrThrow("IS_APPLIED")));
                    list.add(preset);
                }
                while (cursor.moveToNext()) ;
            }
            cursor.close();
        }
        // The database is closed after the cursor, so every call reopens it through the helper.
        db.close();
        return list;
    }

    /**
     * Same row mapping as loadPresetsByStyleAndUsers, without the style filter. The flag is quoted
     * as text, but IS_USERS is declared INTEGER. SQLite applies numeric affinity to the literal,
     * so '1' matches rows storing 1.
     */
    private ArrayList loadPresetsByUsers(int isUsers)
    {
        ArrayList list = new ArrayList();
        String sql = "SELECT * FROM POSITION_PRESET WHERE IS_USERS='"+isUsers+"'";
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    ColorStyle preset = new ColorStyle();
                    preset.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
                    preset.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    preset.setIconName(cursor.getString(cursor.getColumnIndexOrThrow("ICON_NAME")));
                    preset.setStyleType(cursor.getString(cursor.getColumnIndexOrThrow("STYLE")));
                    preset.setRotation(cursor.getFloat(cursor.getColumnIndexOrThrow("CENTER_X")));
                    preset.setScale(cursor.getFloat(cursor.getColumnIndexOrThrow("CENTER_Y")));
                    preset.setMargin(cursor.getFloat(cursor.getColumnIndexOrThrow("WIDTH")));
                    preset.setOffset(cursor.getFloat(cursor.getColumnIndexOrThrow("HEIGHT")));
                    preset.setHueProgress(cursor.getFloat(cursor.getColumnIndexOrThrow("REF_WIDTH")));
                    preset.setOpacityProgress(cursor.getFloat(cursor.getColumnIndexOrThrow("REF_HEIGHT")));
                    preset.setDelay(cursor.getFloat(cursor.getColumnIndexOrThrow("SCALE")));
                    preset.setRotationProgress(cursor.getFloat(cursor.getColumnIndexOrThrow("ROTATION")));
                    preset.setStroke(cursor.getFloat(cursor.getColumnIndexOrThrow("MARGIN")));
                    preset.setCrossMode(cursor.getString(cursor.getColumnIndexOrThrow("CROSS_OR_PLUS")));
                    preset.setColorOrHue(cursor.getInt(cursor.getColumnIndexOrThrow("HUE_VALUE")));
                    preset.setOpacity(cursor.getInt(cursor.getColumnIndexOrThrow("OPACITY")));
                    preset.setStyleHue(cursor.getInt(cursor.getColumnIndexOrThrow("COLOR")));
                    preset.setStyleOpacity(cursor.getInt(cursor.getColumnIndexOrThrow("COLOR_OR_HUE")));
                    preset.setDurationValue(cursor.getInt(cursor.getColumnIndexOrThrow("IS_USERS")));
                    preset.setStyleScale(cursor.getInt(cursor.getColumnIndexOrThrow("IS_APPLIED")));
                    list.add(preset);
                }
                while (cursor.moveToNext()) ;
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Copies templates, with their component and text rows, from the database file at dbFilePath
     * into this one, giving each copy a new id and rescaling positions to this screen. It runs
     * inside the transaction SQLiteOpenHelper holds during onCreate or onUpgrade, and SQLite
     * refuses ATTACH inside a transaction. So it commits that transaction, attaches, opens a new
     * transaction for the copy, then commits, detaches and opens one more. That last transaction
     * is the one the helper ends when the callback returns.
     */
    private boolean copyTemplates(SQLiteDatabase db, String dbFilePath, boolean isPdfOnly) {
        Log.d("DatabaseHandler", "Copy templates start.");
        // The next statement casts the context to Activity to reach the window manager. A
        // ClassCastException from that cast is not an SQLException, so it passes through both
        // catches here and is caught in copyShippedTemplates.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Current screen width in pixels. It becomes the new reference width of each copied
        // template and the numerator of the scale factor.
        int maxWidth = metrics.widthPixels;
        // Height minus the pixel value DeviceUtils gives for 105 dp. For example, a 2400 px tall
        // screen where that returns 315 gives 2085. It is stored as each copied template's
        // reference height.
        int  maxheight = metrics.heightPixels-DeviceUtils.dpToPx(context,105);
        try {
            // Marks the helper's open transaction successful and ends it, so the following ATTACH
            // runs outside any transaction.
            db.setTransactionSuccessful();
            db.endTransaction();
            // Makes the source file's tables addressable as TEMP1.TEMPLATES, TEMP1.COMPONENT_INFO
            // and TEMP1.TEXT_INFO for the queries below.
            db.execSQL("ATTACH DATABASE '" + dbFilePath + "' AS TEMP1");
            // Opens a new transaction so that all inserts of the copy are committed together at
            // the end.
            db.beginTransaction();
            try {
                String templateQry = "SELECT  * FROM TEMP1.TEMPLATES ORDER BY TEMPLATE_ID ASC;";
                // PDF-only mode adds the source's PDF templates and leaves every existing row in
                // place. Full mode first removes every non-USER template with its children, then
                // copies all source templates, so re-running it replaces the shipped set instead
                // of duplicating it.
                if(isPdfOnly){
                    templateQry = "SELECT  * FROM TEMP1.TEMPLATES WHERE TYPE='PDF' ORDER BY TEMPLATE_ID ASC;";
                }else {
                    // Children are deleted before their parents because both subqueries read
                    // TEMPLATES. Deleting TEMPLATES first would empty the subqueries and leave the
                    // component and text rows behind.
                    db.execSQL("DELETE FROM COMPONENT_INFO WHERE TEMPLATE_ID IN (SELECT TEMPLATE_ID FROM TEMPLATES WHERE TYPE != 'USER')");
                    db.execSQL("DELETE FROM TEXT_INFO WHERE TEMPLATE_ID IN (SELECT TEMPLATE_ID FROM TEMPLATES WHERE TYPE != 'USER')");
                    db.execSQL("DELETE FROM TEMPLATES WHERE TYPE != 'USER'");
                }
                Cursor cursor = db.rawQuery(templateQry, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {
                            Template template = new Template();
                            // The source TEMPLATE_ID is kept only to look up this template's
                            // children in TEMP1. insertTemplate does not write it, so the copy
                            // gets a new id.
                            template.setTemplateId(cursor.getInt(cursor.getColumnIndexOrThrow("TEMPLATE_ID")));
                            template.setThumbUri(cursor.getString(cursor.getColumnIndexOrThrow("THUMB_URI")));
                            template.setFrameName(cursor.getString(cursor.getColumnIndexOrThrow("FRAME_NAME")));
                            template.setRatio(cursor.getString(cursor.getColumnIndexOrThrow("RATIO")));
                            template.setProfileType(cursor.getString(cursor.getColumnIndexOrThrow("PROFILE_TYPE")));
                            template.setSeekValue(cursor.getString(cursor.getColumnIndexOrThrow("SEEK_VALUE")));
                            template.setType(cursor.getString(cursor.getColumnIndexOrThrow("TYPE")));
                            template.setTempPath(cursor.getString(cursor.getColumnIndexOrThrow("TEMP_PATH")));
                            template.setTempColor(cursor.getString(cursor.getColumnIndexOrThrow("TEMP_COLOR")));
                            template.setOverlayName(cursor.getString(cursor.getColumnIndexOrThrow("OVERLAY_NAME")));
                            template.setOverlayOpacity(cursor.getInt(cursor.getColumnIndexOrThrow("OVERLAY_OPACITY")));
                            template.setOverlayBlur(cursor.getInt(cursor.getColumnIndexOrThrow("OVERLAY_BLUR")));
                            template.setShapeName(cursor.getString(cursor.getColumnIndexOrThrow("SHAP_NAME")));
                            // The copy records this device's width and reduced height as its
                            // reference size, replacing the source's values. The source width is
                            // read separately below to compute the scale.
                            template.setReferenceWidth(metrics.widthPixels);
                            template.setReferenceHeight(maxheight);

                            // RATIO must have the form "w:h" with integer parts, for example
                            // "9:16". A value without a colon or with non-digits throws an
                            // exception that is not an SQLException. That exception leaves this
                            // method and is caught in copyShippedTemplates, so the remaining rows
                            // are not copied.
                            String deviceScreenSize = template.getRatio();
                            String[] elements = deviceScreenSize.split(":");
                            int   actualWidth = Integer.parseInt(elements[0]);
                            int actualHeight = Integer.parseInt(elements[1]);
                            // The width the source template's positions were laid out for, and the
                            // denominator of the scale factor.
                            int oldScreenWidth = cursor.getInt(cursor.getColumnIndexOrThrow("REFERENCE_WIDTH"));
                            // The new row id returned by insertTemplate becomes the TEMPLATE_ID of
                            // every component and text copied for this template.
                            long tempId = insertTemplate(template, db);

                            // Positions are stored for the template's reference width; rescale them to this screen
                            float scale = (float)maxWidth/oldScreenWidth;
                            // Fetches this template's components from the attached source by its
                            // old id. The new rows are written to the main database.
                            Cursor thisCursor = db.rawQuery("SELECT * FROM TEMP1.COMPONENT_INFO WHERE TEMPLATE_ID="+template.getTemplateId(), null);
                            if (thisCursor != null) {
                                if (thisCursor.getCount() > 0 && thisCursor.moveToFirst()) {
                                    do {
                                        ComponentInfo componentInfo = new ComponentInfo();
                                        componentInfo.setCompId(thisCursor.getInt(thisCursor.getColumnIndexOrThrow("COMP_ID")));
                                        // Positions keep their fractions, while width and height
                                        // are rounded. For example, a screen width of 1080 over a
                                        // source width of 720 gives scale 1.5: POS_X 100 becomes
                                        // 150.0, and a WIDHT of 33 becomes 49.5, which rounds to
                                        // 50.
                                        float x = thisCursor.getFloat(thisCursor.getColumnIndexOrThrow("POS_X"))*scale;
                                        float y = thisCursor.getFloat(thisCursor.getColumnIndexOrThrow("POS_Y"))*scale;
                                        // WIDHT is the column's actual spelling in both databases.
                                        // Every query in this class uses it.
                                        float w = thisCursor.getFloat(thisCursor.getColumnIndexOrThrow("WIDHT"))*scale;
                                        float wh = thisCursor.getFloat(thisCursor.getColumnIndexOrThrow("HEIGHT"))*scale;
                                        componentInfo.setPosX(x);
                                        componentInfo.setPosY(y);
                                        componentInfo.setWidth(Math.round(w));
                                        componentInfo.setHeight(Math.round(wh));
                                        componentInfo.setRotation(thisCursor.getFloat(thisCursor.getColumnIndexOrThrow("ROTATION")));
                                        componentInfo.setYRotation(thisCursor.getFloat(thisCursor.getColumnIndexOrThrow("Y_ROTATION")));
                                        componentInfo.setResId(thisCursor.getString(thisCursor.getColumnIndexOrThrow("RES_ID")));
                                        componentInfo.setType(thisCursor.getString(thisCursor.getColumnIndexOrThrow("TYPE")));
                                        componentInfo.setOrder(thisCursor.getInt(thisCursor.getColumnIndexOrThrow("ORDER_")));
                                        componentInfo.setStcColor(thisCursor.getInt(thisCursor.getColumnIndexOrThrow("STC_COLOR")));
                                        componentInfo.setStcOpacity(thisCursor.getInt(thisCursor.getColumnIndexOrThrow("STC_OPACITY")));
                                        componentInfo.setXRotateProgress(thisCursor.getInt(thisCursor.getColumnIndexOrThrow("XROTATEPROG")));
                                        componentInfo.setYRotateProgress(thisCursor.getInt(thisCursor.getColumnIndexOrThrow("YROTATEPROG")));
                                        componentInfo.setZRotateProgress(thisCursor.getInt(thisCursor.getColumnIndexOrThrow("ZROTATEPROG")));
                                        componentInfo.setStcScale(thisCursor.getInt(thisCursor.getColumnIndexOrThrow("STC_SCALE")));
                                        componentInfo.setStkrPath(thisCursor.getString(thisCursor.getColumnIndexOrThrow("STKR_PATH")));
                                        componentInfo.setColorType(thisCursor.getString(thisCursor.getColumnIndexOrThrow("COLORTYPE")));
                                        componentInfo.setStcHue(thisCursor.getInt(thisCursor.getColumnIndexOrThrow("STC_HUE")));
                                        componentInfo.setFieldOne(thisCursor.getInt(thisCursor.getColumnIndexOrThrow("FIELD_ONE")));
                                        // FIELD_TWO holds an "x,y" integer pair that is scaled
                                        // like the positions. An empty string is stored unchanged.
                                        // Here the int cast truncates instead of rounding, so at
                                        // scale 1.5 the pair "33,40" becomes "49,60". A null value
                                        // would fail at equals.
                                        String fieldTwo = thisCursor.getString(thisCursor.getColumnIndexOrThrow("FIELD_TWO"));
                                        if (!fieldTwo.equals("")) {
                                            String[] coordinatesArray = fieldTwo.split(",");
                                            int fx = Integer.parseInt(coordinatesArray[0]);
                                            int  fy = Integer.parseInt(coordinatesArray[1]);
                                            fx = (int)(fx*scale);
                                             fy = (int)(fy*scale);
                                            fieldTwo = String.valueOf(fx)+","+String.valueOf(fy);
                                        }
                                        componentInfo.setFieldTwo(fieldTwo);
                                        componentInfo.setFieldThree(thisCursor.getString(thisCursor.getColumnIndexOrThrow("FIELD_THREE")));
                                        componentInfo.setFieldFour(thisCursor.getString(thisCursor.getColumnIndexOrThrow("FIELD_FOUR")));
                                        // Ties the copy to the new template row. The long id is
                                        // narrowed to int, matching the model's setter.
                                        componentInfo.setTemplateId((int) tempId);
                                        insertComponent(componentInfo, db);
                                    } while (thisCursor.moveToNext()) ;
                                }
                                thisCursor.close();
                            }
                            // Texts are matched to the old template id the same way as components,
                            // then copied one by one through insertText into the open transaction.
                            Cursor inCursor1 = db.rawQuery("SELECT * FROM TEMP1.TEXT_INFO WHERE TEMPLATE_ID='" + template.getTemplateId() + "'", null);
                            if (inCursor1 != null) {
                                if (inCursor1.getCount() > 0 && inCursor1.moveToFirst()) {
                                    do {
                                        TextStyle2 text = new TextStyle2();
                                        // TEXT_ID is read into the size field. insertText never
                                        // writes TEXT_ID, so each copied text row gets its own new
                                        // key regardless.
                                        text.setSize(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("TEXT_ID")));
                                        text.setText(inCursor1.getString(inCursor1.getColumnIndexOrThrow("TEXT")));
                                        text.setFontName(inCursor1.getString(inCursor1.getColumnIndexOrThrow("FONT_NAME")));
                                        text.setTextColor(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("TEXT_COLOR")));
                                        text.setTextAlpha(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("TEXT_ALPHA")));
                                        text.setShadowColor(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("SHADOW_COLOR")));
                                        text.setShadowProg(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("SHADOW_PROG")));
                                        text.setBgDrawable(inCursor1.getString(inCursor1.getColumnIndexOrThrow("BG_DRAWABLE")));
                                        text.setBgColor(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("BG_COLOR")));
                                        text.setBgAlpha(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("BG_ALPHA")));
                                        // wed and heit are pixel paddings taken from DeviceUtils
                                        // for 0 dp. The box is moved left and up by one padding
                                        // and grown by two, so its centre stays put. With a
                                        // padding of 4 at scale 1.5, POS_X 100 becomes 146 and
                                        // WIDHT 60 becomes 98, and the centre stays at 195.
                                        float wed = DeviceUtils.dpToPx(context, 0);
                                        float heit = DeviceUtils.dpToPx(context, 0);
                                        float x = inCursor1.getFloat(inCursor1.getColumnIndexOrThrow("POS_X"))*scale;
                                        x = x - wed;
                                        float y = inCursor1.getFloat(inCursor1.getColumnIndexOrThrow("POS_Y"))*scale;
                                        y = y - heit;
                                        // Text width and height are read as ints before scaling
                                        // and cast with truncation afterwards. At scale 1.5 a
                                        // width of 33 gives 49.5, which is stored as 49, unlike
                                        // the rounding used for components.
                                        float w = inCursor1.getInt(inCursor1.getColumnIndexOrThrow("WIDHT"))*scale + wed * 2;
                                        float h = inCursor1.getInt(inCursor1.getColumnIndexOrThrow("HEIGHT"))*scale + heit * 2;
                                        text.setXPos(x);
                                        text.setYPos(y);
                                        text.setWidth((int) w);
                                        text.setHeight((int) h);
                                        text.setRotation(inCursor1.getFloat(inCursor1.getColumnIndexOrThrow("ROTATION")));
                                        text.setTag(inCursor1.getString(inCursor1.getColumnIndexOrThrow("TYPE")));
                                        text.setOrder(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("ORDER_")));
                                        text.setXRotateProg(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("XROTATEPROG")));
                                        text.setYRotateProg(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("YROTATEPROG")));
                                        text.setZRotateProg(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("ZROTATEPROG")));
                                        text.setCurveRotateProg(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("CURVEPROG")));
                                        text.setFieldOne(inCursor1.getInt(inCursor1.getColumnIndexOrThrow("FIELD_ONE")));
                                        String fieldTwo = inCursor1.getString(inCursor1.getColumnIndexOrThrow("FIELD_TWO"));
                                        // Same "x,y" scaling as for components, stored in the
                                        // text's label field, which insertText writes back to
                                        // FIELD_TWO.
                                        if (!fieldTwo.equals("")) {
                                            String[] coordinatesArray = fieldTwo.split(",");
                                            int fx = Integer.parseInt(coordinatesArray[0]);
                                            int  fy = Integer.parseInt(coordinatesArray[1]);
                                            fx = (int)(fx*scale);
                                            fy = (int)(fy*scale);
                                            fieldTwo = String.valueOf(fx)+","+String.valueOf(fy);
                                        }
                                        text.setLabel(fieldTwo);
                                        text.setHint(inCursor1.getString(inCursor1.getColumnIndexOrThrow("FIELD_THREE")));
                                        text.setFontFamily(inCursor1.getString(inCursor1.getColumnIndexOrThrow("FIELD_FOUR")));
                                        // The source's TEXT_GRAVITY goes into setGravity, while
                                        // insertText writes getTextGravity. The value reaches the
                                        // new row through those two model methods.
                                        text.setGravity(inCursor1.getString(inCursor1.getColumnIndexOrThrow("TEXT_GRAVITY")));
                                        text.setTemplateId((int) tempId);
                                        insertText(text, db);
                                    }
                                    while (inCursor1.moveToNext());
                                }
                                inCursor1.close();
                            }
                        }
                        while(cursor.moveToNext());
                    }
                    cursor.close();
                }
                // Commits all inserted templates, components and texts, detaches the source so its
                // file can be deleted, and reopens a transaction for the helper to close.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.execSQL("DETACH DATABASE TEMP1;");
                db.beginTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
                Log.d("DatabaseHandler", " Exception: " + e.getMessage());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
            Log.d("DatabaseHandler", " Exception: " + e.getMessage());
        }

        Log.d("DatabaseHandler", "Copy templates end.");
        return false;
    }

    /**
     * Writes the single DAILY_LIMIT row with id 1, server limits 20, 3 and 3, local counters 0 and
     * empty text fields. If a row with id 1 already exists, the primary key stops the insert.
     * SQLiteDatabase.insert reports that as -1 instead of throwing, so a second call leaves the
     * existing values untouched.
     */
    private void insertDefaultDailyLimit(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("ID", 1); // KEEPING ONLY 1 ROW ALWAYS
        values.put("SERVER_PHOTO_LIMIT", 20);
        values.put("SERVER_PDF_LIMIT", 3);
        values.put("SERVER_VIDEO_LIMIT", 3);
        values.put("LOCAL_PHOTO_LIMIT", 0);
        values.put("LOCAL_PDF_LIMIT", 0);
        values.put("LOCAL_VIDEO_LIMIT", 0);
        values.put("LAST_DATE", "");
        values.put("NOTIFICATION_WORKER_ID", "");
        db.insert("DAILY_LIMIT", null, values);
    }

    /**
     * Adds the reference size columns to a TEMPLATES table built before they existed. ALTER TABLE
     * ADD fails if a column is already there, so this may run only on databases that lack them.
     * The shown callers reach it only from upgrades of versions below 3.
     */
    private void addReferenceSizeColumns(SQLiteDatabase db){
        db.execSQL("ALTER TABLE TEMPLATES ADD REFERENCE_WIDTH INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE TEMPLATES ADD REFERENCE_HEIGHT INTEGER DEFAULT 0");
    }

    private void insertAllPresets(SQLiteDatabase db) {
        ArrayList<ColorStyle> presetList = new ArrayList<>();

        for(ColorStyle preset: presetList) {
            insertPreset(preset, db);
        }
    }

    /**
     * Copies the "VIDEOMAKER_DB" asset to "Temp.db" in the app's database directory and returns
     * that path. It returns null if any step throws. The read loop copies up to 2048 bytes at a
     * time and stops when read returns -1 at the end of the stream. FileOutputStream truncates an
     * existing file, so a leftover Temp.db is overwritten rather than appended to.
     */
    private String copyShippedDatabase() {
        try {
            Log.d("DatabaseHandler", "Copy Shipped DB start.");
            InputStream myInput = context.getAssets().open("VIDEOMAKER_DB");
            String outFileName = context.getDatabasePath("Temp.db").getPath();
            File dbFile = new File(outFileName);
            if(!dbFile.exists()) {
                dbFile.createNewFile();
            }

            OutputStream myOutput = new FileOutputStream(dbFile);

            byte[] buffer = new byte[2048];
            int length;
            while((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();

            Log.d("DatabaseHandler", "Copy DB shipped end.");
            return outFileName;
        }catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
            Log.d("DatabaseHandler", "Exception: " + e.getMessage());
        }

        return null;
    }

    /**
     * Runs the whole import: extract the asset to a temporary file, copy its templates into db,
     * then delete the file. Catching Error as well as Exception keeps a failed import from
     * aborting onCreate or onUpgrade, so the schema changes made by the caller still stand.
     */
    private void copyShippedTemplates(SQLiteDatabase db, boolean isPdfOnly) {
        try {
            String dbFilePath = copyShippedDatabase();
            Log.d("DatabaseHandler", "Shipped DBFilePath: " + dbFilePath);
            if (dbFilePath != null)
            {
                Log.d("DatabaseHandler", "Copy Templates: " + copyTemplates(db, dbFilePath, isPdfOnly));
                // The temporary file is removed whether or not the copy succeeded, because
                // copyTemplates handles SQL errors itself and returns normally. This runs after
                // the DETACH in copyTemplates when the copy completes.
                deleteFile(dbFilePath);
            }
        }catch (Exception | Error e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
            Log.d("DatabaseHandler", " Exception: " + e.getMessage());
        }
    }

    /**
     * Sets the "NeedsTemplateReferenceWidthHeightUpdate" flag in the private "DBUpdate"
     * preferences. onCreate writes false under the same key, so in this class the flag becomes
     * true only after an upgrade has run createPositionPresetTable. Each null check skips the
     * write quietly.
     */
    private void markReferenceSizeUpdateNeeded() {
        if(this.context != null) {
            SharedPreferences Pref = this.context.getSharedPreferences("DBUpdate", Context.MODE_PRIVATE);
            if(Pref != null) {
                SharedPreferences.Editor editor = Pref.edit();
                if (editor != null) {
                    editor.putBoolean("NeedsTemplateReferenceWidthHeightUpdate", true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Version 3 migration. It adds the TEMPLATES reference columns, creates POSITION_PRESET,
     * inserts the preset list and raises the preferences flag. addReferenceSizeColumns runs first,
     * so if it throws, the preset table is not created and the exception reaches onUpgrade. The
     * CREATE statement must stay identical to the one in createTables, so that fresh and upgraded
     * installs have the same preset columns.
     */
    private void createPositionPresetTable(SQLiteDatabase db) {
        addReferenceSizeColumns(db);

        String CREATE_PRESET_TABLE = "CREATE TABLE IF NOT EXISTS POSITION_PRESET" +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "NAME TEXT," +
                "ICON_NAME TEXT," +
                "STYLE TEXT," +
                "CENTER_X NUMERIC," +
                "CENTER_Y NUMERIC," +
                "WIDTH NUMERIC," +
                "HEIGHT NUMERIC," +
                "REF_WIDTH NUMERIC," +
                "REF_HEIGHT NUMERIC," +
                "ROTATION NUMERIC," +
                "SCALE NUMERIC," +
                "MARGIN NUMERIC," +
                "CROSS_OR_PLUS TEXT," +
                "HUE_VALUE INTEGER," +
                "OPACITY INTEGER," +
                "COLOR INTEGER," +
                "COLOR_OR_HUE INTEGER," +
                "IS_USERS INTEGER," +
                "IS_APPLIED INTEGER);";
        db.execSQL(CREATE_PRESET_TABLE);

        insertAllPresets(db);

        markReferenceSizeUpdateNeeded();
    }

    /**
     * Version 4 migration. Databases older than version 3 first get the version 3 steps. Then only
     * the shipped PDF templates are added, leaving existing templates in place. For example, old
     * version 2 runs createPositionPresetTable and then the PDF-only copy.
     */
    private void upgradePresetTable(SQLiteDatabase db, int oldVersion) {
        if(oldVersion < 3) {
            createPositionPresetTable(db);
        }
        copyShippedTemplates(db, true);
    }

    /**
     * Builds the full current schema for a new database. It returns true once every statement has
     * run; a failing execSQL throws instead of returning false. All statements use IF NOT EXISTS,
     * so running them against existing tables leaves those tables and their rows untouched.
     */
    private boolean createTables(SQLiteDatabase db) {
        Log.d("DatabaseHandler", "Create DB structure start.");

        // Here REFERENCE_WIDTH and REFERENCE_HEIGHT are declared TEXT, while
        // addReferenceSizeColumns adds them as INTEGER DEFAULT 0 on upgraded databases. The
        // readers use getInt either way.
        String CREATE_TEMPLATE_TABLE = "CREATE TABLE IF NOT EXISTS TEMPLATES("
                + "TEMPLATE_ID INTEGER PRIMARY KEY,THUMB_URI TEXT,"
                + "FRAME_NAME TEXT,RATIO TEXT,"
                + "PROFILE_TYPE TEXT,SEEK_VALUE TEXT,"
                + "TYPE TEXT,TEMP_PATH TEXT,"
                + "TEMP_COLOR TEXT,OVERLAY_NAME TEXT,"
                + "OVERLAY_OPACITY TEXT,OVERLAY_BLUR TEXT,"
                + "SHAP_NAME TEXT, "
                + "REFERENCE_WIDTH TEXT, "
                + "REFERENCE_HEIGHT TEXT)";

        db.execSQL(CREATE_TEMPLATE_TABLE);

        // TEXT_ID is an INTEGER PRIMARY KEY, so inserts that omit it get the next rowid.
        // TEMPLATE_ID is TEXT, so integer template ids put through ContentValues are stored as
        // text.
        String CREATE_TEXT_TABLE = "CREATE TABLE IF NOT EXISTS TEXT_INFO("
                + "TEXT_ID INTEGER PRIMARY KEY,TEMPLATE_ID TEXT,TEXT TEXT,"
                + "FONT_NAME TEXT,TEXT_COLOR TEXT,TEXT_ALPHA TEXT,"
                + "SHADOW_COLOR TEXT,SHADOW_PROG TEXT,BG_DRAWABLE TEXT,"
                + "BG_COLOR TEXT,BG_ALPHA TEXT,POS_X TEXT,"
                + "POS_Y TEXT,WIDHT TEXT,HEIGHT TEXT,"
                + "ROTATION TEXT,TYPE TEXT,ORDER_ TEXT,"
                + "XROTATEPROG TEXT,YROTATEPROG TEXT,ZROTATEPROG TEXT,"
                + "CURVEPROG TEXT,FIELD_ONE TEXT,FIELD_TWO TEXT,"
                + "FIELD_THREE TEXT,FIELD_FOUR TEXT,TEXT_GRAVITY TEXT)";
        db.execSQL(CREATE_TEXT_TABLE);

        // COMPONENT_INFO links to TEMPLATES only through TEMPLATE_ID. There is no foreign key,
        // which is why each delete path removes child rows with its own statements.
        String CREATE_COMPONENT_TABLE = "CREATE TABLE IF NOT EXISTS COMPONENT_INFO("
                + "COMP_ID INTEGER PRIMARY KEY,TEMPLATE_ID TEXT,"
                + "POS_X TEXT,POS_Y TEXT,"
                + "WIDHT TEXT,HEIGHT TEXT,"
                + "ROTATION TEXT,Y_ROTATION TEXT,RES_ID TEXT,"
                + "TYPE TEXT,ORDER_ TEXT,STC_COLOR TEXT,"
                + "STC_OPACITY TEXT,XROTATEPROG TEXT,YROTATEPROG TEXT,"
                + "ZROTATEPROG TEXT,STC_SCALE TEXT,STKR_PATH TEXT,"
                + "COLORTYPE TEXT,STC_HUE TEXT,FIELD_ONE TEXT,"
                + "FIELD_TWO TEXT,FIELD_THREE TEXT,FIELD_FOUR TEXT)";
        db.execSQL(CREATE_COMPONENT_TABLE);

        // Must match the preset table created in createPositionPresetTable column for column. The
        // loaders and insertPreset depend on every one of these names.
        String CREATE_PRESET_TABLE = "CREATE TABLE IF NOT EXISTS POSITION_PRESET" +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "NAME TEXT," +
                "ICON_NAME TEXT," +
                "STYLE TEXT," +
                "CENTER_X NUMERIC," +
                "CENTER_Y NUMERIC," +
                "WIDTH NUMERIC," +
                "HEIGHT NUMERIC," +
                "REF_WIDTH NUMERIC," +
                "REF_HEIGHT NUMERIC," +
                "ROTATION NUMERIC," +
                "SCALE NUMERIC," +
                "MARGIN NUMERIC," +
                "CROSS_OR_PLUS TEXT," +
                "HUE_VALUE INTEGER," +
                "OPACITY INTEGER," +
                "COLOR INTEGER," +
                "COLOR_OR_HUE INTEGER," +
                "IS_USERS INTEGER," +
                "IS_APPLIED INTEGER);";
        db.execSQL(CREATE_PRESET_TABLE);

        // One row is kept here with ID 1, read by getDailyLimit and written by updateDailyLimit,
        // both of which select ID 1.
        String CREATE_DAILY_LIMIT_TABLE = "CREATE TABLE IF NOT EXISTS DAILY_LIMIT ("
                + "ID INTEGER PRIMARY KEY, "
                + "SERVER_PHOTO_LIMIT INTEGER, "
                + "SERVER_PDF_LIMIT INTEGER, "
                + "SERVER_VIDEO_LIMIT INTEGER, "
                + "LOCAL_PHOTO_LIMIT INTEGER, "
                + "LOCAL_PDF_LIMIT INTEGER, "
                + "LOCAL_VIDEO_LIMIT INTEGER, "
                + "LAST_DATE TEXT, "
                + "NOTIFICATION_WORKER_ID TEXT)";
        db.execSQL(CREATE_DAILY_LIMIT_TABLE);

        // Seeds the default limits right after the table is created, so getDailyLimit finds a row
        // on a new install.
        insertDefaultDailyLimit(db);

        Log.d("DatabaseHandler", "Create DB Structure End.");
        return true;
    }

    /**
     * Version 5 migration. Databases older than 4 first run the version 4 steps, which run the
     * version 3 steps themselves when older than 3. Then the DAILY_LIMIT table and its default row
     * are added. For example, old version 1 runs createPositionPresetTable, the PDF-only template
     * copy, the table creation and the default insert, in that order.
     */
    private void upgradeDailyLimitTable(SQLiteDatabase db, int oldVersionCode) {
        if(oldVersionCode < 4) {
            upgradePresetTable(db, oldVersionCode);
        }
        String CREATE_DAILY_LIMIT_TABLE = "CREATE TABLE IF NOT EXISTS DAILY_LIMIT ("
                + "ID INTEGER PRIMARY KEY, "
                + "SERVER_PHOTO_LIMIT INTEGER, "
                + "SERVER_PDF_LIMIT INTEGER, "
                + "SERVER_VIDEO_LIMIT INTEGER, "
                + "LOCAL_PHOTO_LIMIT INTEGER, "
                + "LOCAL_PDF_LIMIT INTEGER, "
                + "LOCAL_VIDEO_LIMIT INTEGER, "
                + "LAST_DATE TEXT, "
                + "NOTIFICATION_WORKER_ID TEXT)";
        db.execSQL(CREATE_DAILY_LIMIT_TABLE);

        insertDefaultDailyLimit(db);
    }

    /**
     * Removes every template of the given type together with its components and texts. Returns
     * false if any step throws. Children are deleted first because their subqueries read
     * TEMPLATES. Matching a type that has no templates still returns true.
     */
    public boolean deleteTemplatesByType(String type) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            db.execSQL("DELETE FROM COMPONENT_INFO WHERE TEMPLATE_ID IN (SELECT TEMPLATE_ID FROM " +
                    "TEMPLATES WHERE TYPE =?)", new Object[]{String.valueOf(type)});
            db.execSQL("DELETE FROM TEXT_INFO WHERE TEMPLATE_ID IN (SELECT TEMPLATE_ID FROM " +
                    "TEMPLATES WHERE TYPE =?)", new Object[]{String.valueOf(type)});
            db.execSQL("DELETE FROM TEMPLATES WHERE TYPE =?", new Object[]{String.valueOf(type)});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }
        return false;
    }

    /**
     * Lists components whose STKR_PATH contains "DCIM", or contains "Pictures" but not this app's
     * package name. Each result is a ComponentPath with the component id and path. SQLite's LIKE
     * ignores case for ASCII letters, so "dcim" or "pictures" also match.
     */
    public ArrayList loadExternalComponentPaths() {

        ArrayList ComponentList = new ArrayList();
        String sql = "SELECT COMP_ID ,STKR_PATH  FROM COMPONENT_INFO" +
                " WHERE STKR_PATH LIKE '%DCIM%' OR (STKR_PATH LIKE '%Pictures%' AND STKR_PATH NOT LIKE '%" + context.getPackageName() + "%')";

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    ComponentPath componentPath = new ComponentPath();
                    componentPath.setId(cursor.getInt(cursor.getColumnIndexOrThrow("COMP_ID")));
                    componentPath.setPath(cursor.getString(cursor.getColumnIndexOrThrow("STKR_PATH")));
                    ComponentList.add(componentPath);

                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        Log.e("templateList size is", "" + ComponentList.size());
        return ComponentList;
    }

    /**
     * Reads the components of one template that have the given TYPE, with positions as stored and
     * no rescaling. The template id is quoted to match the TEXT-typed TEMPLATE_ID column, where
     * ContentValues stored it as text.
     */
    public ArrayList loadComponentsByTemplateAndType(int templateId, String type) {
        ArrayList list = new ArrayList();
        String sql = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + templateId
                + "' AND TYPE = ?";

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    ComponentInfo componentInfo = new ComponentInfo();
                    componentInfo.setCompId(cursor.getInt(cursor.getColumnIndexOrThrow("COMP_ID")));
                    componentInfo.setTemplateId(cursor.getInt(cursor.getColumnIndexOrThrow("TEMPLATE_ID")));
                    componentInfo.setPosX(cursor.getFloat(cursor.getColumnIndexOrThrow("POS_X")));
                    componentInfo.setPosY(cursor.getFloat(cursor.getColumnIndexOrThrow("POS_Y")));
                    componentInfo.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("WIDHT")));
                    componentInfo.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("HEIGHT")));
                    componentInfo.setRotation(cursor.getFloat(cursor.getColumnIndexOrThrow("ROTATION")));
                    componentInfo.setYRotation(cursor.getFloat(cursor.getColumnIndexOrThrow("Y_ROTATION")));
                    componentInfo.setResId(cursor.getString(cursor.getColumnIndexOrThrow("RES_ID")));
                    componentInfo.setType(cursor.getString(cursor.getColumnIndexOrThrow("TYPE")));
                    componentInfo.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("ORDER_")));
                    componentInfo.setStcColor(cursor.getInt(cursor.getColumnIndexOrThrow("STC_COLOR")));
                    componentInfo.setStcOpacity(cursor.getInt(cursor.getColumnIndexOrThrow("STC_OPACITY")));
                    componentInfo.setXRotateProgress(cursor.getInt(cursor.getColumnIndexOrThrow("XROTATEPROG")));
                    componentInfo.setYRotateProgress(cursor.getInt(cursor.getColumnIndexOrThrow("YROTATEPROG")));
                    componentInfo.setZRotateProgress(cursor.getInt(cursor.getColumnIndexOrThrow("ZROTATEPROG")));
                    componentInfo.setStcScale(cursor.getInt(cursor.getColumnIndexOrThrow("STC_SCALE")));
                    componentInfo.setStkrPath(cursor.getString(cursor.getColumnIndexOrThrow("STKR_PATH")));
                    componentInfo.setColorType(cursor.getString(cursor.getColumnIndexOrThrow("COLORTYPE")));
                    componentInfo.setStcHue(cursor.getInt(cursor.getColumnIndexOrThrow("STC_HUE")));
                    componentInfo.setFieldOne(cursor.getInt(cursor.getColumnIndexOrThrow("FIELD_ONE")));
                    componentInfo.setFieldTwo(cursor.getString(cursor.getColumnIndexOrThrow("FIELD_TWO")));
                    componentInfo.setFieldThree(cursor.getString(cursor.getColumnIndexOrThrow("FIELD_THREE")));
                    componentInfo.setFieldFour(cursor.getString(cursor.getColumnIndexOrThrow("FIELD_FOUR")));
                    list.add(componentInfo);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Counts component rows in other templates whose STKR_PATH starts with path, because the bound
     * pattern is path followed by "%". For example, path "/a/b.png" with template 7 counts
     * matching rows where TEMPLATE_ID is not 7. COUNT(TYPE) leaves out rows whose TYPE is null.
     * Returns 0 when nothing matches.
     */
    public int countComponentsByPath(int templateId, String path) {
        String selectQuery = "select COUNT(TYPE) from COMPONENT_INFO"
                + " where STKR_PATH LIKE ? and TEMPLATE_ID!=" + templateId + ";";
        int tabCnt = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{path + "%"});
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                tabCnt = cursor.getInt(0);
            }
            cursor.close();
        }
        db.close();

        return tabCnt;
    }

    /**
     * Returns the row with ID 1 as a DailyLimit, or null when that row does not exist. Unlike most
     * readers in this class, it leaves the database open.
     */
    public DailyLimit getDailyLimit() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selection = "ID = ?";
        String[] selectionArgs = { "1" }; // KEEPING ONLY 1 ROW ALWAYS

        Cursor cursor = db.query(
                "DAILY_LIMIT",
                null, selection, selectionArgs,
                null, null, null);

        DailyLimit dailyLimit = null;
        if (cursor != null && cursor.moveToFirst()) {
            dailyLimit = new DailyLimit();
            dailyLimit.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
            dailyLimit.setServerPhotoLimit(cursor.getInt(cursor.getColumnIndexOrThrow("SERVER_PHOTO_LIMIT")));
            dailyLimit.setServerPdfLimit(cursor.getInt(cursor.getColumnIndexOrThrow("SERVER_PDF_LIMIT")));
            dailyLimit.setServerVideoLimit(cursor.getInt(cursor.getColumnIndexOrThrow("SERVER_VIDEO_LIMIT")));
            dailyLimit.setLocalPhotoLimit(cursor.getInt(cursor.getColumnIndexOrThrow("LOCAL_PHOTO_LIMIT")));
            dailyLimit.setLocalPdfLimit(cursor.getInt(cursor.getColumnIndexOrThrow("LOCAL_PDF_LIMIT")));
            dailyLimit.setLocalVideoLimit(cursor.getInt(cursor.getColumnIndexOrThrow("LOCAL_VIDEO_LIMIT")));
            dailyLimit.setLastDate(cursor.getString(cursor.getColumnIndexOrThrow("LAST_DATE")));
            dailyLimit.setNotificationWorkerId(cursor.getString(cursor.getColumnIndexOrThrow("NOTIFICATION_WORKER_ID")));
            cursor.close();
        }

        return dailyLimit;
    }

    /**
     * Counts all presets with the given style, user presets and themes together. The bound style
     * behaves like the one in loadPresetsByStyleAndUsers.
     */
    public int countPresetsByStyle(String style) {
        String selectQuery="SELECT COUNT(*) FROM POSITION_PRESET WHERE STYLE=?";
        int tabCnt = 0;
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(style)});
        if(cursor != null)
        {
            if(cursor.getCount() > 0 && cursor.moveToFirst())
            {
                tabCnt = cursor.getInt(0);
            }
            cursor.close();
        }
        db.close();

        return tabCnt;
    }

    /**
     * Puts user presets (IS_USERS 1) first, in the reverse of the order the query returned them,
     * then themes (IS_USERS 0) in query order. For example, user rows A, B, C and themes T1, T2
     * give C, B, A, T1, T2. Rows with any other IS_USERS value are left out.
     */
    public ArrayList getPresets() {
        ArrayList<ColorStyle> presetList = new ArrayList<>();

        ArrayList<ColorStyle> userPresetList = loadPresetsByUsers(1); // Extract "available user-presets" from db...

        Collections.reverse(userPresetList);

        ArrayList<ColorStyle> themePresetList = loadPresetsByUsers(0); // Extract "themes" from db...

        presetList.addAll(userPresetList); // Add to global preset-list at first...

        presetList.addAll(themePresetList); // Then add "themes" which are supposed to come at last...

        return presetList;
    }

    /**
     * Same ordering as getPresets, limited to one style. Each of the two loads opens and closes
     * the database separately.
     */
    public ArrayList getPresetsByStyle(String style) {
        ArrayList<ColorStyle> presetList = new ArrayList<>();

        ArrayList<ColorStyle> userPresetList = loadPresetsByStyleAndUsers(style, 1); // Extract "available user-presets" from db...

        Collections.reverse(userPresetList);

        ArrayList<ColorStyle> themePresetList = loadPresetsByStyleAndUsers(style, 0); // Extract "themes" from db...

        presetList.addAll(userPresetList); // Add to global preset-list at first...

        presetList.addAll(themePresetList); // Then add "themes" which in supposed to be last...

        return presetList;
    }
    /**
     * Returns a Template built from the matching row. When no row matches, it returns a freshly
     * constructed Template instead of null, so callers cannot test for null to detect a missing
     * id. TEMPLATE_ID is the primary key, so the loop sets the fields at most once.
     */
    public Template getTemplateById(int templateId) {
        Template template = new Template();

        String sql = "SELECT  * FROM TEMPLATES WHERE TEMPLATE_ID = " + templateId + ";";

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null) {
            if(cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    template.setTemplateId(cursor.getInt(cursor.getColumnIndexOrThrow("TEMPLATE_ID")));
                    template.setThumbUri(cursor.getString(cursor.getColumnIndexOrThrow("THUMB_URI")));
                    template.setFrameName(cursor.getString(cursor.getColumnIndexOrThrow("FRAME_NAME")));
                    template.setRatio(cursor.getString(cursor.getColumnIndexOrThrow("RATIO")));
                    template.setProfileType(cursor.getString(cursor.getColumnIndexOrThrow("PROFILE_TYPE")));
                    template.setSeekValue(cursor.getString(cursor.getColumnIndexOrThrow("SEEK_VALUE")));
                    template.setType(cursor.getString(cursor.getColumnIndexOrThrow("TYPE")));
                    template.setTempPath(cursor.getString(cursor.getColumnIndexOrThrow("TEMP_PATH")));
                    template.setTempColor(cursor.getString(cursor.getColumnIndexOrThrow("TEMP_COLOR")));
                    template.setOverlayName(cursor.getString(cursor.getColumnIndexOrThrow("OVERLAY_NAME")));
                    template.setOverlayOpacity(cursor.getInt(cursor.getColumnIndexOrThrow("OVERLAY_OPACITY")));
                    template.setOverlayBlur(cursor.getInt(cursor.getColumnIndexOrThrow("OVERLAY_BLUR")));
                    template.setShapeName(cursor.getString(cursor.getColumnIndexOrThrow("SHAP_NAME")));
                    template.setReferenceWidth(cursor.getInt(cursor.getColumnIndexOrThrow("REFERENCE_WIDTH")));
                    template.setReferenceHeight(cursor.getInt(cursor.getColumnIndexOrThrow("REFERENCE_HEIGHT")));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return template;
    }

    /**
     * Deletes the file if it exists and logs whether File.delete succeeded. A missing file is only
     * logged.
     */
    public void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Log.d("DatabaseHandler", "File Deleted: " + file.delete());
        } else {
            Log.d("DatabaseHandler", "File not exist to delete.");
        }
    }

    /**
     * Same path filter as loadExternalComponentPaths, applied to TEMPLATES.TEMP_PATH. The template
     * id is carried in ComponentPath's id field.
     */
    public ArrayList loadExternalTemplatePaths() {
        ArrayList templateList = new ArrayList();
        String sql = "SELECT TEMPLATE_ID ,TEMP_PATH  FROM TEMPLATES" +
                " WHERE TEMP_PATH LIKE '%DCIM%' OR (TEMP_PATH LIKE '%Pictures%' AND TEMP_PATH NOT LIKE '%" + context.getPackageName() + "%')";

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null)
        {
            if(cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do {
                    ComponentPath template = new ComponentPath();
                    template.setId(cursor.getInt(cursor.getColumnIndexOrThrow("TEMPLATE_ID")));
                    template.setPath(cursor.getString(cursor.getColumnIndexOrThrow("TEMP_PATH")));
                    templateList.add(template);

                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        Log.e("templateList size is", "" + templateList.size());
        return templateList;
    }

    /**
     * Returns the number of preset rows deleted: 1 for an existing id, 0 for an unknown id or when
     * an exception was caught.
     */
    public int deletePreset(int index) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            int status = db.delete("POSITION_PRESET", "ID = ?",
                    new String[]{String.valueOf(index)});
            db.close();
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }
        return 0;
    }

    /**
     * Deletes the template row and then its components and texts, each in its own statement. The
     * quoted id still matches the INTEGER primary key, because SQLite converts '5' to 5 for that
     * comparison. Returns true if no statement threw, even when no row matched.
     */
    public boolean deleteTemplate(int templateId) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            db.execSQL("DELETE FROM TEMPLATES WHERE TEMPLATE_ID='"+templateId+"'");
            db.execSQL("DELETE FROM COMPONENT_INFO WHERE TEMPLATE_ID='"+templateId+"'");
            db.execSQL("DELETE FROM TEXT_INFO WHERE TEMPLATE_ID='"+templateId+"'");

            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }
        return false;
    }

    /**
     * Reads all templates of one type in the order SQLite returns them, including their stored
     * reference size.
     */
    public ArrayList loadTemplatesByType(String type) {
        ArrayList list = new ArrayList();
        String sql = "SELECT  * FROM TEMPLATES WHERE TYPE = ?";

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
        if(cursor != null)
        {
            if(cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do {
                    Template template = new Template();
                    template.setTemplateId(cursor.getInt(cursor.getColumnIndexOrThrow("TEMPLATE_ID")));
                    template.setThumbUri(cursor.getString(cursor.getColumnIndexOrThrow("THUMB_URI")));
                    template.setFrameName(cursor.getString(cursor.getColumnIndexOrThrow("FRAME_NAME")));
                    template.setRatio(cursor.getString(cursor.getColumnIndexOrThrow("RATIO")));
                    template.setProfileType(cursor.getString(cursor.getColumnIndexOrThrow("PROFILE_TYPE")));
                    template.setSeekValue(cursor.getString(cursor.getColumnIndexOrThrow("SEEK_VALUE")));
                    template.setType(cursor.getString(cursor.getColumnIndexOrThrow("TYPE")));
                    template.setTempPath(cursor.getString(cursor.getColumnIndexOrThrow("TEMP_PATH")));
                    template.setTempColor(cursor.getString(cursor.getColumnIndexOrThrow("TEMP_COLOR")));
                    template.setOverlayName(cursor.getString(cursor.getColumnIndexOrThrow("OVERLAY_NAME")));
                    template.setOverlayOpacity(cursor.getInt(cursor.getColumnIndexOrThrow("OVERLAY_OPACITY")));
                    template.setOverlayBlur(cursor.getInt(cursor.getColumnIndexOrThrow("OVERLAY_BLUR")));
                    template.setShapeName(cursor.getString(cursor.getColumnIndexOrThrow("SHAP_NAME")));
                    template.setReferenceWidth(cursor.getInt(cursor.getColumnIndexOrThrow("REFERENCE_WIDTH")));
                    template.setReferenceHeight(cursor.getInt(cursor.getColumnIndexOrThrow("REFERENCE_HEIGHT")));
                    list.add(template);
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * "RANDOM" returns only templates of the given type, shuffled by SQLite. Any other orientation
     * ignores type and returns every template. From the template screen they are ordered by TYPE
     * text descending, so USER, then PDF, then DEFAULT, newest id first within each. Otherwise
     * USER comes first, DEFAULT second and all others last, each newest first. orientation must
     * not be null, because equals is called on it.
     */
    public ArrayList loadTemplatesSorted(String type, String orientation, boolean isFromTemplateFragment) {
        ArrayList list = new ArrayList();
        String sql;
        // Stays null for the two queries without placeholders, which rawQuery accepts.
        String[] args = null;
        if(orientation.equals("RANDOM")) {
            sql = "SELECT  * FROM TEMPLATES WHERE TYPE=? ORDER BY random();";
            args = new String[]{String.valueOf(type)};
        }else {
            if(isFromTemplateFragment) {
                sql = "SELECT  * FROM TEMPLATES ORDER BY TYPE DESC , TEMPLATE_ID DESC;";
            }else {
                sql = "SELECT * FROM TEMPLATES ORDER BY CASE WHEN TYPE='USER' THEN 0 WHEN TYPE='DEFAULT' THEN 1 ELSE 2 END, TEMPLATE_ID DESC;";
            }
        }

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, args);
        if(cursor != null)
        {
            if(cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do {
                    Template template = new Template();
                    template.setTemplateId(cursor.getInt(cursor.getColumnIndexOrThrow("TEMPLATE_ID")));
                    template.setThumbUri(cursor.getString(cursor.getColumnIndexOrThrow("THUMB_URI")));
                    template.setFrameName(cursor.getString(cursor.getColumnIndexOrThrow("FRAME_NAME")));
                    template.setRatio(cursor.getString(cursor.getColumnIndexOrThrow("RATIO")));
                    template.setProfileType(cursor.getString(cursor.getColumnIndexOrThrow("PROFILE_TYPE")));
                    template.setSeekValue(cursor.getString(cursor.getColumnIndexOrThrow("SEEK_VALUE")));
                    template.setType(cursor.getString(cursor.getColumnIndexOrThrow("TYPE")));
                    template.setTempPath(cursor.getString(cursor.getColumnIndexOrThrow("TEMP_PATH")));
                    template.setTempColor(cursor.getString(cursor.getColumnIndexOrThrow("TEMP_COLOR")));
                    template.setOverlayName(cursor.getString(cursor.getColumnIndexOrThrow("OVERLAY_NAME")));
                    template.setOverlayOpacity(cursor.getInt(cursor.getColumnIndexOrThrow("OVERLAY_OPACITY")));
                    template.setOverlayBlur(cursor.getInt(cursor.getColumnIndexOrThrow("OVERLAY_BLUR")));
                    template.setShapeName(cursor.getString(cursor.getColumnIndexOrThrow("SHAP_NAME")));
                    template.setReferenceWidth(cursor.getInt(cursor.getColumnIndexOrThrow("REFERENCE_WIDTH")));
                    template.setReferenceHeight(cursor.getInt(cursor.getColumnIndexOrThrow("REFERENCE_HEIGHT")));
                    list.add(template);
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Reads a template's texts with stored positions and sizes. TEXT_ID goes into the size field
     * and FIELD_TWO into the label field, mirroring insertText.
     */
    public ArrayList loadTextsByTemplate(int templateId) {
        ArrayList list = new ArrayList();
        String sql = "SELECT * FROM TEXT_INFO WHERE TEMPLATE_ID='" + templateId + "'";
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null)
        {
            if(cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do {
                    TextStyle2 text = new TextStyle2();
                    text.setSize(cursor.getInt(cursor.getColumnIndexOrThrow("TEXT_ID")));
                    text.setTemplateId(cursor.getInt(cursor.getColumnIndexOrThrow("TEMPLATE_ID")));
                    text.setText(cursor.getString(cursor.getColumnIndexOrThrow("TEXT")));
                    text.setFontName(cursor.getString(cursor.getColumnIndexOrThrow("FONT_NAME")));
                    text.setTextColor(cursor.getInt(cursor.getColumnIndexOrThrow("TEXT_COLOR")));
                    text.setTextAlpha(cursor.getInt(cursor.getColumnIndexOrThrow("TEXT_ALPHA")));
                    text.setShadowColor(cursor.getInt(cursor.getColumnIndexOrThrow("SHADOW_COLOR")));
                    text.setShadowProg(cursor.getInt(cursor.getColumnIndexOrThrow("SHADOW_PROG")));
                    text.setBgDrawable(cursor.getString(cursor.getColumnIndexOrThrow("BG_DRAWABLE")));
                    text.setBgColor(cursor.getInt(cursor.getColumnIndexOrThrow("BG_COLOR")));
                    text.setBgAlpha(cursor.getInt(cursor.getColumnIndexOrThrow("BG_ALPHA")));
                    text.setXPos(cursor.getFloat(cursor.getColumnIndexOrThrow("POS_X")));
                    text.setYPos(cursor.getFloat(cursor.getColumnIndexOrThrow("POS_Y")));
                    text.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("WIDHT")));
                    text.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("HEIGHT")));
                    text.setRotation(cursor.getFloat(cursor.getColumnIndexOrThrow("ROTATION")));
                    text.setTag(cursor.getString(cursor.getColumnIndexOrThrow("TYPE")));
                    text.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("ORDER_")));
                    text.setXRotateProg(cursor.getInt(cursor.getColumnIndexOrThrow("XROTATEPROG")));
                    text.setYRotateProg(cursor.getInt(cursor.getColumnIndexOrThrow("YROTATEPROG")));
                    text.setZRotateProg(cursor.getInt(cursor.getColumnIndexOrThrow("ZROTATEPROG")));
                    text.setCurveRotateProg(cursor.getInt(cursor.getColumnIndexOrThrow("CURVEPROG")));
                    text.setFieldOne(cursor.getInt(cursor.getColumnIndexOrThrow("FIELD_ONE")));
                    text.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("FIELD_TWO")));
                    text.setHint(cursor.getString(cursor.getColumnIndexOrThrow("FIELD_THREE")));
                    text.setFontFamily(cursor.getString(cursor.getColumnIndexOrThrow("FIELD_FOUR")));
                    text.setGravity(cursor.getString(cursor.getColumnIndexOrThrow("TEXT_GRAVITY")));
                    list.add(text);
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Opens, inserts and closes, and drops the new row id. Use insertComponent with an open
     * database to batch inserts or to get the id.
     */
    public void saveComponent(ComponentInfo componentInfo) {
        SQLiteDatabase db = getWritableDatabase();
        insertComponent(componentInfo, db);
        db.close();
    }

    /**
     * Writes every component field except COMP_ID, so SQLite assigns a new rowid. Returns that id,
     * or -1 if the insert fails. The caller owns db and its transaction; copyTemplates passes the
     * database it holds open during the import.
     */
    public long insertComponent(ComponentInfo componentInfo, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("TEMPLATE_ID", componentInfo.getTemplateId());
        values.put("POS_X", componentInfo.getPosX());
        values.put("POS_Y", componentInfo.getPosY());
        values.put("WIDHT", componentInfo.getWidth());
        values.put("HEIGHT", componentInfo.getHeight());
        values.put("ROTATION", componentInfo.getRotation());
        values.put("Y_ROTATION", componentInfo.getYRotation());
        values.put("RES_ID", componentInfo.getResId());
        values.put("TYPE", componentInfo.getType());
        values.put("ORDER_", componentInfo.getOrder());
        values.put("STC_COLOR", componentInfo.getStcColor());
        values.put("STC_OPACITY", componentInfo.getStcOpacity());
        values.put("XROTATEPROG", componentInfo.getXRotateProgress());
        values.put("YROTATEPROG", componentInfo.getYRotateProgress());
        values.put("ZROTATEPROG", componentInfo.getZRotateProgress());
        values.put("STC_SCALE", componentInfo.getStcScale());
        values.put("STKR_PATH", componentInfo.getStkrPath());
        values.put("COLORTYPE", componentInfo.getColorType());
        values.put("STC_HUE", componentInfo.getStcHue());
        values.put("FIELD_ONE", componentInfo.getFieldOne());
        values.put("FIELD_TWO", componentInfo.getFieldTwo());
        values.put("FIELD_THREE", componentInfo.getFieldThree());
        values.put("FIELD_FOUR", componentInfo.getFieldFour());

        return db.insert("COMPONENT_INFO", null, values);
    }

    /**
     * Inverse of the preset loaders' mapping, getter by getter. ID is AUTOINCREMENT and not
     * written, so each insert gets a new id that is never reused after deletes. Returns the id, or
     * -1 on failure.
     */
    public long insertPreset(ColorStyle preset, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("NAME", preset.getTitle());
        values.put("ICON_NAME", preset.getIconName());
        values.put("STYLE", preset.getStyleType());
        values.put("CENTER_X", preset.getRotation());
        values.put("CENTER_Y", preset.getScale());
        values.put("WIDTH", preset.getMargin());
        values.put("HEIGHT", preset.getOffset());
        values.put("REF_WIDTH", preset.getHueProgress());
        values.put("REF_HEIGHT", preset.getOpacityProgress());
        values.put("ROTATION", preset.getRotationProgress());
        values.put("SCALE", preset.getDelay());
        values.put("MARGIN", preset.getStroke());
        values.put("CROSS_OR_PLUS", preset.getCrossMode());
        values.put("HUE_VALUE", preset.getColorOrHue());
        values.put("OPACITY", preset.getOpacity());
        values.put("COLOR", preset.getStyleHue());
        values.put("COLOR_OR_HUE", preset.getStyleOpacity());
        values.put("IS_USERS", preset.getDurationValue());
        values.put("IS_APPLIED", preset.getStyleScale());

        return db.insert("POSITION_PRESET", null, values);
    }

    /**
     * Inserts the preset only when no existing row has the same NAME, compared case-sensitively by
     * "=". Returns -1 when the name is taken. insertPreset also returns -1 on failure, so -1 alone
     * does not tell the two apart. A null title makes the argument binding throw.
     */
    public long savePresetIfNew(ColorStyle preset) {
        SQLiteDatabase db = getWritableDatabase();
        boolean exists = false;
        Cursor cursor = db.rawQuery("SELECT * FROM POSITION_PRESET WHERE NAME = ?", new String[]{ preset.getTitle() });
        if(cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        if(exists) {
            db.close();
            return -1;
        }
        long presetId = insertPreset(preset, db);
        db.close();
        return presetId;
    }

    /**
     * Inserts one template through insertTemplate and returns its new id, which callers use as
     * TEMPLATE_ID for the template's components and texts.
     */
    public long saveTemplate(Template template) {
        SQLiteDatabase db = getWritableDatabase();
        long tempId = insertTemplate(template, db);
        db.close();
        return tempId;
    }

    /**
     * Reports whether any preset already uses this NAME, with the same exact match as
     * savePresetIfNew but without inserting.
     */
    public boolean presetNameExists(String title) {
        boolean exists = false;
        SQLiteDatabase db = getWritableDatabase();
        String selection = "NAME = ?";
        String[] selectionArgs = { title };
        Cursor cursor = db.rawQuery("SELECT * FROM POSITION_PRESET WHERE "+selection, selectionArgs);
        if(cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }

        if(exists) {
            db.close();
            return true;
        }else {
            db.close();
            return false;
        }
    }

    /**
     * TEMPLATE_ID is not written, so the INTEGER PRIMARY KEY takes the next rowid and the returned
     * value is the new template's id, or -1 on failure. The caller keeps ownership of db.
     */
    public long insertTemplate(Template template, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("THUMB_URI", template.getThumbUri());
        values.put("FRAME_NAME", template.getFrameName());
        values.put("RATIO", template.getRatio());
        values.put("PROFILE_TYPE", template.getProfileType());
        values.put("SEEK_VALUE", template.getSeekValue());
        values.put("TYPE", template.getType());
        values.put("TEMP_PATH", template.getTempPath());
        values.put("TEMP_COLOR", template.getTempColor());
        values.put("OVERLAY_NAME", template.getOverlayName());
        values.put("OVERLAY_OPACITY", template.getOverlayOpacity());
        values.put("OVERLAY_BLUR", template.getOverlayBlur());
        values.put("SHAP_NAME", template.getShapeName());
        values.put("REFERENCE_WIDTH", template.getReferenceWidth());
        values.put("REFERENCE_HEIGHT", template.getReferenceHeight());

        return db.insert("TEMPLATES", null, values);
    }

    /**
     * Inserts one text row and closes the database, dropping the new TEXT_ID.
     */
    public void saveText(TextStyle2 text) {
        SQLiteDatabase db = getWritableDatabase();
        insertText(text, db);
        db.close();
    }

    /**
     * Writes every text field except TEXT_ID. The label goes to FIELD_TWO, the hint to FIELD_THREE
     * and the font family to FIELD_FOUR, matching what loadTextsByTemplate reads back. Returns the
     * new rowid, or -1 on failure.
     */
    public long insertText(TextStyle2 text, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("TEMPLATE_ID", text.getTemplateId());
        values.put("TEXT", text.getText());
        values.put("FONT_NAME", text.getFontName());
        values.put("TEXT_COLOR", text.getTextColor());
        values.put("TEXT_ALPHA", text.getTextAlpha());
        values.put("SHADOW_COLOR", text.getShadowColor());
        values.put("SHADOW_PROG", text.getShadowProg());
        values.put("BG_DRAWABLE", text.getBgDrawable());
        values.put("BG_COLOR", text.getBgColor());
        values.put("BG_ALPHA", text.getBgAlpha());
        values.put("POS_X", text.getXPos());
        values.put("POS_Y", text.getYPos());
        values.put("WIDHT", text.getWidth());
        values.put("HEIGHT", text.getHeight());
        values.put("ROTATION", text.getRotation());
        values.put("TYPE", text.getTag());
        values.put("ORDER_", text.getOrder());
        values.put("XROTATEPROG", text.getXRotateProg());
        values.put("YROTATEPROG", text.getYRotateProg());
        values.put("ZROTATEPROG", text.getZRotateProg());
        values.put("CURVEPROG", text.getCurveRotateProg());
        values.put("FIELD_ONE", text.getFieldOne());
        values.put("FIELD_TWO", text.getLabel());
        values.put("FIELD_THREE", text.getHint());
        values.put("FIELD_FOUR", text.getFontFamily());
        values.put("TEXT_GRAVITY", text.getTextGravity());

        return db.insert("TEXT_INFO", null, values);
    }

    /**
     * With a null where clause, every TEMPLATES row gets the same reference size. Returns the
     * number of rows changed, which is the template count. The database is left open.
     */
    public int updateTemplateReferenceSize(int width, int height) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("REFERENCE_WIDTH", width);
        values.put("REFERENCE_HEIGHT", height);

        return db.update("TEMPLATES", values, null, null);
    }

    /**
     * The new path is bound as an argument, and the id is concatenated as a number. Returns true
     * whenever no exception occurred, including when no component has that id.
     */
    public boolean updateComponentPath(String val,int id) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            String val1 = "UPDATE COMPONENT_INFO set STKR_PATH = ? where COMP_ID = " + id + " ;";
            Log.i("getFileName1", "" + val1);
            db.execSQL(val1, new Object[]{String.valueOf(val)});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("getFileName1", "" + e.getMessage());
            ErrorLogger.log(e, "Exception");
        }

        return false;
    }

    /**
     * Overwrites all columns of the ID 1 row except ID and returns the rows changed: 1 normally, 0
     * if the row is missing. It does not insert a missing row.
     */
    public int updateDailyLimit(DailyLimit dailyLimit) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("SERVER_PHOTO_LIMIT", dailyLimit.getServerPhotoLimit());
        values.put("SERVER_PDF_LIMIT", dailyLimit.getServerPdfLimit());
        values.put("SERVER_VIDEO_LIMIT", dailyLimit.getServerVideoLimit());
        values.put("LOCAL_PHOTO_LIMIT", dailyLimit.getLocalPhotoLimit());
        values.put("LOCAL_PDF_LIMIT", dailyLimit.getLocalPdfLimit());
        values.put("LOCAL_VIDEO_LIMIT", dailyLimit.getLocalVideoLimit());
        values.put("LAST_DATE", dailyLimit.getLastDate());
        values.put("NOTIFICATION_WORKER_ID", dailyLimit.getNotificationWorkerId());

        String selection = "ID = ?";
        String[] selectionArgs = { "1" }; // KEEPING ONLY 1 ROW ALWAYS

        int rowsUpdated = db.update("DAILY_LIMIT", values, selection, selectionArgs);

        return rowsUpdated;
    }


    /**
     * Runs three separate statements. A failure of the STICKERMASTER update is only logged; returns
     * true only if both text updates run without an exception.
     */
    public boolean updateStickerColors(String resId,int primary,int secondary,int tempId,int primaryId,int secondaryId) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            String val1 = "UPDATE STICKERMASTER SET PrimaryColor =" + primary + "," +
                    "SecondaryColor =" + secondary + "  WHERE resId = ? ;";
            // SQLite treats table and column names case-insensitively, so Text_info, Text_Id and
            // Template_id refer to TEXT_INFO, TEXT_ID and TEMPLATE_ID. primaryId and secondaryId
            // are matched against TEXT_ID.
            String val2 = "UPDATE  Text_info set TEXT_COLOR = " + primary +
                    " where Text_Id = " + primaryId + " and Template_id =" + tempId + " ;";
            String val3 = "UPDATE  Text_info set TEXT_COLOR = " + secondary +
                    " where Text_Id = " + secondaryId + " and Template_id =" + tempId + " ;";
            try {
                db.execSQL(val1, new Object[]{String.valueOf(resId)});
            } catch (SQLException e) {
                Log.d("DatabaseHandler", " Exception: " + e.getMessage());
            }
            db.execSQL(val2);
            db.execSQL(val3);
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }

        return false;
    }

    /**
     * Same pattern as updateComponentPath for TEMPLATES.TEMP_PATH. Returns true unless an
     * exception is thrown, even if no row matched.
     */
    public boolean updateTemplatePath(String val,int id) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            String val1 = "UPDATE TEMPLATES set TEMP_PATH = ? " +
                    "where TEMPLATE_ID = " + id + " ;";
            Log.i("getFileName1", "" + val1);
            db.execSQL(val1, new Object[]{String.valueOf(val)});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("getFileName1", "" + e.getMessage());
            ErrorLogger.log(e, "Exception");
        }

        return false;
    }

    /**
     * SQLiteOpenHelper calls this once, inside its own transaction, when the database file has no
     * version yet. It builds the schema, runs the full shipped-template copy, which temporarily
     * swaps that transaction as described in copyTemplates, and inserts the presets. It then sets
     * the reference size flag to false, because copied templates were just given this screen's
     * sizes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if(createTables(db)) {
            copyShippedTemplates(db, false); // Extract shipped templates to database...

            insertAllPresets(db);
        }

        if(this.context != null) {
            SharedPreferences Pref = this.context.getSharedPreferences("DBUpdate", Context.MODE_PRIVATE);
            if(Pref != null) {
                SharedPreferences.Editor editor = Pref.edit();
                if (editor != null) {
                    editor.putBoolean("NeedsTemplateReferenceWidthHeightUpdate", false);
                    editor.apply();
                    editor.commit();
                }
            }
        }
    }

    /**
     * Each branch needs newVersion to equal its target, and the first matching branch wins. With
     * the current version 5, an upgrade from any older version takes the last branch. That branch
     * chains down through the older steps, so version 1 or 2 runs the version 3 and 4 work and
     * then the daily limit setup. The full template copy of the first branch runs only for a 1 to
     * 2 upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion == 1 && newVersion == 2){
            copyShippedTemplates(db, false);
        } else if(oldVersion <= 2 && newVersion == 3) {
            createPositionPresetTable(db);
        } else if(oldVersion <= 3 && newVersion == 4) {
            upgradePresetTable(db, oldVersion);
        } else if(oldVersion <= 4 && newVersion == 5) {
            upgradeDailyLimitTable(db, oldVersion);
        }
    }
}
