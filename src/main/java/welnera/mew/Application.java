/*
 * Holds process-wide state for the app, reached through the static getInstance(), which is set at
 * the end of onCreate after the ad, push, Facebook, Realm, Crashlytics and Firebase libraries are
 * started. One Realm instance opened in onCreate backs the delete and copy helpers, and a Volley
 * queue built on first use serves network requests. Screens store shared session values here and
 * read them back later, such as the current account, socket, config, call and ready flags, and the
 * registered activity. The remaining methods hide the keyboard, show a region name with its
 * drawable, pick random hearts or hint messages, and open store pages.
 */
package welnera.mew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import welnera.mew.activity.BaseActivity;
import welnera.mew.model.Account;
import welnera.mew.model.Config;
import welnera.mew.model.History;
import welnera.mew.notification.NotificationOpenHandle;
import welnera.mew.notification.NotificationReceiverHandle;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.Utils;
import welnera.mew.utils.sharedpreferences.SharedPreferenceHelper;

public class Application extends MultiDexApplication {

    /**
     * Default request tag, applied by both addToRequestQueue overloads when no other tag is given,
     * so cancelPendingRequests(TAG) drops all of those requests together.
     */
    public static final String TAG = Application.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private String deviceID;
    /**
     * Set only at the end of onCreate, so getInstance() returns null before that point.
     */
    private static Application application;
    private int currentOrentication;
    private Realm realm;
    private Account currentAccount;
    private Socket socketCommunication;
    private boolean isReady = false;
    private boolean isInCall = false;
    private BaseActivity communicationActivity;
    /**
     * Filled by initCountryFlags from the CountryCodes string array, keyed by the second
     * comma-separated field of each entry.
     */
    private HashMap<String , String> countryCodes;
    /**
     * Built lazily by getHeartList with eight drawable ids and shared with getHeartRandom.
     */
    private List<Integer> heartList;
    private Config config;
    private FirebaseAnalytics firebaseAnalytics;
    private RewardedVideoAd rewardedVideoAd;

    public void setRewardedVideoAd(RewardedVideoAd rewardedVideoAd){
        this.rewardedVideoAd = rewardedVideoAd;
        // Loading starts at once with the ad unit id from getConfig(), which is still a default
        // Config if setConfig has not run, so the configured id is used only when setConfig comes
        // first.
        this.rewardedVideoAd.loadAd(Application.getInstance().getConfig().getAdmob_gem(), new AdRequest.Builder().build());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // Notifications that arrive while the app is in the foreground are still shown as system
        // notifications.
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationOpenHandle())
            .setNotificationReceivedHandler(new NotificationReceiverHandle())
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Realm.init must run before the Realm.getInstance call below.
        Realm.init(getApplicationContext());
        Fabric.with(this, new Crashlytics());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // A schema change deletes the stored database instead of migrating it. The instance is
        // opened on the main thread and Realm instances are bound to their thread, so every helper
        // that uses this field must be called from the main thread.
        realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        initCountryFlags();
        {//Shared preference
            SharedPreferenceHelper.initialization(this, "mew_shared_preferences_file");
            // Read once here and cached; getDeviceIMEI returns this ANDROID_ID value.
            deviceID = genDeviceID();
        }
        // Assigned last, so the singleton becomes visible only after all setup above has finished.
        application = this;
    }

    public static synchronized Application getInstance() {
        return application;
    }

    public String getDeviceIMEI() {
        return deviceID;
    }

    @SuppressLint("HardwareIds")
    private String genDeviceID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context, so the queue outlives any activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // TextUtils.isEmpty also treats null as empty, so a null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Unlike the tagged overload, this one also replaces the retry policy: initial timeout 0
        // ms, one retry, backoff multiplier 1.0.
        req.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If the queue was never created there is nothing to cancel, and this check avoids
        // creating it just to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void setCurrentOrentication(int currentOrentication){
        this.currentOrentication = currentOrentication;
    }

    public int getCurrentOrentication(){
        return currentOrentication;
    }

    public Realm getRealm(){
        return realm;
    }

    public <T extends RealmObject> void deleteRealmObject(T object){
        // Opens a transaction on the shared instance, so the object must be managed by that same
        // Realm and the call made on its thread.
        realm.beginTransaction();
        object.deleteFromRealm();
        realm.commitTransaction();
    }

    public void deleteHistory(History history){
        realm.executeTransaction(realm1 -> {
            // The null check runs inside the transaction, so a null argument commits an empty
            // transaction.
            if (history == null)
                return;
            // Deletes every stored History with the same id, not only the passed object, so an
            // unmanaged copy with a matching id works too.
            RealmResults<History> historys = realm1.where(History.class).equalTo("id", history.getId()).findAll();
            if (historys == null || historys.size() ==0 )
                return;
            historys.deleteAllFromRealm();

        });
    }

    public void copyToRealmOrUpdate(RealmObject object){
        // An invalid object, such as a managed one already deleted, is skipped without opening a
        // transaction.
        if (!object.isValid())
            return;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Any exception is swallowed inside the transaction, which then commits, so
                // callers get no sign that the write did not happen.
                try {
                    realm.copyToRealmOrUpdate(object);
                }catch (Exception e){
                }
            }
        });
    }

    public void copyToRealm(RealmObject object){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Unlike copyToRealmOrUpdate there is no isValid check and no update path; an
                // error such as a duplicate primary key is caught and the transaction still
                // commits.
                try {
                    realm.copyToRealm(object);
                }catch (Exception e){

                }
            }
        });
    }

    public Account getAccountUser(){
        // Never returns null: a blank Account is created and kept until setCurrentAccount replaces
        // it.
        if (currentAccount == null)
            currentAccount = new Account();
        return currentAccount;
    }

    public void setCurrentAccount(Account account){
        currentAccount = account;
    }

    public Socket getSocketCommunication(){
        return socketCommunication;
    }

    public void setSocketCommunication(Socket socket){
        this.socketCommunication = socket;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public void hideSoftKeyboard(Activity context) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus() is null when nothing has focus; the resulting exception is caught,
            // so the call then does nothing.
            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void setupUI(View view, final Activity context) {

        // EditText views get no listener, so touching a text field does not hide the keyboard.
        if (!(view instanceof EditText)) {

            // setOnTouchListener replaces any listener the view already had, and only views
            // present now are covered; children added later get none.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        hideSoftKeyboard(context);

                    } catch (Exception e) {
                    }
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recursion reaches every descendant; nested EditTexts are skipped by the check above.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView, context);
            }
        }
    }

    public boolean isInCall() {
        return isInCall;
    }

    public void setInCall(boolean inCall) {
        isInCall = inCall;
    }

    /**
     * Builds the list on first use, then returns one of its eight drawable ids at a random index.
     */
    public int getHeartRandom(){
        if (heartList == null)
            heartList = getHeartList();
        // randInt excludes its upper bound, so passing the size draws any index of the list.
        return heartList.get(Utils.randInt(0,heartList.size()));
    }

    public List<Integer> getHeartList(){
        if (heartList == null){
            heartList = new ArrayList<>();
            // Names run from icon_live_heart0 to icon_live_heart7; for i = 3 the id looked up is
            // the one for icon_live_heart3.
            for (int i =0;i < 8 ;i++)
                heartList.add(Utils.getDrawableFromString("icon_live_heart" + i));
        }
        return heartList;
    }

    public void setMainActivity(BaseActivity activity){
        communicationActivity = activity;
    }

    public BaseActivity getMainActivity(){
        return communicationActivity;
    }

    public Config getConfig(){
        // Same lazy pattern as getAccountUser: a default Config until setConfig supplies one.
        if(config == null)
            config = new Config();
        return config;
    }

    public void setConfig(Config config){
        this.config = config;
    }

    private void initCountryFlags(){
        countryCodes = new HashMap<>();
        String[] localCountryCodes = getResources().getStringArray(R.array.CountryCodes);
        for (String code : localCountryCodes) {
            // Each entry must contain a comma; for an entry "A,B" the map gets key B with value A.
            String[] data = code.split(",");
            countryCodes.put(data[1], data[0]);
        }
    }

    public String getCountryName(String countrycode){
        return GetCountryZipCode(countrycode).trim();
    }

    private String GetCountryZipCode(String code){
        // Uses an empty language and the code as region; Locale stores the region upper-cased, so
        // "us" and "US" resolve alike, and getDisplayCountry names it in the device's default
        // locale, giving "United States" under English.
        Locale locale = new Locale("",code.trim().toLowerCase());
        return locale.getDisplayCountry().trim();
    }

    public int getDrawable(String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return  getResources().getIdentifier("drawable/" + name, null, getPackageName());
    }

    public void setTextLocationData(Account account, TextView textViewLocation){
        // Matches "private" in any letter case; such accounts show that literal text and have all
        // compound drawables cleared.
        if (account.getRegion().toLowerCase().equals("private")){
            textViewLocation.setText("private");
            textViewLocation.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else{
            textViewLocation.setText(Application.getInstance().getCountryName(account.getRegion()));
            // The region string itself is used as the drawable name; when nothing matches, id 0
            // leaves the left slot empty.
            textViewLocation.setCompoundDrawablesWithIntrinsicBounds(Application.getInstance().getDrawable(account.getRegion()), 0, 0, 0);
        }
    }

    public String getRandomHintMessage(){
        // An empty notice list falls back to the fixed "Searching" text; otherwise the index is
        // drawn the same way as in getHeartRandom.
        if (getConfig().getMatching_notice().size() > 0){
            return getConfig().getMatching_notice().get(Utils.randInt(0, getConfig().getMatching_notice().size()));
        }
        return "Searching";
    }

    public void startGooglePlay(BaseActivity activity){
        final String appPackageName = this.getPackageName();
        try {
            // The market: scheme opens the store app; if no activity handles it, the web page for
            // the same package opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void startGooglePlay(BaseActivity activity,String packageName){
        // Same fallback as the overload above, for any given package name.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public Boolean isAdminMode(){
        // Reads the boolean stored under "mod_active".
        return SharedPreferencesUtils.getInstance().getBooleanFromSharedPreferences("mod_active");
    }

    public FirebaseAnalytics  getFirebaseAnalytics(){
        return firebaseAnalytics;
    }

    public void pushEvent(String name, Bundle bundle){
        // firebaseAnalytics is set in onCreate, so events can be logged from any screen after
        // start-up.
        firebaseAnalytics.logEvent(name, bundle);
    }

    public boolean isAppAvailable(String packageName) {
        if (packageName == null)
            return false;
        PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo info = null;
        try {
            // NameNotFoundException leaves info null, so an uninstalled package yields false.
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info != null;
    }

    public RewardedVideoAd getRewardedVideoAd(){
        return rewardedVideoAd;
    }
}
