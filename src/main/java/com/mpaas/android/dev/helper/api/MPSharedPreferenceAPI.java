package com.mpaas.android.dev.helper.api;

import android.content.Context;

public enum MPSharedPreferenceAPI {
    INSTANCE;

    /**
     * Stays null until set; while null, writes are dropped and reads return false or the given
     * default.
     */
    private IDKSharedPreference idkSharedPreference;

    public IDKSharedPreference getIdkSharedPreference() {
        return idkSharedPreference;
    }

    public void setIdkSharedPreference(IDKSharedPreference idkSharedPreference) {
        this.idkSharedPreference = idkSharedPreference;
    }


    /**
     * Save Boolean in DK
     */
    public void booleanInDK(Context context, String key, boolean value) {
        if (idkSharedPreference != null) {
            idkSharedPreference.setBooleanInDK(context, key, value);
        }
    }

    /**
     * Get boolean from DK
     */
    public boolean booleanInDK(Context context, String key) {
        // The key defaults to false when no stored value exists.
        return idkSharedPreference != null && idkSharedPreference.getBooleanInDK(context, key, false);
    }

    /**
     * Get boolean from DK
     */
    public boolean booleanInDKDefault(Context context, String key, boolean defV) {
        // Without an implementation this returns defV.
        return idkSharedPreference == null ? defV : idkSharedPreference.getBooleanInDK(context, key, defV);
    }


    public interface IDKSharedPreference {
        void setBooleanInDK(Context context, String key, boolean value);

        boolean getBooleanInDK(Context context, String key);

        boolean getBooleanInDK(Context context, String key, boolean defV);
    }


}
