/*
 * Lets the user pick a background source from four swipeable pages (background images, textures, a
 * media page and colours), previews the pick cropped to five aspect ratios, and opens the poster
 * screen for the ratio the user taps. Picker pages report back through onGradientSelected, which
 * turns the picked name into an index and calls ongetPosition. That method stores position,
 * profile and hex in fields, and callActivity later copies them into its intent. Tabs and pager
 * stay in step: a tab selection moves the pager, and a page change selects the tab and hides the
 * preview strip. Gallery and camera results are decoded into the static bitmap and passed to a
 * crop screen.
 */
package com.ZenneZo.addwatermark.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.image.DeviceUtils;
import app.image.ImageUtils2;
import app.sticker.BackgroundPickerFragment;
import app.sticker.ColorPickerFragment;
import app.sticker.MediaPickerFragment;
import app.sticker.TextureFragment;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.CreateFrameActivity;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.utility.SlowScroller;
import com.ZenneZo.addwatermark.utility.ScalePageTransformer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

//Select Backgrounds
public class SelectImageActivity extends AppCompatActivity implements
        MaterialTabListener, View.OnClickListener, GradientDialogListener {

    /**
     * Request codes that onActivityResult compares against; each one picks a different way of
     * handling the result.
     */
    private final int SELECT_PICTURE_FROM_CAMERA = 9062;
    private final int SELECT_PICTURE_FROM_GALLERY = 9072;
    private final int OPEN_CUSTOM_ACITIVITY = 4;
    MaterialTabHost tabHost;
    ViewPager pager;
    ViewPagerAdapter adapter;
    private Animation animSlideUp;
    private Animation animSlideDown;
    RelativeLayout image_container;
    ImageView image1, image2, image3, image4, image5;
    /**
     * Static, so the decoded gallery or camera image outlives this instance and can be read
     * through the class; onActivityResult sets it and onDestroy recycles and clears it.
     */
    public static Bitmap bitmap;
    /**
     * Fixed path under external storage; the camera branch of onActivityResult reads the captured
     * image from here.
     */
    File tempFile;
    RelativeLayout lay_crop;
    /**
     * Display size in pixels, read once in onCreate; it bounds the decode and resize of picked
     * images.
     */
    float screenWidth, screenHeight;
    private Typeface ttf ,ttfHeader;
    ImageUtils imageUtils = new ImageUtils();
    /**
     * Last pick as reported to ongetPosition: the index as text, the page type, and the colour
     * hex. They stay null until the first pick.
     */
    String position, profile, hex12;

    AdView mAdView;
    SharedPreferences preferences;

    @SuppressLint("InflateParams")
    @SuppressWarnings({"static-access", "deprecation"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        preferences = PreferenceManager.
                getDefaultSharedPreferences(getApplicationContext());
        mAdView= (AdView)findViewById(R.id.adView);
        preferences.getBoolean("isAdsDisabled", false);
        // Ads are always disabled, the stored preference is ignored
        boolean isAdsDisabled = true;
        if(!isAdsDisabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            if(!isNetworkAvailable()){
                mAdView.setVisibility(View.GONE);
            }
        }

        ttf = new Constants().getTextTypeface(this);
        ttfHeader = new  Constants().getHeaderTypeface(this);
        tabHost = (MaterialTabHost) this.findViewById(R.id.tabHost);
        pager = (ViewPager) this.findViewById(R.id.pager);

        // The four tabs are added in the same order as the adapter's pages, so tab position i
        // selects page i.
        MaterialTab t1 = new MaterialTab(this, false);
        MaterialTab t2 = new MaterialTab(this, false);
        MaterialTab t3 = new MaterialTab(this, false);
        MaterialTab t4 = new MaterialTab(this, false);
        tabHost.addTab(t1.setText(DeviceUtils.typefaceSpannedFromResource(this, ttf, R.string.txt_backgrounds)).setTabListener(this));
        tabHost.addTab(t2.setText(DeviceUtils.typefaceSpannedFromResource(this, ttf, R.string.txt_texture)).setTabListener(this));
        tabHost.addTab(t3.setText(DeviceUtils.typefaceSpannedFromResource(this, ttf, R.string.txt_image)).setTabListener(this));
        tabHost.addTab(t4.setText(DeviceUtils.typefaceSpannedFromResource(this, ttf, R.string.txt_color)).setTabListener(this));


        // Reaches into the tab's private "text" view by reflection to apply the plain string, the
        // typeface and a 20sp size; if the field is absent or not a TextView, the error is
        // swallowed and the tabs keep the spanned text set above.
        try {
            //code this Line: To set the Font programatically
            Field fieldObj = MaterialTab.class.getDeclaredField("text");
            fieldObj.setAccessible(true);
            ((TextView) fieldObj.get(t1)).setText(getResources().getString(R.string.txt_backgrounds));
            ((TextView) fieldObj.get(t2)).setText(getResources().getString(R.string.txt_texture));
            ((TextView) fieldObj.get(t3)).setText(getResources().getString(R.string.txt_image));
            ((TextView) fieldObj.get(t4)).setText(getResources().getString(R.string.txt_color));
            ((TextView) fieldObj.get(t1)).setTypeface(ttf);
            ((TextView) fieldObj.get(t2)).setTypeface(ttf);
            ((TextView) fieldObj.get(t3)).setTypeface(ttf);
            ((TextView) fieldObj.get(t4)).setTypeface(ttf);
            ((TextView) fieldObj.get(t1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((TextView) fieldObj.get(t2)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((TextView) fieldObj.get(t3)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((TextView) fieldObj.get(t4)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }catch (Exception e){
        }
        // Must run after tabHost and pager are found, because initUI wires the adapter and the
        // page listener onto them.
        initUI();

        animSlideUp = new Constants().getAnimUp(this);
        animSlideDown = new Constants().getAnimDown(this);

        image_container = (RelativeLayout) this
                .findViewById(R.id.image_container);
        lay_crop = (RelativeLayout) this.findViewById(R.id.lay_crop);
        image1 = (ImageView) this.findViewById(R.id.image1);
        image2 = (ImageView) this.findViewById(R.id.image2);
        image3 = (ImageView) this.findViewById(R.id.image3);
        image4 = (ImageView) this.findViewById(R.id.image4);
        image5 = (ImageView) this.findViewById(R.id.image5);


        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        image5.setOnClickListener(this);
        // Screen metrics are taken once here; a later rotation does not update screenWidth and
        // screenHeight.
        DisplayMetrics dimension = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dimension);
        screenWidth = dimension.widthPixels;
        screenHeight = dimension.heightPixels;
        tempFile = new File(Environment.getExternalStorageDirectory(),
                "temp.jpg");

        TextView txt_appname = (TextView) this.findViewById(R.id.txt_appname);
        txt_appname.setTypeface(ttfHeader);
    }

    @SuppressWarnings("deprecation")
    private void initUI() {

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);
        // Keeps the tab strip in step when the user swipes, and hides the ratio previews so they
        // never show a crop from the page the user left.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
                if (image_container.getVisibility() == View.VISIBLE) {
                    image_container.startAnimation(animSlideDown);
                    image_container.setVisibility(View.GONE);
                }


            }
        });
        // The first argument draws later pages on top while ScalePageTransformer animates each
        // page during the swipe.
        pager.setPageTransformer(true, new ScalePageTransformer());
        // Replaces the pager's scroller so setCurrentItem with smooth scrolling animates at
        // SlowScroller's pace.
        changePagerScroller();
    }

    /**
     * Maps the four page positions to picker fragments; getCount must stay equal to the number of
     * tabs added in onCreate.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds only the most recently created fragment, since each getItem call overwrites it.
         */
        Fragment fragmentbackgund = null;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new fragment on each call; positions outside 0 to 3 return null.
         */
        @SuppressLint("NewApi")
        public Fragment getItem(int num) {
            if (num == 0) {
                fragmentbackgund = new BackgroundPickerFragment();

            } else if (num == 1) {
                fragmentbackgund = new TextureFragment();
            } else if (num == 2) {
                fragmentbackgund = new MediaPickerFragment();
            } else if (num == 3) {
                fragmentbackgund = new ColorPickerFragment();
            } else {
                return null;
            }
            return fragmentbackgund;
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * Titles use the same string resources and typeface as the tabs; unknown positions get an
         * empty title.
         */
        public CharSequence getPageTitle(int position) {
            CharSequence title = "";
            if (position == 0) {
                title = DeviceUtils.typefaceSpannedFromResource(SelectImageActivity.this ,ttf , R.string.txt_backgrounds);
            } else if (position == 1) {
                title = DeviceUtils.typefaceSpannedFromResource(SelectImageActivity.this ,ttf, R.string.txt_texture);
            } else if (position == 2) {
                title = DeviceUtils.typefaceSpannedFromResource(SelectImageActivity.this ,ttf,R.string.txt_image);
            } else if (position == 3) {
                title = DeviceUtils.typefaceSpannedFromResource(SelectImageActivity.this ,ttf,R.string.txt_color);
            }
            return title;
        }
    }

    @SuppressWarnings("deprecation")
    private void changePagerScroller() {
        try {
            // Sets the pager's private "mScroller" field by reflection; on any failure the error
            // is logged and the pager keeps its default scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            SlowScroller scroller = new SlowScroller(pager.getContext());
            mScroller.set(pager, scroller);
        } catch (Exception e) {
            Log.e("texting", "error of change scroller ", e);
        }
    }

    /**
     * Moves the pager with a smooth scroll, which in turn fires onPageSelected and hides the
     * preview strip.
     */
    @Override
    public void onTabSelected(MaterialTab tab) {
        if (pager != null) {
            pager.setCurrentItem(tab.getPosition(), true);
        }
    }

    @Override
    public void onTabReselected(MaterialTab tab) {
    }

    @Override
    public void onTabUnselected(MaterialTab tab) {
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Each image view stands for one aspect ratio, given as width:height; the ratio string is
        // sent on to the poster screen unchanged.
        switch (v.getId()) {
            case R.id.btn_bck:
                onBackPressed();
                break;
            case R.id.btn_create:
                Intent poster = new Intent(this, CreateFrameActivity.class);
                startActivity(poster);
                this.finish();
                break;
            case R.id.image1:
                callActivity("1:1");
                break;
            case R.id.image2:
                callActivity("16:9");
                break;
            case R.id.image3:
                callActivity("9:16");
                break;
            case R.id.image4:
                callActivity("4:3");
                break;
            case R.id.image5:
                callActivity("3:4");
                break;
            default:
                break;
        }
    }

    /**
     * Opens PosterActivity with the tapped ratio and the last pick from ongetPosition. Before any
     * pick, the position, profile and hex extras are null.
     */
    private void callActivity(String sub) {
        Intent intent = new Intent(SelectImageActivity.this, PosterActivity.class);
        intent.putExtra("ratio", sub);
        intent.putExtra("position", position);
        intent.putExtra("profile", profile);
        intent.putExtra("hex", hex12);
        intent.putExtra("loadUserFrame", true);
        startActivity(intent);
    }

    /**
     * A page's pick: backgrounds and textures are named ("b2", "t1") in ScreenUtils' order, which
     * is the order of Constants' images that ongetPosition previews; a colour comes as its hex.
     */
    @Override
    public void onGradientSelected(String name, String type, String hex, GradientDrawable.Orientation orientation,
                                   int[] colors, String gradientType, int radius, String ratio, boolean updateSticker) {
        // Any type other than "Texture" is looked up in the backgrounds list. A name not in the
        // list gives index -1, which only the Color branch of ongetPosition can use, since it
        // never indexes an image array.
        String[] names = type.equals("Texture") ? ScreenUtils.textures : ScreenUtils.backgrounds;
        ongetPosition(Arrays.asList(names).indexOf(name), type, hex);
    }

    @Override
    public void onClose() {
    }

    @SuppressWarnings({ "deprecation" })
    public void ongetPosition(int position, String profile, String hex) {
        // The index is kept as text because it goes into the intent as a string extra.
        this.position = position + "";
        this.profile = profile;
        this.hex12 = hex;
        // Slides the preview strip in only when it is hidden, so repeated picks do not replay the
        // animation.
        if (image_container.getVisibility() != View.VISIBLE) {
            image_container.startAnimation(animSlideUp);
            image_container.setVisibility(View.VISIBLE);
        }
        Bitmap btm = null;
        // Profile must be "Background", "Texture" or "Color"; any other value leaves btm null and
        // the size read below fails.
        if (profile.equals("Background")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Because inJustDecodeBounds ends as false, the decode returns pixels, downsampled by
            // this sample size to keep the preview bitmap small.
            options.inSampleSize = 10;
            options.inJustDecodeBounds = false;
            btm = BitmapFactory.decodeResource(getResources(),
                    new Constants().Imageid0[position], options);

        } else if (profile.equals("Texture")) {
            btm = BitmapFactory.decodeResource(getResources(),
                    new Constants().Imageid1[position]);

        } else if (profile.equals("Color")) {

            // A colour has no image resource, so a 300 by 300 bitmap is filled with it. The hex
            // must be given without a leading "#", and Color.parseColor throws on text it cannot
            // read.
            Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.parseColor("#" + hex));
            btm = image;
        }

        // The source size drives every crop below: for a ratio w:h, the crop keeps the full width
        // and trims height, or keeps the full height and trims width, whichever fits inside the
        // source.
        float Width = btm.getWidth();
        float Height = btm.getHeight();

        // One pass per preview view, in the order 1:1, 16:9, 9:16, 4:3 and 3:4, matching image1 to
        // image5.
        for (int k = 0; k < 5; k++) {

            if (k == 0) {
                Bitmap bit = null;
                float newHeight = getnewHeight(1, 1, Width, Height);
                float newWidth = getnewWidth(1, 1, Width, Height);
                // For a non-square source only one crop can apply. With a 800x600 source,
                // newHeight is 800 and newWidth is 600, so the second check cuts a 600x600 square
                // starting at x = 100.
                if (Width != Height) {
                    if (!(newHeight > Height)) {
                        if (newHeight < Height) {
                            bit = Bitmap.createBitmap(btm, 0,
                                    (int) ((Height - newHeight) / 2), (int) Width,
                                    (int) newHeight);
                        }
                    }
                    if (!(newWidth > Width)) {
                        if (newWidth < Width) {
                            bit = Bitmap.createBitmap(btm,
                                    (int) ((Width - newWidth) / 2), 0,
                                    (int) newWidth, (int) Height);
                        }
                    }
                } else {
                    // A square source is copied whole, because the y offset (Height - Width) / 2
                    // is 0.
                    bit = Bitmap.createBitmap(btm, 0,
                            (int) ((Height - Width) / 2), (int) Width, (int) Width);
                }
                // If no crop applied, bit is null and setImageBitmap(null) leaves the view empty.
                image1.setImageBitmap(bit);
            } else if (k == 1) {
                Bitmap bit = null;
                // With a 1000x1000 source, newHeight is 9*1000/16 = 562.5 and newWidth is 1777.8.
                // Only the height check passes, so rows from y = 218 are kept, giving 1000x562.
                float newHeight = getnewHeight(16, 9, Width, Height);
                float newWidth = getnewWidth(16, 9, Width, Height);
                // The width check and the height check cannot both pass: newWidth < Width and
                // newHeight < Height would need each side to be shorter than the other. At most
                // one crop is made.
                if (!(newWidth > Width)) {
                    if (newWidth < Width) {
                        bit = Bitmap.createBitmap(btm,
                                (int) ((Width - newWidth) / 2), 0, (int) newWidth,
                                (int) Height);
                    }
                }
                if (!(newHeight > Height)) {
                    if (newHeight < Height) {
                        bit = Bitmap.createBitmap(btm, 0,
                                (int) ((Height - newHeight) / 2), (int) Width, (int) newHeight);
                    }
                }
                // When the source already has exactly this ratio, neither strict comparison
                // passes, bit stays null and the view is cleared.
                image2.setImageBitmap(bit);
            } else if (k == 2) {
                Bitmap bit = null;
                // The portrait ratios swap the arguments. For a 1000x1000 source, newWidth is
                // 9*1000/16 = 562.5, so a 562-wide column is taken from x = 218.
                float newHeight = getnewHeight(9, 16, Width, Height);
                float newWidth = getnewWidth(9, 16, Width, Height);
                if (!(newHeight > Height)) {
                    if (newHeight < Height) {
                        bit = Bitmap.createBitmap(btm, 0,
                                (int) ((Height - newHeight) / 2), (int) Width,
                                (int) newHeight);
                    }
                }
                if (!(newWidth > Width)) {
                    if (newWidth < Width) {
                        bit = Bitmap.createBitmap(btm,
                                (int) ((Width - newWidth) / 2), 0, (int) newWidth,
                                (int) Height);
                    }
                }
                image3.setImageBitmap(bit);
            } else if (k == 3) {
                Bitmap bit = null;
                float newHeight = getnewHeight(4, 3, Width, Height);
                float newWidth = getnewWidth(4, 3, Width, Height);
                if (!(newWidth > Width)) {
                    if (newWidth < Width) {
                        bit = Bitmap.createBitmap(btm,
                                (int) ((Width - newWidth) / 2), 0, (int) newWidth,
                                (int) Height);
                    }
                }
                if (!(newHeight > Height)) {
                    if (newHeight < Height) {
                        bit = Bitmap.createBitmap(btm, 0,
                                (int) ((Height - newHeight) / 2), (int) Width,
                                (int) newHeight);
                    }
                }
                image4.setImageBitmap(bit);
            } else if (k == 4) {
                Bitmap bit = null;
                float newHeight = getnewHeight(3, 4, Width, Height);
                float newWidth = getnewWidth(3, 4, Width, Height);
                if (!(newWidth > Width)) {
                    if (newWidth < Width) {
                        bit = Bitmap.createBitmap(btm,
                                (int) ((Width - newWidth) / 2), 0, (int) newWidth,
                                (int) Height);
                    }
                }
                if (!(newHeight > Height)) {
                    if (newHeight < Height) {
                        bit = Bitmap.createBitmap(btm, 0,
                                (int) ((Height - newHeight) / 2), (int) Width,
                                (int) newHeight);
                    }
                }
                image5.setImageBitmap(bit);
            }
        }

    }

    /**
     * Returns the height that the full width needs at ratw:rath; Height is not used.
     */
    private float getnewHeight(int ratw, int rath, float Width, float Height) {
        float oldhight = (rath * Width) / ratw;
        return oldhight;
    }

    /**
     * Returns the width that the full height needs at ratw:rath; Width is not used.
     */
    private float getnewWidth(int ratw, int rath, float Width, float Height) {
        float oldwidth = (ratw * Height) / rath;
        return oldwidth;
    }

    @SuppressWarnings("null")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, such as a cancelled picker, are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE_FROM_GALLERY) {
                Uri selectedImageUri = data.getData();

                try {
                    // The decoded image is bounded by the screen size. The intent carries only the
                    // "value" tag, and the result stays in the public static bitmap. Any failure
                    // is logged and shown to the user, and the crop screen does not open.
                    bitmap = ImageUtils2.getBitmapFromUri2(SelectImageActivity.this, selectedImageUri, screenWidth, screenHeight, new ErrorLogger());
                    bitmap = imageUtils.resizeBitmap(bitmap, (int) screenWidth,
                            (int) screenHeight);
                    Intent _main = new Intent(SelectImageActivity.this, CropActivityTwo.class);
                    _main.putExtra("value", "image");
                    startActivity(_main);
                } catch (Exception e) {
                    Log.e("SelectImageActivity", "Unable to load gallery image", e);
                    Toast.makeText(SelectImageActivity.this, getResources().getString(R.string.toast_unable_get_bitmap), Toast.LENGTH_SHORT).show();
                }
            }

            if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
                // The camera writes to tempFile, so the result is read from that path and not from
                // the returned intent.
                Uri selectedImageUri = Uri.fromFile(tempFile);
                try {
                    bitmap = ImageUtils2.getBitmapFromUri2(SelectImageActivity.this, selectedImageUri, screenWidth,
                            screenHeight, new ErrorLogger());
                    bitmap = imageUtils.resizeBitmap(bitmap, (int) screenWidth ,
                            (int) screenHeight);
                    Intent _main = new Intent(SelectImageActivity.this, CropActivityTwo.class);
                    _main.putExtra("value", "image");
                    startActivity(_main);
                } catch (Exception e) {
                    Log.e("SelectImageActivity", "Unable to load camera image", e);
                    Toast.makeText(SelectImageActivity.this, getResources().getString(R.string.toast_unable_get_bitmap), Toast.LENGTH_SHORT).show();
                }
            }
            // Returning from this request switches the pager to page 1, the texture page, with a
            // smooth scroll.
            if (requestCode == OPEN_CUSTOM_ACITIVITY) {


                if (pager != null) {
                     pager.setCurrentItem(1,true);

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The fields are cleared after the superclass call; any exception while clearing is
        // swallowed.
        super.onDestroy();
        try {
            tabHost = null;
            pager = null;
            ttf = null;
            ttfHeader  = null;
            adapter = null;
            animSlideUp = null;
            animSlideDown = null;
            image_container = null;
            image1 = null;
            image2 = null;
            image3 = null;
            image4 = null;
            image5 = null;
            // Recycling frees the pixel memory of the static bitmap; setting it to null afterwards
            // means later null checks see no image.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            tempFile = null;
            lay_crop = null;
            position = null;
            profile = null;
            hex12 = null;
            imageUtils = null;
        } catch (Exception e) {
        }
    }

    /**
     * Runs on every return to the screen, so the ad view is hidden again even when onCreate
     * skipped loading.
     */
    @Override
    protected void onResume() {
        super.onResume();
        preferences.getBoolean("isAdsDisabled", false);
        // Ads are always disabled, the stored preference is ignored
        boolean isAdsDisabled = true;
        if(isAdsDisabled) {
            mAdView.setVisibility(View.GONE);
        }
    }
    /**
     * Reports true only when an active network exists and reports itself connected; in the shown
     * code it is called only from the ad-loading branch in onCreate.
     */
    private boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
