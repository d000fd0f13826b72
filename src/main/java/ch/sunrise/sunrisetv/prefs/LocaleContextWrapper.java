/*
 * Builds a context whose resources resolve against a given locale, through a copied configuration.
 */
package ch.sunrise.sunrisetv.prefs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the language the user chose in the app.
 */
public class LocaleContextWrapper extends ContextWrapper {

    private LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context, Locale locale) {
        // This also changes the process-wide default locale, so formatting that relies on
        // Locale.getDefault follows the same language.
        Locale.setDefault(locale);
        // The configuration is copied, so the base context's own one stays unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LocaleContextWrapper(context.createConfigurationContext(configuration));
    }
}
