package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Utilitaires d'overlay
 */
public abstract class WindowUtils {

    /**
    * Convertit une valeur de pixels (indépendants de la densité) en pixels physiques (pour les appareils actuels).
    * @param context Le contexte pour accéder aux métriques d'affichage.
    * @param dp La valeur de dp à convertir.
    * @return La valeur correspondante en pixels.
    */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f); // Ajouter 0.5f pour arrondir
    }
    
    /**
     * Applique les insets des barres système comme padding de la vue
     */
    private static WindowInsetsCompat applySystemBarsPadding(View v, WindowInsetsCompat insets) {
        Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        
        // On applique un padding seulement si les insets haut et bas sont tous deux présents
        int topPadding = systemBarsInsets.top;
        int bottomPadding = systemBarsInsets.bottom;
        
        // When either inset is zero, the view keeps its earlier padding, such as the 24/16 dp set
        // by applyEdgeToEdgePadding.
        if (topPadding > 0 && bottomPadding > 0) {
            v.setPadding(systemBarsInsets.left, topPadding, systemBarsInsets.right, bottomPadding);
        }
        
        // On retourne toujours l'instance originale
        return insets;
    }
    
    public static void applyEdgeToEdgePadding(Activity activity, int actRelativeLayoutId) {
        // Below API 35 the view and its padding are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The id must resolve in the current content view, because a null result fails at
            // setPadding.
            View mainView = activity.findViewById(actRelativeLayoutId);
            // Padding initial (dpToPx convertit les dp en pixels)
            mainView.setPadding(0, WindowUtils.dpToPx(activity, 24),0, WindowUtils.dpToPx(activity, 16));
            // Ajout du listener avec la méthode personnalisée
            ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
                return applySystemBarsPadding(v, insets);
            });
            // Forcer la vue à appliquer les insets
            ViewCompat.requestApplyInsets(mainView);
        }
    }
    
    /**
     * Below API 35 this calls requestWindowFeature, which Android accepts only before
     * setContentView, so call this method first.
     */
    public static void setWindowBarColors(Activity activity, int colorResId)
    {
        Window window = activity.getWindow();
        int colorResIdRes = ContextCompat.getColor(activity, colorResId);
        
        window.setNavigationBarColor(colorResIdRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Affichage edge-to-edge avec des barres système claires
            WindowCompat.setDecorFitsSystemWindows(window, false);
            WindowInsetsControllerCompat controller;
            window.setStatusBarColor(colorResIdRes);
            controller = new WindowInsetsControllerCompat(window, window.getDecorView());
            // Light bars draw dark icons, so colorResId needs to be light enough for them to stay
            // visible.
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);
        } else {
            // Sans barre de titre et en plein écran
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
