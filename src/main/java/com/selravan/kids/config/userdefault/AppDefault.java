/*
 * Keeps the app's settings in the "app_config" preferences store, keyed by the numeric strings in
 * Keys.App. Most string settings go through CacheEntry. Setters update the cache, then save the
 * value or, for null, remove it. Getters return the cached value and read the store only when the
 * cache holds null, caching what they read. The password is enciphered with an Android key-store
 * AES key before saving and deciphered on read. The user list is held as JSON, the running mode is
 * derived from a 16-character id, and the language locale is resolved and applied to a context's
 * resources.
 */
package com.selravan.kids.config.userdefault;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.selravan.kids.bean.User;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.mvp.video.Logger;
import com.google.gson.reflect.TypeToken;

import common.utils.BufferedSharedPreferences;
import common.utils.GsonFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class AppDefault {
    private static final String APP_CONFIG = "app_config";
    /**
     * Alias of the AES key in AndroidKeyStore; deleting it makes every saved password decipher to
     * null.
     */
    private static final String PASSWORD_KEY = "password";

    /**
     * Values saved under RUNNING_MODE and compared by isOldManMode and isPetMode.
     */
    public static String OLD_MAN_MODE = "oldman";
    public static String DEFAULT_MODE = "child";
    public static String PET_MODE = "pet";

    /**
     * Every read and write in this class goes through this store, except the values CacheEntry
     * already holds.
     */
    private final BufferedSharedPreferences sp;

    /**
     * Needs MyApplication.getInstance() to be non-null when called.
     */
    public AppDefault() {
        sp = MyApplication.getInstance().getSp(APP_CONFIG);
    }
    public AppDefault(MyApplication application) {
        sp = application.getSp(APP_CONFIG);
    }

    /**
     * 0 when no version has been saved.
     */
    public int getGuidePicVersion() {
        return sp.getInt(Keys.App.GUIDE_PIC_VERSION, 0);
    }

    public void setGuidePicVersion(int version) {
        sp.saveInt(Keys.App.GUIDE_PIC_VERSION, version);
    }

    /**
     * The cache is set before the store, so a following getUserid sees the new value without a
     * store read.
     */
    public void setUserid(String userid) {
        CacheEntry.set(Keys.App.USER_ID, userid);

        if (userid != null) {
            sp.saveString(Keys.App.USER_ID, userid);
        } else {
            sp.remove(Keys.App.USER_ID);
        }
    }

    /**
     * A key with no stored value caches null, so each call reads the store again until a value is
     * set; the other cached getters behave the same way.
     */
    public String getUserid() {
        String id = (String) CacheEntry.get(Keys.App.USER_ID);
        if (id == null) {
            id = sp.getString(Keys.App.USER_ID, null);
            CacheEntry.set(Keys.App.USER_ID, id);
        }

        return id;
    }

    public void setUserkey(String userkey) {
        CacheEntry.set(Keys.App.USER_KEY, userkey);

        if (userkey != null) {
            sp.saveString(Keys.App.USER_KEY, userkey);
        } else {
            sp.remove(Keys.App.USER_KEY);
        }
    }

    public String getUserkey() {
        String key = (String) CacheEntry.get(Keys.App.USER_KEY);
        if (key == null) {
            key = sp.getString(Keys.App.USER_KEY, null);
            CacheEntry.set(Keys.App.USER_KEY, key);
        }

        return key;
    }

    public void setVideouserid(String videouserid) {
        CacheEntry.set(Keys.App.USER_VIDEO_ID, videouserid);

        if (videouserid != null) {
            sp.saveString(Keys.App.USER_VIDEO_ID, videouserid);
        } else {
            sp.remove(Keys.App.USER_VIDEO_ID);
        }
    }

    public String getVideouserid() {
        String id = (String) CacheEntry.get(Keys.App.USER_VIDEO_ID);
        if (id == null) {
            id = sp.getString(Keys.App.USER_VIDEO_ID, null);
            CacheEntry.set(Keys.App.USER_VIDEO_ID, id);
        }

        return id;
    }

    public String getUsername() {
        String username = (String) CacheEntry.get(Keys.App.USERNAME);
        if (username == null) {
            username = sp.getString(Keys.App.USERNAME, null);
            CacheEntry.set(Keys.App.USERNAME, username);
        }

        return username;
    }

    public void setUsername(String username) {
        CacheEntry.set(Keys.App.USERNAME, username);

        if (username != null) {
            sp.saveString(Keys.App.USERNAME, username);
        } else {
            sp.remove(Keys.App.USERNAME);
        }
    }

    /**
     * The cache holds plain text, and only the store holds the enciphered form. A failed decipher
     * caches null, so the next call tries again.
     */
    public String getPassword() {
        String password = (String) CacheEntry.get(Keys.App.PASSWORD);
        if (password == null) {
            password = decipher(sp.getString(Keys.App.PASSWORD, null));
            CacheEntry.set(Keys.App.PASSWORD, password);
        }

        return password;
    }

    /**
     * The cache gets the plain text even when encipher returns null.
     */
    public void setPassword(String password) {
        CacheEntry.set(Keys.App.PASSWORD, password);

        if (password != null) {
            sp.saveString(Keys.App.PASSWORD, encipher(password));
        } else {
            sp.remove(Keys.App.PASSWORD);
        }
    }

    /**
     * The saved password is enciphered (AES-GCM, "iv:text" in Base64) with a key that the phone's key
     * store keeps and never hands out; below Android 6, whose key store has no such key, it stays as it
     * is. Null when it cannot be enciphered, so nothing is saved.
     */
    private static String encipher(String password) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return password;
        }
        try {
            // No IV is passed, so the cipher makes a random one. getIV hands it back to be saved
            // before the colon, giving "base64(iv):base64(ciphertext with tag)".
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(
                    cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    /** The password that encipher saved, or null when there is none or it cannot be read. */
    private static String decipher(String saved) {
        // Below Android 6 the saved text is the password itself.
        if (saved == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return saved;
        }
        try {
            // Base64 has no ':', so a value from encipher splits into exactly two parts. A value
            // without a colon makes parts[1] throw, which is caught as a RuntimeException and
            // gives null.
            String[] parts = saved.split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The tag length is 128 bits; a tag of another length or a changed key makes doFinal
            // throw, and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(),
                    new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return null;
        }
    }

    private static SecretKey passwordKey() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore must be loaded, with a null parameter, before aliases can be read.
        store.load(null);
        if (store.containsAlias(PASSWORD_KEY)) {
            return (SecretKey) store.getKey(PASSWORD_KEY, null);
        }
        // Runs only on the first call, or after the alias is gone. The key allows only GCM without
        // padding, which is what encipher and decipher ask for.
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(PASSWORD_KEY,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    public String getCountry() {
        String country = (String) CacheEntry.get(Keys.App.COUNTRY);
        if (country == null) {
            country = sp.getString(Keys.App.COUNTRY, null);
            CacheEntry.set(Keys.App.COUNTRY, country);
        }

        return country;
    }

    public void setCountry(String country) {
        CacheEntry.set(Keys.App.COUNTRY, country);

        if (country != null) {
            sp.saveString(Keys.App.COUNTRY, country);
        } else {
            sp.remove(Keys.App.COUNTRY);
        }
    }

    public String getProducts() {
        String products = (String) CacheEntry.get(Keys.App.PRODUCTS);
        if (products == null) {
            products = sp.getString(Keys.App.PRODUCTS, null);
            CacheEntry.set(Keys.App.PRODUCTS, products);
        }

        return products;
    }

    public void setProducts(String products) {
        CacheEntry.set(Keys.App.PRODUCTS, products);

        if (products != null) {
            sp.saveString(Keys.App.PRODUCTS, products);
        } else {
            sp.remove(Keys.App.PRODUCTS);
        }
    }

    public String getPushClientId() {
        String clientId = (String) CacheEntry.get(Keys.App.PUSH_CLIENT_ID);
        if (clientId == null) {
            clientId = sp.getString(Keys.App.PUSH_CLIENT_ID, null);
            CacheEntry.set(Keys.App.PUSH_CLIENT_ID, clientId);
        }

        return clientId;
    }

    public void setPushClientId(String clientId) {
        CacheEntry.set(Keys.App.PUSH_CLIENT_ID, clientId);

        if (clientId != null) {
            sp.saveString(Keys.App.PUSH_CLIENT_ID, clientId);
        } else {
            sp.remove(Keys.App.PUSH_CLIENT_ID);
        }
    }

    /**
     * With nothing saved, "1" is returned and cached.
     */
    public String getNotifycationPref() {
        String setting = (String) CacheEntry.get(Keys.App.NOTIFYCATION_SETTING);
        if (setting == null) {
            setting = sp.getString(Keys.App.NOTIFYCATION_SETTING, "1");
            CacheEntry.set(Keys.App.NOTIFYCATION_SETTING, setting);
        }

        return setting;
    }

    public void setNotifycationPref(String setting) {
        CacheEntry.set(Keys.App.NOTIFYCATION_SETTING, setting);

        if (setting != null) {
            sp.saveString(Keys.App.NOTIFYCATION_SETTING, setting);
        } else {
            sp.remove(Keys.App.NOTIFYCATION_SETTING);
        }
    }

    public String getLatLng() {
        String latLng = (String) CacheEntry.get(Keys.App.LATLNG);
        if (latLng == null) {
            latLng = sp.getString(Keys.App.LATLNG, null);
            CacheEntry.set(Keys.App.LATLNG, latLng);
        }

        return latLng;
    }

    public void setLatLng(String latLng) {
        CacheEntry.set(Keys.App.LATLNG, latLng);

        if (latLng != null) {
            sp.saveString(Keys.App.LATLNG, latLng);
        } else {
            sp.remove(Keys.App.LATLNG);
        }
    }

    public String getPhoneCityName() {
        String cityName = (String) CacheEntry.get(Keys.App.PHONE_CITY_NAME);
        if (cityName == null) {
            cityName = sp.getString(Keys.App.PHONE_CITY_NAME, null);
            CacheEntry.set(Keys.App.PHONE_CITY_NAME, cityName);
        }

        return cityName;
    }

    public void setPhoneCityName(String phoneCityName) {
        CacheEntry.set(Keys.App.PHONE_CITY_NAME, phoneCityName);

        if (phoneCityName != null) {
            sp.saveString(Keys.App.PHONE_CITY_NAME, phoneCityName);
        } else {
            sp.remove(Keys.App.PHONE_CITY_NAME);
        }
    }

    public String getPhoneLatLng() {
        String latLng = (String) CacheEntry.get(Keys.App.PHONE_LATLNG);
        if (latLng == null) {
            latLng = sp.getString(Keys.App.PHONE_LATLNG, null);
            CacheEntry.set(Keys.App.PHONE_LATLNG, latLng);
        }

        return latLng;
    }

    public void setPhoneLatLng(String latLng) {
        CacheEntry.set(Keys.App.PHONE_LATLNG, latLng);

        if (latLng != null) {
            sp.saveString(Keys.App.PHONE_LATLNG, latLng);
        } else {
            sp.remove(Keys.App.PHONE_LATLNG);
        }
    }


    /**
     * Not cached: each call reads the store and parses the JSON with a new Gson instance. Returns
     * null when nothing is saved.
     */
    public List<User> getUsers() {
        String json = sp.getString(Keys.App.USERS, null);
        if (json == null) {
            return null;
        }

        return GsonFactory.newInstance().fromJson(json, new TypeToken<List<User>>(){}.getType());
    }

    /**
     * users 为null或为空，删除本地缓存
     */
    public void setUsers(List<User> users) {
        // An empty list is saved as an absence, so getUsers then returns null, not an empty list.
        if (users == null || users.size() == 0) {
            sp.remove(Keys.App.USERS);
        } else {
            sp.saveString(Keys.App.USERS, GsonFactory.newInstance().toJson(users));
        }
    }


    /**
     * Clears only the store; values already in CacheEntry stay, so cached getters can still return
     * them.
     */
    public void clear() {
        sp.clear();
    }

    /**
     * A fixed file name in the app's internal files directory; whether the file exists is not
     * checked.
     */
    public static String getDefaultIconPath(Context context) {
        return context.getFilesDir() + "/default_icon.png";
    }

    public static String getGirlIconPath(Context context) {
        return context.getFilesDir() + "/default_icon_girl.png";
    }

    public static String getBoyIconPath(Context context) {
        return context.getFilesDir() + "/default_icon_boy.png";
    }

    public static String getDefaultIconPathOldMan(Context context) {
        return context.getFilesDir() + "/default_icon_old.png";
    }

    public static String getGirlIconPathOldMan(Context context) {
        return context.getFilesDir() + "/default_icon_girl_old.png";
    }

    public static String getBoyIconPathOldMan(Context context) {
        return context.getFilesDir() + "/default_icon_boy_old.png";
    }

    public static String getcatIconPath(Context context) {
        return context.getFilesDir() + "/default_icon_cat.png";
    }

    public static String getdogIconPath(Context context) {
        return context.getFilesDir() + "/default_icon_dog.png";
    }

    public static String getbirdIconPath(Context context) {
        return context.getFilesDir() + "/default_icon_bird.png";
    }

    public static String getalpacaIconPath(Context context) {
        return context.getFilesDir() + "/default_icon_alpaca.png";
    }

    public static String getnormalIconPath(Context context) {
        return context.getFilesDir() + "/default_icon_normal.png";
    }
    public static String getpigIconPath(Context context) {
        return context.getFilesDir() + "/default_icon_pig.png";
    }
    public static String getrabbitIconPath(Context context) {
        return context.getFilesDir() + "/default_icon_rabbit.png";
    }

    public static String getarticleIconPath(Context context) {
        return context.getFilesDir() + "/default_icon_articlei.png";
    }

    public boolean isOldManMode() {
        return OLD_MAN_MODE.equals(getRunningMode());
    }

    public boolean isPetMode() {
        return PET_MODE.equals(getRunningMode());
    }

    /**
     * Example: any 16-character id ending in "1" matches. A null id throws a NullPointerException.
     */
    public static boolean isOldManCid(String imei) {
        return imei.length() == 16 && imei.endsWith("1");
    }

    public static boolean isPetCid(String imei) {
        // Upper-casing makes a trailing "a" or "A" match.
        return imei.length() == 16 && imei.toUpperCase(Locale.getDefault()).endsWith("A");
    }


    /**
     * The old-man check runs first, so a 16-character id ending in "1" never becomes pet mode; any
     * other length gives the child mode.
     */
    public void setRunningMode(String imei) {
        String mode = DEFAULT_MODE;
        if (isOldManCid(imei)) {
            mode = OLD_MAN_MODE;
        } else if (isPetCid(imei)) {
            mode = PET_MODE;
        }

        CacheEntry.set(Keys.App.RUNNING_MODE, mode);

        if (mode != null) {
            sp.saveString(Keys.App.RUNNING_MODE, mode);
        } else {
            sp.remove(Keys.App.RUNNING_MODE);
        }
    }

    private String getRunningMode() {
        String mode = (String) CacheEntry.get(Keys.App.RUNNING_MODE);
        if (mode == null) {
            mode = sp.getString(Keys.App.RUNNING_MODE, null);
            CacheEntry.set(Keys.App.RUNNING_MODE, mode);
        }

        return mode;
    }

    /**
     * Falls back to 720 by 1280 when no size has been saved.
     */
    public int getWindowWidth() {
        return sp.getInt(Keys.App.WINDOW_WIDTH, 720);
    }

    public void setWindowWidth(int width) {
        sp.saveInt(Keys.App.WINDOW_WIDTH, width);
    }

    public int getWindowHeight() {
        return sp.getInt(Keys.App.WINDOW_HEIGHT, 1280);
    }

    public void setWindowHeight(int height) {
        sp.saveInt(Keys.App.WINDOW_HEIGHT, height);
    }

    /**
     * Records the device locale as it is at call time, to be read back by getDefaultLanuage.
     */
    public void saveDefaultLanguage(Context context) {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        sp.saveString(Keys.App.DEFAULT_LANGUAGE,language);
        sp.saveString(Keys.App.DEFAULT_LANGUAGE_COUNTRY,country);
        Logger.i(language);
        Logger.i(country);
    }

    /**
     * On Android 7 and later it returns the locale saved by saveDefaultLanguage, built from "YQ"
     * for any part never saved. Below that it returns the current default locale.
     */
    private Locale getDefaultLanuage(){
        Locale locale = null;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){ //android 7以上
            String language = sp.getString(Keys.App.DEFAULT_LANGUAGE,"YQ");
            String country = sp.getString(Keys.App.DEFAULT_LANGUAGE_COUNTRY,"YQ");
            locale = new Locale(language,country);
        }else{
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Null clears both keys, so getLanguageLocale falls back to getDefaultLanuage. A language-only
     * locale has an empty country, and that empty country is saved as such.
     */
    public void setLanguageLocale(Locale languageLocale) {
        if (languageLocale == null) {
            clearAppLanguageSettings();
            return;
        }

        String language = languageLocale.getLanguage();
        String country = languageLocale.getCountry();
        if (language != null && country != null){
            sp.saveString(Keys.App.LANGUAGE, language);
            sp.saveString(Keys.App.LANGUAGE_COUNTRY, country);
        }else if (language != null && country == null){
            sp.saveString(Keys.App.LANGUAGE, language);
            sp.remove(Keys.App.LANGUAGE_COUNTRY);
        }else {
            sp.remove(Keys.App.LANGUAGE);
            sp.remove(Keys.App.LANGUAGE_COUNTRY);
        }
    }

    public void clearAppLanguageSettings() {
        sp.remove(Keys.App.LANGUAGE);
        sp.remove(Keys.App.LANGUAGE_COUNTRY);
    }

    /**
     * "YQ" marks an unset key. Example: saved "fr" with country "CA" gives fr_CA, "fr" with no
     * country gives fr, and an unset language falls back to getDefaultLanuage.
     */
    public Locale getLanguageLocale() {
        Locale locale = null;
        String language = sp.getString(Keys.App.LANGUAGE, "YQ");
        String country = sp.getString(Keys.App.LANGUAGE_COUNTRY, "YQ");
        if ("YQ".equals(language)) {
            locale = null;
        } else if (!"YQ".equals(language) && !"YQ".equals(country)) {
            locale = new Locale(language, country);
        } else if (!"YQ".equals(language) && "YQ".equals(country)) {
            locale = new Locale(language);
        }

        if (locale == null) {
            locale = getDefaultLanuage();
        }

        return locale;
    }

    public void initAPPLanguage(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        //获取配置对象
        Configuration config = resources.getConfiguration();
        //更改应用语言
        Locale locale = getLanguageLocale();
        // Both branches map Chinese without a country to SIMPLIFIED_CHINESE. Android 7 and later
        // set the locale through setLocale, and older versions through the locale field. Either
        // way the context's resources are updated with their current display metrics.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            if (locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && TextUtils.isEmpty(locale.getCountry())) {
                config.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else {
                config.setLocale(locale);
            }
            resources.updateConfiguration(config, dm);
        }else{
            if (locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && TextUtils.isEmpty(locale.getCountry())) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                config.locale = locale;
            }
            resources.updateConfiguration(config, dm);
        }
    }

    /**
     * Saved flag; false until set.
     */
    public void setRestartBoolean(boolean toRestart){
        sp.saveBoolean(Keys.App.NEED_RESTART,toRestart);
    }

    public boolean getRestartBoolean(){
        return sp.getBoolean(Keys.App.NEED_RESTART,false);
    }
}
