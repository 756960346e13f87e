/*
 * Change listener for the promo code row that always refuses the entry. A non-blank code shows an
 * invalid-code toast, and returning false keeps the stored preference unchanged.
 */
package com.android.calendar;

import android.preference.Preference;
import android.widget.Toast;

/**
 * Checks a code entered in the promo code row. No code unlocks the pro version in this build:
 * every non-empty code is refused with a toast, and nothing is stored.
 */
class PromoCodeChangeListener implements Preference.OnPreferenceChangeListener {
    private final GeneralPreferences preferences;

    PromoCodeChangeListener(GeneralPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null value and one made only of spaces both become empty and are refused silently,
        // without a toast.
        String code = newValue == null ? "" : newValue.toString().trim();
        // The toast is skipped when the screen is no longer attached to an activity, since it
        // needs that activity as its context.
        if (code.length() > 0 && preferences.getActivity() != null) {
            Toast.makeText(preferences.getActivity(), R.string.promo_code_invalid,
                    Toast.LENGTH_SHORT).show();
        }
        // False tells the preference framework not to persist the new value, whatever was typed.
        return false;
    }
}
