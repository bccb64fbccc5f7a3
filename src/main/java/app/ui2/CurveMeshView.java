package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

// CURVE VIEW
public class CurveMeshView extends View {
    private Context context;


    int meshX00;
    int meshY00;
    int meshX08;
    int meshY08;
    int meshX01;
    int meshY01;
    int meshX02;
    int meshY02;
    int meshX03;
    int meshY03;
    int meshX04;
    int meshY04;
    int meshX05;
    int meshY05;
    int meshX06;
    int meshY06;
    int meshX07;
    int meshY07;
    int meshX10;
    int meshY10;
    int meshX18;
    int meshY18;
    int meshX11;
    int meshY11;
    int meshX12;
    int meshY12;
    int meshX13;
    int meshY13;
    int meshX14;
    int meshY14;
    int meshX15;
    int meshY15;
    int meshX16;
    int meshY16;
    int meshX17;
    int meshY17;
    int meshX20;
    int meshY20;
    int meshX28;
    int meshY28;
    int meshX21;
    int meshY21;
    int meshX22;
    int meshY22;
    int meshX23;
    int meshY23;
    int meshX24;
    int meshY24;
    int meshX25;
    int meshY25;
    int meshX26;
    int meshY26;
    int meshX27;
    int meshY27;
    int meshX30;
    int meshY30;
    int meshX38;
    int meshY38;
    int meshX31;
    int meshY31;
    int meshX32;
    int meshY32;
    int meshX33;
    int meshY33;
    int meshX34;
    int meshY34;
    int meshX35;
    int meshY35;
    int meshX36;
    int meshY36;
    int meshX37;
    int meshY37;
    int meshX40;
    int meshY40;
    int meshX48;
    int meshY48;
    int meshX41;
    int meshY41;
    int meshX42;
    int meshY42;
    int meshX43;
    int meshY43;
    int meshX44;
    int meshY44;
    int meshX45;
    int meshY45;
    int meshX46;
    int meshY46;
    int meshX47;
    int meshY47;
    int meshX50;
    int meshY50;
    int meshX58;
    int meshY58;
    int meshX51;
    int meshY51;
    int meshX52;
    int meshY52;
    int meshX53;
    int meshY53;
    int meshX54;
    int meshY54;
    int meshX55;
    int meshY55;
    int meshX56;
    int meshY56;
    int meshX57;
    int meshY57;
    int meshX60;
    int meshY60;
    int meshX68;
    int meshY68;
    int meshX61;
    int meshY61;
    int meshX62;
    int meshY62;
    int meshX63;
    int meshY63;
    int meshX64;
    int meshY64;
    int meshX65;
    int meshY65;
    int meshX66;
    int meshY66;
    int meshX67;
    int meshY67;
    int meshX70;
    int meshY70;
    int meshX78;
    int meshY78;
    int meshX71;
    int meshY71;
    int meshX72;
    int meshY72;
    int meshX73;
    int meshY73;
    int meshX74;
    int meshY74;
    int meshX75;
    int meshY75;
    int meshX76;
    int meshY76;
    int meshX77;
    int meshY77;
    int meshX80;
    int meshY80;
    int meshX88;
    int meshY88;
    int meshX81;
    int meshY81;
    int meshX82;
    int meshY82;
    int meshX83;
    int meshY83;
    int meshX84;
    int meshY84;
    int meshX85;
    int meshY85;
    int meshX86;
    int meshY86;
    int meshX87;
    int meshY87;
    /**
     * This is the pixel offset of each row's control point from the row midpoint. 0 keeps rows
     * straight, and the sign chooses the bend direction.
     */
    int rotateProgress = 0;
    RelativeLayout layout;


    /**
     * layout is the view whose rendering gets warped. It may be null, in which case onDraw only
     * logs.
     */
    public CurveMeshView(Context context, RelativeLayout layout) {
        super(context);

        this.context = context;
        this.layout = layout;

        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Construit un chemin courbé (arc) entre deux points
     *
     * @param startX    La coordonnée X du point de départ.
     * @param startY    La coordonnée Y du point de départ.
     * @param endX      La coordonnée X du point d'arrivée.
     * @param endY      La coordonnée Y du point d'arrivée.
     * @param progress  Le décalage (en pixels) du point de contrôle, perpendiculairement à la droite.
     * @param canvas    Le Canvas (non utilisé dans cette méthode).
     * @param paintDraw Le Paint (non utilisé dans cette méthode).
     * @return          Le Path complet de la courbe Bézier.
     */
    public Path buildCurvePath(int startX, int startY, int endX, int endY, int progress, Canvas canvas, Paint paintDraw) {
        // Returns one cubic segment from start to end, and progress 0 yields a straight line.
        Path path = new Path();

        // 1. Calculer le point médian (le milieu de la ligne droite entre start et end)
        int midX = (endX - startX) / 2 + startX;
        // Integer halving truncates toward zero: start 0 and end 1081 give midX 540.
        int midY = (endY - startY) / 2 + startY;

        // Rotating the row direction by -90° points a left-to-right row's normal toward negative
        // y, so positive progress bows the row upward on screen.
        double defaultAngleMeshX08 = 90.0;

        // Composantes Y et X du vecteur entre le départ et le point médian
        float dy = midY - startY;
        float dx = midX - startX;
        // 2. Calculer l'angle de la droite (en degrés)
        double angleDegrees = Math.toDegrees(Math.atan2(dy, dx));

        // 3. Tourner l'angle de -90° pour obtenir la direction perpendiculaire
        double adjustedAngle = angleDegrees - defaultAngleMeshX08;

        // 4. Décaler le point de contrôle depuis le point médian de la valeur de progress
        double radControlAngle = Math.toRadians(adjustedAngle);
        double offsetBezierRadius = progress;
        float controlX = (float) (midX + Math.cos(radControlAngle) * offsetBezierRadius);
        // Example: start (0,0), end (1080,0) and progress 100 give mid (540,0), angle 0°, adjusted
        // -90° and control (540,-100).
        float controlY = (float) (midY + offsetBezierRadius * Math.sin(radControlAngle));

        // 5. Dessiner le chemin
        path.moveTo(startX, startY);
        // The first control point equals the start, so the bend peaks near t=2/3 at 4/9 of
        // progress: a progress of 100 lifts the row by about 44 px.
        path.cubicTo(startX, startY, controlX, controlY, endX, endY);

        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layout != null) {

            Paint paintDraw = new Paint();
            paintDraw.setColor(Color.GREEN); // Couleur de debug
            Canvas canvasDraw = canvas;

            // The mesh size follows layout's dimensions, not this view's own size.
            int width = layout.getWidth();
            int height = layout.getHeight();

            // createBitmap rejects a zero width or height, so an unmeasured layout draws nothing.
            if (width <= 0 || height <= 0) {
                return;
            }


            // A new ARGB_8888 bitmap is allocated on every draw at 4 bytes per pixel, so 1080×1920
            // takes about 8.3 MB.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Transférer le rendu du container du layout vers ce bitMap
            Canvas canvas2 = new Canvas(bitmap);
            // This is a snapshot of the layout's current rendering. The mesh warps this copy, not
            // the live views.
            layout.draw(canvas2);
            

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // The mesh has nine rows of nine vertices, because drawBitmapMesh with 8×8 cells needs
            // (8+1)×(8+1) points.
            Path[] paths = new Path[9];
            final int WIDTH_2 = 8; // Nombre de colonnes
            final int VERTS_2 = 8; // Nombre de lignes


            // Largeur des colonnes et hauteur des lignes
            int width10 = bitmapWidth / WIDTH_2;
            // Integer division leaves the remainder to the last row: a height of 1921 gives 240-px
            // rows and a final row of 241.
            int height10 = bitmapHeight / VERTS_2;


            // --- COLONNE 1 (x=0, points de 0 à bitmapHeight) ---
            meshX00 = 0; meshY00 = 0;
            meshX10 = 0; meshY10 = height10;
            meshX20 = 0; meshY20 = 2 * height10;
            meshX30 = 0; meshY30 = 3 * height10;
            // Point au milieu de la colonne
            meshX40 = 0; meshY40 = 4 * height10;
            meshX50 = 0; meshY50 = 5 * height10;
            meshX60 = 0; meshY60 = 6 * height10;
            meshX70 = 0; meshY70 = 7 * height10;
            // Point au bout bas de la colonne
            meshX80 = 0; meshY80 = bitmapHeight;

            // --- LIGNE 1 (y=0, points de 0 à bitmapWidth) ---
            meshX01 = width10; meshY01 = 0;
            meshX02 = 2 * width10; meshY02 = 0;
            meshX03 = 3 * width10; meshY03 = 0;
            // Point au milieu de la ligne
            meshX04 = 4 * width10; meshY04 = 0;
            meshX05 = 5 * width10; meshY05 = 0;
            meshX06 = 6 * width10; meshY06 = 0;
            meshX07 = 7 * width10; meshY07 = 0;
            meshX08 = bitmapWidth; meshY08 = 0;

            // Ligne 2
            meshX11 = width10; meshY11 = height10;
            meshX12 = 2 * width10; meshY12 = height10;
            meshX13 = 3 * width10; meshY13 = height10;
            // Point au milieu de la ligne
            meshX14 = 4 * width10; meshY14 = height10;
            meshX15 = 5 * width10; meshY15 = height10;
            meshX16 = 6 * width10; meshY16 = height10;
            meshX17 = 7 * width10; meshY17 = height10;
            meshX18 = bitmapWidth; meshY18 = height10;

            // Ligne 3
            meshX21 = width10; meshY21 = 2 * height10;
            meshX22 = 2 * width10; meshY22 = 2 * height10;
            meshX23 = 3 * width10; meshY23 = 2 * height10;
            // Point au milieu de la ligne
            meshX24 = 4 * width10; meshY24 = 2 * height10;
            meshX25 = 5 * width10; meshY25 = 2 * height10;
            meshX26 = 6 * width10; meshY26 = 2 * height10;
            meshX27 = 7 * width10; meshY27 = 2 * height10;
            meshX28 = bitmapWidth; meshY28 = 2 * height10;

            // Ligne 4
            meshX31 = width10; meshY31 = 3 * height10;
            meshX32 = 2 * width10; meshY32 = 3 * height10;
            meshX33 = 3 * width10; meshY33 = 3 * height10;
            // Point au milieu de la ligne
            meshX34 = 4 * width10; meshY34 = 3 * height10;
            meshX35 = 5 * width10; meshY35 = 3 * height10;
            meshX36 = 6 * width10; meshY36 = 3 * height10;
            meshX37 = 7 * width10; meshY37 = 3 * height10;
            meshX38 = bitmapWidth; meshY38 = 3 * height10;

            // Ligne 5
            meshX41 = width10; meshY41 = 4 * height10;
            meshX42 = 2 * width10; meshY42 = 4 * height10;
            meshX43 = 3 * width10; meshY43 = 4 * height10;
            // Point au milieu de la ligne
            meshX44 = 4 * width10; meshY44 = 4 * height10;
            meshX45 = 5 * width10; meshY45 = 4 * height10;
            meshX46 = 6 * width10; meshY46 = 4 * height10;
            meshX47 = 7 * width10; meshY47 = 4 * height10;
            meshX48 = bitmapWidth; meshY48 = 4 * height10;

            // Ligne 6
            meshX51 = width10; meshY51 = 5 * height10;
            meshX52 = 2 * width10; meshY52 = 5 * height10;
            meshX53 = 3 * width10; meshY53 = 5 * height10;
            // Point au milieu de la ligne
            meshX54 = 4 * width10; meshY54 = 5 * height10;
            meshX55 = 5 * width10; meshY55 = 5 * height10;
            meshX56 = 6 * width10; meshY56 = 5 * height10;
            meshX57 = 7 * width10; meshY57 = 5 * height10;
            meshX58 = bitmapWidth; meshY58 = 5 * height10;

            // Ligne 7
            meshX61 = width10; meshY61 = 6 * height10;
            meshX62 = 2 * width10; meshY62 = 6 * height10;
            meshX63 = 3 * width10; meshY63 = 6 * height10;
            // Point au milieu de la ligne
            meshX64 = 4 * width10; meshY64 = 6 * height10;
            meshX65 = 5 * width10; meshY65 = 6 * height10;
            meshX66 = 6 * width10; meshY66 = 6 * height10;
            meshX67 = 7 * width10; meshY67 = 6 * height10;
            meshX68 = bitmapWidth; meshY68 = 6 * height10;

            // Ligne 8
            meshX71 = width10; meshY71 = 7 * height10;
            meshX72 = 2 * width10; meshY72 = 7 * height10;
            meshX73 = 3 * width10; meshY73 = 7 * height10;
            // Point au milieu de la ligne
            meshX74 = 4 * width10; meshY74 = 7 * height10;
            meshX75 = 5 * width10; meshY75 = 7 * height10;
            meshX76 = 6 * width10; meshY76 = 7 * height10;
            meshX77 = 7 * width10; meshY77 = 7 * height10;
            meshX78 = bitmapWidth; meshY78 = 7 * height10;

            // Ligne 9
            meshX81 = width10; meshY81 = bitmapHeight;
            meshX82 = 2 * width10; meshY82 = bitmapHeight;
            meshX83 = 3 * width10; meshY83 = bitmapHeight;
            // Point au milieu de la ligne
            meshX84 = 4 * width10; meshY84 = bitmapHeight;
            meshX85 = 5 * width10; meshY85 = bitmapHeight;
            meshX86 = 6 * width10; meshY86 = bitmapHeight;
            meshX87 = 7 * width10; meshY87 = bitmapHeight;
            meshX88 = bitmapWidth; meshY88 = bitmapHeight;

            // Une courbe par ligne de la maille
            paths[0] = buildCurvePath(0, 0, bitmapWidth, 0, rotateProgress, canvasDraw, paintDraw);
            paths[1] = buildCurvePath(meshX10, meshY10, meshX18, meshY18, rotateProgress, canvasDraw, paintDraw);
            paths[2] = buildCurvePath(meshX20, meshY20, meshX28, meshY28, rotateProgress, canvasDraw, paintDraw);
            // These are the same endpoints as meshX30/meshY30 to meshX38/meshY38, written out
            // directly.
            paths[3] = buildCurvePath(0, 3 * height10, bitmapWidth, 3 * height10, rotateProgress, canvasDraw, paintDraw);
            paths[4] = buildCurvePath(meshX40, meshY40, meshX48, meshY48, rotateProgress, canvasDraw, paintDraw);
            paths[5] = buildCurvePath(meshX50, meshY50, meshX58, meshY58, rotateProgress, canvasDraw, paintDraw);
            paths[6] = buildCurvePath(meshX60, meshY60, meshX68, meshY68, rotateProgress, canvasDraw, paintDraw);
            paths[7] = buildCurvePath(meshX70, meshY70, meshX78, meshY78, rotateProgress, canvasDraw, paintDraw);
            paths[8] = buildCurvePath(meshX80, meshY80, meshX88, meshY88, rotateProgress, canvasDraw, paintDraw);



            // --- Logique de Rendu Bitmap Mesh ---
            // Tableau principal pour stocker les coordonnées de tous les points à déformer (2 valeurs par point)
            List<Float> allVerts = new ArrayList<>();

            // --- EXTRACTION DES POINTS D'ANCRAGE (Les points guidés) ---
            // Nous allons échantillonner 9 points le long de chacun des 9 chemins Bézier.

            final int POINTS_PER_PATH = 9; // 9 points par chemin
            for (int i = 0; i < paths.length; i++) {
                PathMeasure pathMeasure = new PathMeasure(paths[i], false);
                // vect is reused for every sample, and its values are copied into allVerts before
                // the next getPosTan.
                float[] vect = {0f, 0f};

                // Samples are evenly spaced by arc length, so on a bent row they drift from the
                // straight grid columns. j=8 lands exactly on the row's end point.
                for (int j = 0; j < POINTS_PER_PATH; j++) {
                    // Calculer le progrès le long du chemin (0.0 à 1.0)
                    float fraction = (float) j / (POINTS_PER_PATH - 1);

                    // Obtenir le point (x, y) sur le chemin
                    pathMeasure.getPosTan(fraction * pathMeasure.getLength(), vect, null);

                    // Coordonnée cible (x, y) du point d'ancrage
                    allVerts.add(vect[0]);
                    allVerts.add(vect[1]);
                }
            }


            // This must equal (WIDTH_2+1)×(VERTS_2+1)×2 = 162 floats, or drawBitmapMesh throws.
            // Changing the grid constants also requires changing POINTS_PER_PATH and the path
            // count.
            int vertCount = allVerts.size();
            float[] finalVerts = new float[vertCount];
            for (int i = 0; i < vertCount; i++) {
                finalVerts[i] = allVerts.get(i);
            }

            // Exécuter le dessin de la maille.
            // La méthode drawBitmapMesh utilise le bitmap comme texture et le mappe sur les nouvelles coordonnées.
            canvasDraw.drawBitmapMesh(bitmap, WIDTH_2, VERTS_2, finalVerts, 0, null, 0, null);

        } else {
            // Without a layout nothing is drawn, and only this log line is written.
            Log.e("not show", "visiblity");
        }
    }

    /**
     * Any int is accepted. Each call triggers a redraw that rebuilds the snapshot and all nine
     * curves.
     */
    public void setTextCurveRotateProg(int prog) {
        rotateProgress = prog;

        invalidate();
    }
}
