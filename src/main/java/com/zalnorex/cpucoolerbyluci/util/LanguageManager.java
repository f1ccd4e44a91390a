/*
 * Saves the user's language through PrefsManager and applies it by setting the default Locale and
 * the locale of both the activity's and the application's Resources. setLang saves the language,
 * applies it, and then calls every registered LangChangeObserver. getLang reapplies a saved
 * language as a side effect of reading it. Both methods take the activity from AppController, so
 * an activity must be current when they are called.
 */
package com.zalnorex.cpucoolerbyluci.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zalnorex.cpucoolerbyluci.AppController;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Singleton class, it keeps the language chosen by the user, applies it to the app and tells
 * every {@link LangChangeObserver} when it changes.
 */
public class LanguageManager {

    public interface LangChangeObserver {
        void onLangChange();
    }

    private static LanguageManager managerInstance = null;

    private ArrayList<LangChangeObserver> mObservers;

    private LanguageManager() {
        mObservers = new ArrayList<>();
    }

    public static LanguageManager getInstance() {
        if (managerInstance == null) {
            managerInstance = new LanguageManager();
        }

        return managerInstance;
    }

    public void addObserver(LangChangeObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(LangChangeObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Applies the saved language, if the user chose one.
     * @return the saved language, or null
     */
    public String getLang() {
        Activity activity = AppController.getInstance().getActivity();
        String lang = PrefsManager.getLang(activity);
        if (lang != null) {
            applyLang(activity, lang);
        }
        return lang;
    }

    public void setLang(String lang) {
        Activity activity = AppController.getInstance().getActivity();
        PrefsManager.setLang(activity, lang);
        applyLang(activity, lang);
        // Observers are called after the new locale is in place, so anything they reload reads the
        // new language.
        for (LangChangeObserver observer : mObservers) {
            observer.onLangChange();
        }
    }

    private void applyLang(Activity activity, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Both resource objects are updated because the activity and the application each hold
        // their own configuration.
        for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            // Works on a copy of the current configuration, so only the locale changes and every
            // other setting is kept.
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
