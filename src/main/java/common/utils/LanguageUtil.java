/*
 * Decides whether the app's chosen language counts as Simplified or Traditional Chinese, using the
 * locale stored through AppDefault and, in some branches, the device's default locale. Each method
 * creates a new AppDefault and reads the locale again on every call, so no state is kept between
 * calls.
 */
package common.utils;

import android.text.TextUtils;

import com.selravan.kids.config.userdefault.AppDefault;

import java.util.Locale;

/**
 * 语言的使用工具
 */
public class LanguageUtil {

    /**
     * Returns true for a stored bare "zh" locale with no country, whatever the device uses.
     * Otherwise it returns true only when the device default is zh_CN and the stored locale equals
     * that default. For example, stored zh_CN on a zh_CN device gives true, while stored zh_CN on
     * an en_US device gives false.
     */
    public static boolean isSimpleChineseLanuage() {
        Locale locale = new AppDefault().getLanguageLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language.equals("zh") && TextUtils.isEmpty(country)) {
            return true;
        } else {
            if (Locale.SIMPLIFIED_CHINESE.equals(new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry())) && locale.equals(Locale.getDefault())) {
                return true;
            } else if (Locale.SIMPLIFIED_CHINESE.equals(new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry())) && language.equals("zh") && TextUtils.isEmpty(country)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 获取当前选择的繁体中文的语言情况
     */
    public static boolean isTraditionalChineseLanuage() {
        Locale locale = new AppDefault().getLanguageLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // 判断当前的语言是否是繁体版本的内容
        boolean isTraditional;
        // A stored zh_HK or zh_TW locale counts as Traditional whatever the device uses. Failing
        // that, the result is true when the device default is zh_TW (Locale.TRADITIONAL_CHINESE)
        // and the stored locale equals it. For example, stored zh_TW on a zh_TW device gives true,
        // and stored zh on a zh_TW device gives false.
        if (language.equals("zh") && country != null && country.equals("HK")) {
            isTraditional = true;
        } else if (language.equals("zh") && country != null && country.equals("TW")) {
            isTraditional = true;
        } else if (Locale.TRADITIONAL_CHINESE.equals(new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry())) && locale.equals(Locale.getDefault())) {
            isTraditional = true;
        } else if (Locale.TRADITIONAL_CHINESE.equals(new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry())) && language.equals("zh") && country != null && country.equals("HK")) {
            isTraditional = true;
        } else if (Locale.TRADITIONAL_CHINESE.equals(new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry())) && language.equals("zh") && country != null && country.equals("TW")) {
            isTraditional = true;
        } else {
            isTraditional = false;
        }
        return isTraditional;
    }
}
