/*
 * Static helpers used across the app: blank-string checks, SharedPreferences reads and writes
 * keyed by a preference-file tag plus a key, and conversion of maps, time zones, grades and prices
 * into display text. Image loading runs in two steps: getThumbPhotoUrl builds a URL or returns the
 * "N/A" placeholder, and loadImage treats that placeholder as having no image. Many methods read
 * app-wide state through the Liveblock singleton (context, package name) or the User singleton
 * (image server URL, currency symbol, org), so their results depend on that state. The
 * version-update dialog keeps its last instance in a static field, so each new dialog replaces the
 * previous one.
 */
package com.quarero.supports.utilities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.custom_widget.HtmlImageGetter;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CommonUtil {

    /**
     *指出這條字串是否有值。值的意思為扣掉空白及排夾字元之後必須有值
     *
     */
    public static boolean isEmpty(String ori)
    {
        // trim strips every leading and trailing character at or below a space, so "  \t" counts
        // as empty, as does null.
        if(ori==null || ori.trim().length()==0 )
            return true;

        return false;
    }

    /**
     * Returns "" when DataManager has no abbreviation table loaded; otherwise "" is passed to the
     * lookup as its fallback value.
     */
    public static String getStateByLocationName(String locationName)
    {
        String stateName = "";
        if (DataManager.stateAbbrvication != null) {
            stateName = DataManager.stateAbbrvication.getStateByLocationName(locationName, stateName);
        }
        return stateName;
    }

    /**
     * Uses the system display density, not an activity's, and the cast truncates: at density 1.5,
     * 3 dp is 4.5 and gives 4 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Also truncates, so a round trip can lose a pixel: 5 px at density 2.0 gives 2 dp, which
     * converts back to 4 px.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A null or empty tag or key is ignored without any error. The method is synchronized on the
     * CommonUtil class, the same lock the other save methods and the version dialog use, so saves
     * do not interleave with each other.
     */
    public static synchronized void saveStringSharePreference(String preferences_tag, String key,
                                                              String value) {
        if (preferences_tag == null || preferences_tag.length() == 0
                || key == null || key.length() == 0) {
            return;
        }
        //if the preferences doesn't exist, it will create one
        SharedPreferences prefs = Liveblock.getLiveblock().
                getApplicationContext().getSharedPreferences(
                        preferences_tag,
                        Context.MODE_PRIVATE);
        //use the editor to store the preferences
        SharedPreferences.Editor editor = prefs.edit();
        //commit the key-value pair into preferences
        editor.putString(key, value);
        // commit writes to disk on the calling thread before returning; its boolean success result
        // is discarded.
        editor.commit();
    }

    /**
     * Same guard and write pattern as the string version, stored in the tag's private preference
     * file.
     */
    public static synchronized void saveBooleanSharePreference(String preferences_tag, String key,
                                                               boolean value)
    {
        // checking the initialized variables
        if(preferences_tag==null || preferences_tag.length()==0
                    || key==null || key.length()==0)
        {
            return;
        }
        //if the preferences doesn't exist, it will create one
        SharedPreferences prefs = Liveblock.getLiveblock()
                .getApplicationContext().getSharedPreferences(preferences_tag,
                        Context.MODE_PRIVATE);
        //use the editor to store the preferences
        SharedPreferences.Editor editor = prefs.edit();
        //commit the key-value pair into preferences
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Not synchronized, unlike the save methods. A bad tag or key returns defaultValue without
     * opening the preferences.
     */
    public static String getStringSharePreference(String preferences_tag, String key,
                                                  String defaultValue)
    {
        // checking the initialized variables
        if(preferences_tag==null || preferences_tag.length()==0
                || key==null || key.length()==0)
        {
            return defaultValue;
        }

        SharedPreferences prefs = Liveblock.getLiveblock()
                .getApplicationContext().getSharedPreferences(preferences_tag,
                        Context.MODE_PRIVATE);
        // defaultValue is also returned when the key is absent. A key that was stored with another
        // type makes getString throw ClassCastException.
        return prefs.getString(key, defaultValue);
    }

    public static boolean getBooleanSharePreference(String preferences_tag, String key,
                                                    boolean defaultValue)
    {
        // checking the initialized variables
        if(preferences_tag==null || preferences_tag.length()==0
                || key==null || key.length()==0)
        {
            return defaultValue;
        }

        SharedPreferences prefs = Liveblock.getLiveblock()
                .getApplicationContext().getSharedPreferences(preferences_tag,
                        Context.MODE_PRIVATE);
        // As with getString, a key stored as a non-boolean throws ClassCastException instead of
        // returning the default.
        return prefs.getBoolean(key, defaultValue);
    }

    public static synchronized void saveIntSharePreference(String preferences_tag, String key,
                                                           int value)
    {
        // checking the initialized variables
        if(preferences_tag==null || preferences_tag.length()==0
                || key==null || key.length()==0)
        {
            return;
        }
        //if the preferences doesn't exist, it will create one
        SharedPreferences prefs = Liveblock.getLiveblock()
                .getApplicationContext().getSharedPreferences(preferences_tag,
                        Context.MODE_PRIVATE);
        //use the editor to store the preferences
        SharedPreferences.Editor editor = prefs.edit();
        //commit the key-value pair into preferences
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The int reader follows the same rules: defaultValue for a bad tag or key or a missing key.
     */
    public static int getIntSharePreference(String preferences_tag, String key,
                                            int defaultValue)
    {
        // checking the initialized variables
        if(preferences_tag==null || preferences_tag.length()==0
                || key==null || key.length()==0)
        {
            return defaultValue;
        }

        SharedPreferences prefs = Liveblock.getLiveblock()
                .getApplicationContext().getSharedPreferences(preferences_tag,
                        Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Joins the map's non-empty values into one string, each lowercased and followed by a space,
     * in HashMap iteration order, which is unspecified. aDecode can rewrite the value of one key:
     * aDecode[0] names that key and the remaining entries are from/to pairs, optionally ending
     * with a default.
     */
    public static String mapToString(HashMap<String, String> dataMap, String[] aDecode)
    {
        String mapString = "";

        if(dataMap==null || dataMap.size()==0)
            return mapString;

        String key;
        String value;

        // get all keys of the map
        Set<String> keys = dataMap.keySet();
        if(keys==null){
            return mapString;
        }

        Iterator<String> iterator = keys.iterator();
        StringBuilder sbMapString = new StringBuilder();
        String blankString = " ";

        // process each key-value pair
        while(iterator.hasNext()){
            key = iterator.next();
            // Entries with a null or empty key are skipped.
            if(key==null || key.length()==0){
                continue;
            }
            value = dataMap.get(key);
            // Empty values are dropped before decoding, so a pair mapping "" to some text never
            // applies.
            if(value==null || value.length()==0){
                continue;
            }
            // needs converting
            if(aDecode!=null && aDecode.length>=3 && aDecode[0]!=null
                    && aDecode[0].equals(key))
            {
                // An even length means one entry is left over after the pairs, and it becomes the
                // default. For {"color","R","red","B","blue","other"} with value "G", the loop
                // tests only i=1 and i=3, finds no match, and the value becomes "other".
                if(aDecode.length % 2==0)
                {
                    // invalid length, assume that the last item is the default value
                    boolean isFit = false;
                    for(int i=1; i<aDecode.length-1; i+=2)
                    {
                        if (aDecode[i] != null && aDecode[i + 1] != null && aDecode[i].equals(value))
                        {
                            value = aDecode[i + 1];
                            isFit = true;
                            break;
                        }
                    }
                    if(!isFit){
                        value = aDecode[aDecode.length-1];
                    }
                }
                else
                {
                    // With an odd length every entry after the key is part of a pair, and an
                    // unmatched value is kept as it is.
                    for(int i=1; i<aDecode.length; i+=2)
                    {
                        if (aDecode[i] != null && aDecode[i + 1] != null && aDecode[i].equals(value))
                        {
                            value = aDecode[i + 1];
                            break;
                        }
                    }
                }
            }
            // Decoded values are lowercased as well, and a space is left after the last value:
            // {a=Foo} gives "foo ".
            sbMapString.append(value.toLowerCase()+blankString);
        }

        mapString = sbMapString.toString();

        return mapString;
    }

    public static int generateRandom()
    {
        // nextInt(8999) returns 0 to 8998, so the result is always a four-digit number from 1000
        // to 9998.
        return new Random().nextInt(8999) + 1000;
    }

    /**
     * ENTER_KEY is the platform line separator. ENTER_KEY_HTML is the break used by the grade
     * labels below.
     */
    public final static String ENTER_KEY = System.getProperty("line.separator");
    public final static String ENTER_KEY_HTML = "<br>";

    /**
     * Takes the current instant, moves it into the sale location's zone, adds one hour and prints
     * only the date. During the last hour of a day at that location, the next day's date is
     * returned.
     */
    public static String convterLocalDateToSaleLocationDate(String timezone)
    {
        String saleLocationTimezone = convertTimeZone(timezone);
        DateTime currentLocalDateTime = new DateTime();
        // An ID that Joda does not recognise makes forID throw IllegalArgumentException.
        DateTime saleLocationDateTime = currentLocalDateTime.withZone(DateTimeZone.forID(saleLocationTimezone));
        saleLocationDateTime = saleLocationDateTime.plusHours(1);
        DateTimeFormatter dtfOut = null;
        // Only Indy users whose org id is "10075" get the day-first pattern; everyone else gets
        // month-first.
        if (User.getUser().isIndy()) {
            if (User.getUser().getOrgId().equals("10075")) {
                dtfOut = DateTimeFormat.forPattern("dd/MM/yyyy");
            } else {
                dtfOut = DateTimeFormat.forPattern("MM/dd/yyyy");
            }
        } else {
            dtfOut = DateTimeFormat.forPattern("MM/dd/yyyy");
        }
        return dtfOut.print(saleLocationDateTime);
    }

    /**
     * Maps null or blank input to "EST" and the five listed Australian abbreviations to region
     * IDs. Any other value comes back trimmed but otherwise unchanged, so " PST " gives "PST".
     * Matching is case-sensitive, so "acdt" is not mapped.
     */
    public static String convertTimeZone(String timezone)
    {
        String result = timezone;
        if(result==null)
        {
            result = "EST";
        }else
        {
            result = result.trim();
            if(result.length()==0)
            {
                result = "EST";
            }else{
                if(result.equals("ACDT"))
                {
                    result = "Australia/Adelaide";
                }else if(result.equals("ACST"))
                {
                    result = "Australia/Darwin";
                }else if(result.equals("AEDT"))
                {
                    result = "Australia/Melbourne";
                }else if(result.equals("AEST"))
                {
                    result = "Australia/Brisbane";
                }else if(result.equals("AWST"))
                {
                    result = "Australia/Perth";
                }
            }
        }

        return result;
    }

    /**
     * For each field the capitalised key is tried before the lowercase one. A non-empty AutoGrade
     * wins over Grade: {grade=3.5, AutoGrade=4.0} gives " AutoGrade: 4.0<br>". The leading space
     * and the trailing <br> are part of every result, including the " Grade: Unknown<br>"
     * fallback.
     */
    public static String convertGrade(HashMap<String, String> item)
    {
        String newString = " Grade: Unknown" + ENTER_KEY_HTML;
        if(item==null)
        {
            return newString;
        }

        String autoGrade = item.get("AutoGrade");
        if(autoGrade==null)
        {
            autoGrade = item.get("autograde");
        }
        if(autoGrade==null)
        {
            autoGrade = "";
        }
        String grade = item.get("Grade");
        if(grade==null)
        {
            grade = item.get("grade");
        }
        if(grade==null)
        {
            grade = "";
        }

        if(autoGrade.length() > 0) {
            newString = " AutoGrade: " + autoGrade + ENTER_KEY_HTML;
        }
        else if(grade.length() > 0)
        {
            newString = " Grade: " + grade + ENTER_KEY_HTML;
        }
        return newString;
    }

    public static String convertGrade(String grade, String autoGrade)
    {
        return convertGrade(grade, autoGrade, true);
    }

    /**
     * Uses the same precedence as the map version, and needNewLine controls the trailing <br>.
     * Null and "" are handled alike, so the early return gives the same text the fallthrough
     * would.
     */
    public static String convertGrade(String grade, String autoGrade, boolean needNewLine)
    {
        String newString = " Grade: Unknown" + (needNewLine ? ENTER_KEY_HTML : "");
        if(grade==null && autoGrade==null)
        {
            return newString;
        }

        if(autoGrade==null)
        {
            autoGrade = "";
        }
        if(grade==null)
        {
            grade = "";
        }

        if(autoGrade.length() > 0) {
            newString = " AutoGrade: " + autoGrade + (needNewLine ? ENTER_KEY_HTML : "");
        }
        else if(grade.length() > 0)
        {
            newString = " Grade: " + grade + (needNewLine ? ENTER_KEY_HTML : "");
        }
        return newString;
    }

    /**
     * Same precedence, but with no leading space and no <br>.
     */
    public static String convertGradeNew(String grade, String autoGrade)
    {
        String newString = "Grade: Unknown";
        if(grade==null && autoGrade==null)
        {
            return newString;
        }

        if(autoGrade==null)
        {
            autoGrade = "";
        }
        if(grade==null)
        {
            grade = "";
        }

        if(autoGrade.length() > 0) {
            newString = "AutoGrade: " + autoGrade;
        }
        else if(grade.length() > 0)
        {
            newString = "Grade: " + grade;
        }
        return newString;
    }

    /**
     * Differs from convertGradeNew only in its fallback text "Grade: n/a".
     */
    public static String convertGradeNewNew(String grade, String autoGrade)
    {
        String newString = "Grade: n/a";
        if(grade==null && autoGrade==null)
        {
            return newString;
        }

        if(autoGrade==null)
        {
            autoGrade = "";
        }
        if(grade==null)
        {
            grade = "";
        }

        if(autoGrade.length() > 0) {
            newString = "AutoGrade: " + autoGrade;
        }
        else if(grade.length() > 0)
        {
            newString = "Grade: " + grade;
        }
        return newString;
    }

    /**
     * Returns the "N/A" placeholder when either argument is null or the cleaned path is empty;
     * loadImage checks for that same string. serverUrl is a String.format pattern that receives
     * the user's image server URL and then the cleaned path.
     */
    public static String getThumbPhotoUrl(String url, String serverUrl)
    {
        String urlReturn = "N/A";

        if(url==null || serverUrl==null)
        {
            return urlReturn;
        }
        String originalPhoto = url;
        originalPhoto = originalPhoto.trim();
        if(originalPhoto==null){
            return urlReturn;
        }
        originalPhoto = originalPhoto.trim();

        // Defect Code:'<win>' remove from image path
        if (originalPhoto.indexOf("<win>")!=-1) {
            originalPhoto = originalPhoto.replace("<win>", "");
        }

        // Defect Code:'<win>' remove from image path
        if (originalPhoto.indexOf("</win>")!=-1) {
            originalPhoto = originalPhoto.replace("</win>", "");
        }

        if (originalPhoto.length()>0) {
            urlReturn = String.format(serverUrl, User.getUser().imageServerUrl, originalPhoto);
        }

        return urlReturn;
    }

    /**
     * The placeholder check runs on the raw path before any URL is built. Null, "N/A" or "Unknown"
     * shows the noimage drawable and tags the view "Unknown", the same tag the load-failure
     * listener sets.
     */
    public static void loadImage(String url_thumb_image_request, String urlImage, ImageView vehicleIcon, ImageLoader imageLoader, DisplayImageOptions imageLoaderOptions) {
        if(urlImage==null || urlImage.equals("N/A") || urlImage.equals("Unknown"))
        {
            vehicleIcon.setImageResource(R.drawable.noimage);
            vehicleIcon.setTag("Unknown");
            return;
        }

        // If the cleaned path turns out empty, the built URL is "N/A", and the four-argument
        // overload repeats the placeholder handling.
        loadImage(getThumbPhotoUrl(urlImage, url_thumb_image_request), vehicleIcon, imageLoader, imageLoaderOptions);
    }

    public static void loadSvgFromRaw(ImageView imageView, int svgResourceId)
    {
        if(imageView == null || svgResourceId <= 0)
            return;

        GenericRequestBuilder requestBuilder = Liveblock.getLiveblock().getSvgRequestBuilder();
        if(requestBuilder != null) {
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + Liveblock.getLiveblock().getPackageName() +
                    "/" + svgResourceId);
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(uri)
                    .into(imageView);
        }
    }

    /**
     * A null options argument replaces both the options and imageLoader: the defaults are built
     * here and the global ImageLoader instance is used, so a caller's imageLoader is ignored in
     * that case.
     */
    public static void loadImage(String urlImage, ImageView vehicleIcon, ImageLoader imageLoader, DisplayImageOptions imageLoaderOptions) {
        if(imageLoaderOptions==null)
        {
            imageLoaderOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.noimage)
                    .showImageForEmptyUri(R.drawable.noimage)
                    .showImageOnFail(R.drawable.noimage)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            imageLoader = ImageLoader.getInstance();
        }
        if(urlImage==null || urlImage.equals("N/A") || urlImage.equals("Unknown"))
        {
            vehicleIcon.setImageResource(R.drawable.noimage);
            vehicleIcon.setTag("Unknown");
            return;
        }

        // The only reaction to a failed load is tagging the view "Unknown", which marks it as
        // showing no real image.
        SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener(){
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if(view!=null){
                    view.setTag("Unknown");
                }
            }
        };

        // Clears any earlier "Unknown" tag so a reused view does not keep an old failure marker
        // while the new load runs.
        vehicleIcon.setTag(null);
        // When the image is already in the disk cache, it is decoded straight from the file on the
        // calling thread.
        File fileImage = imageLoader.getDiskCache().get(urlImage);
        if(fileImage!=null && fileImage.exists()) {
            vehicleIcon.setImageURI(Uri.parse(fileImage.getAbsolutePath()));
            // setImageURI leaves the drawable null if the cached file cannot be decoded, so the
            // normal loader is used as a fallback.
            if(vehicleIcon.getDrawable()==null){
                imageLoader.displayImage(urlImage, vehicleIcon, imageLoaderOptions, imageLoadingListener);
            }
        }else{
            imageLoader.displayImage(urlImage, vehicleIcon, imageLoaderOptions, imageLoadingListener);
        }
    }

    /**
     * "-prod" applies only to the exact package "com.quarero" or one that starts with it
     * and ends with "_pro". Any other package, such as "com.quarero.qa", gets "-qa".
     */
    public static String getAppName(){
        String applicationId = Liveblock.getLiveblock().getAppPackageName();
        String lastName = NotificationSetting.APP_NAME_LIVEBLOCK_PREFIX +"-qa";
        // The prefix is tested on raw characters, so a package such as "com.quarerobeta_pro" also
        // counts as production.
        if(applicationId.equals("com.quarero")
                || (applicationId.startsWith("com.quarero")
                && applicationId.endsWith("_pro"))){
            lastName = NotificationSetting.APP_NAME_LIVEBLOCK_PREFIX +"-prod";
        }
        return lastName;
    }

    /**
     * Uses the same package test as getAppName but returns only "prod" or "qa", so the two tests
     * must change together to stay consistent.
     */
    public static String getAppEnvironment(){
        String applicationId = Liveblock.getLiveblock().getAppPackageName();
        String lastName = "qa";
        if(applicationId.equals("com.quarero")
                || (applicationId.startsWith("com.quarero")
                && applicationId.endsWith("_pro"))){
            lastName = "prod";
        }
        return lastName;
    }

    /**
     * @param mContext
     * @return audio buffer capacity.  int[0] is minimum and int[1] is maximum
     */
    public static int[] getAudioBufferCapacity(Context mContext) {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        int[] audioBufferCapacity = new int[2];

        // API levels 4 to 10 get 550/550 on either network. Newer levels get 50/150 on wifi and
        // 150/250 on mobile. With neither network available, the array stays {0, 0}.
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.DONUT:
            case Build.VERSION_CODES.ECLAIR:
            case Build.VERSION_CODES.ECLAIR_0_1:
            case Build.VERSION_CODES.ECLAIR_MR1:
            case Build.VERSION_CODES.FROYO:
            case Build.VERSION_CODES.GINGERBREAD:
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                // isAvailable means connectivity is possible, not that the device is connected on
                // that network, so wifi wins whenever it is available.
                if (wifi.isAvailable()) {
                    //wifi is connected and 2.x;
                    audioBufferCapacity[0] = 550;
                    audioBufferCapacity[1] = 550;
                }
                else if (mobile != null && mobile.isAvailable()) {
                    //3g/gprs is connected and 2.x
                    audioBufferCapacity[0] = 550;
                    audioBufferCapacity[1] = 550;
                }
                break;
            // Any API level not listed above, including those below DONUT, falls here.
            default: // 3.x+
                if (wifi.isAvailable()) {
                    //wifi is connected and 3.x;
                    audioBufferCapacity[0] = 50;
                    audioBufferCapacity[1] = 150;
                }
                else if (mobile != null && mobile.isAvailable()) {
                    //3g/gprs is connected and 3.x
                    audioBufferCapacity[0] = 150;
                    audioBufferCapacity[1] = 250;
                }
                break;
        }
        return audioBufferCapacity;
    }

    /**
     * Holds the most recent version dialog so the next call can dismiss it. The older variant
     * assigns this field too.
     */
    private static AlertDialog alertDialog;
    /**
     * Synchronized on the class, the lock the preference save methods also use. The message is
     * shown as an HTML page in a WebView with JavaScript enabled, inside a dialog that cannot be
     * cancelled and to which the builder adds no buttons.
     */
    public static synchronized void showVersionUpdateDialog(Context mContext, String versionMessage){
        if(mContext==null || versionMessage==null){
            return;
        }
        Log.i("Version Check", "Message: " + versionMessage);
        if(alertDialog!=null){
            // dismiss can throw if the earlier dialog's window is gone, for example when its
            // activity has finished. Such errors are swallowed so the new dialog still appears.
            try {
                alertDialog.dismiss();
            }catch (Exception ex){
            }
        }
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.dialog_version_check, null);
        WebView webView = (WebView)layout.findViewById(R.id.webView);
        TextView text = (TextView)layout.findViewById(R.id.text);

        webView.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);


        // With caching off, each call renders only the message it was given.
        webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setWebChromeClient( new WebChromeClient());
        webView.loadData(versionMessage, "text/html", "utf-8");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        alertDialog = builder.setView(layout)
                .setCancelable(false)
                .create();
        alertDialog.show();
    }
    /**
     * Shows the message in the TextView instead of the WebView, after collapsing each doubled
     * quote "" into a single ". Links in it become clickable through LinkMovementMethod.
     */
    private static void showVersionUpdateDialog_old(Context mContext, String errorMessage)
    {

        String errorMessage_result = errorMessage.replaceAll("\"\"", "\"");
        Log.i("Login", "Version Check message: " + errorMessage_result);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.dialog_version_check, null);
        WebView webView = (WebView)layout.findViewById(R.id.webView);
        TextView text = (TextView)layout.findViewById(R.id.text);

        text.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(Html.fromHtml(errorMessage_result));
        alertDialog = builder.setView(layout)
                .setCancelable(false)
                .create();
        alertDialog.show();
    }

    /**
     * Depth-first search that starts with parent itself and returns the first view in child order
     * whose id matches and that is an instance of cls. A nested ViewGroup is searched fully before
     * its later siblings. Returns null when nothing matches or when parent or cls is null.
     */
    public static <T> T findChildViewById(ViewGroup parent, int id, Class<T> cls) {
        if (parent == null || cls == null) {
            return null;
        }

        View child;
        T result = null;
        if(parent.getId()==id && cls.isInstance(parent)){
            result = (T)parent;
        } else {
            int count = parent.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    child = parent.getChildAt(i);
                    if (child.getId() == id && cls.isInstance(child)) {
                        result = (T) child;
                        break;
                    } else if (child instanceof ViewGroup) {
                        result = findChildViewById((ViewGroup) child, id, cls);
                        if (result != null) {
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * On N and newer, the legacy mode flag keeps the output matching the older overload. Both
     * paths resolve <img> tags with a new HtmlImageGetter and pass no tag handler.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, new HtmlImageGetter(), null);
        } else {
            result = Html.fromHtml(html, new HtmlImageGetter(), null);
        }
        return result;
    }

    /**
     * Any failure gives defaultValue, including null, "12.5", text outside the int range, and "
     * 7", because parseInt does not trim.
     */
    public static int parseToInt(String stringToBeParsed, int defaultValue)
    {
        int i = defaultValue;

        try
        {
            i = Integer.parseInt(stringToBeParsed);
        }catch(Exception ex)
        {
            i = defaultValue;
        }
        return i;
    }

    /**
     * The cast truncates toward zero and clamps: "12.9" gives 12, "-1.5" gives -1, "1e20" gives
     * Integer.MAX_VALUE and "NaN" gives 0. parseDouble trims, so " 3.5 " gives 3.
     */
    public static int parseDoubleToInt(String stringToBeParsed, int defaultValue) {
        int i = defaultValue;
        try {
            i = (int) Double.parseDouble(stringToBeParsed);
        }catch(Exception ex) {
            i = defaultValue;
        }
        return i;
    }

    /**
     * Null or blank input gives "0.00". Otherwise the currency symbol is removed and the number is
     * formatted with grouping and two decimals: "$1234.5" with symbol "$" gives "1,234.50", and
     * "0.5" gives ".50" because the integer digits are optional. The separators follow the default
     * locale.
     */
    public static String formatPrice(String priceOri)
    {
        String price = priceOri;
        if(isEmpty(price))
        {
            price = "0.00";
        }else {
            try {
                // If parsing fails after this line, the trimmed string with the symbol removed is
                // returned, not the original input.
                price = price.replace(User.getUser().currencySymbol, "").trim();
                double vehicleAmount = Double.parseDouble(price);
                DecimalFormat decimalFormat = new DecimalFormat("#,###,###.00");
                price = decimalFormat.format(vehicleAmount);
            } catch (Exception ex)
            {

            }
        }

        return price;
    }
}
