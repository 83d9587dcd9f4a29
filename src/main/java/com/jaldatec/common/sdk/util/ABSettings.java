/*
 * Seeds a named private SharedPreferences file with default values. Callers add typed key/value
 * settings to an ABSettingBuilder and pass it to the ABSettings constructor. The constructor opens
 * the preferences, hands itself to the builder and runs build. Build writes each setting whose key
 * is not yet stored, or every setting when overriding is on, in one editor batch. Afterwards the
 * preferences are read through getSharedPreferences.
 */
package com.jaldatec.common.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ABSettings {

    private SharedPreferences mSharedPreferences;

    public interface Setting<T> {
        String getKey();

        T getValue();
    }

    /**
     * Holds a fixed key and default value; the subclasses only pin the value type that build
     * dispatches on.
     */
    public static abstract class BaseSetting<T> implements Setting<T> {
        protected String key;
        protected T value;

        public BaseSetting(String key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public T getValue() {
            return value;
        }
    }

    public static class BooleanSetting extends BaseSetting<Boolean> {
        public BooleanSetting(String key, Boolean value) {
            super(key, value);
        }
    }

    public static class LongSetting extends BaseSetting<Long> {
        public LongSetting(String key, Long value) {
            super(key, value);
        }
    }

    public static class FloatSetting extends BaseSetting<Float> {
        public FloatSetting(String key, Float value) {
            super(key, value);
        }
    }

    public static class IntegerSetting extends BaseSetting<Integer> {
        public IntegerSetting(String key, Integer value) {
            super(key, value);
        }
    }

    public static class StringSetting extends BaseSetting<String> {
        public StringSetting(String key, String value) {
            super(key, value);
        }
    }

    public static class ABSettingBuilder {
        List<Setting> settings = new ArrayList<Setting>();
        /**
         * When false, build keeps any value already stored under a key, so existing values
         * survive; true replaces them with these defaults.
         */
        boolean overrideOldSettings = false;
        /**
         * Set by the ABSettings constructor just before build runs; build reaches the preferences
         * through it.
         */
        public ABSettings abSettings;

        public ABSettingBuilder init(Setting setting) {
            settings.add(setting);
            return this;
        }

        public ABSettingBuilder overrideOldSettings(boolean override) {
            overrideOldSettings = override;
            return this;
        }

        private void build() {
            // An empty list skips opening an editor and writing anything.
            if (!settings.isEmpty()) {
                SharedPreferences.Editor editor = abSettings.mSharedPreferences.edit();
                for (Setting setting : settings) {
                    // The contains check looks at the stored file, not the pending editor, so if
                    // two settings share a missing key both are put and the later one wins.
                    if (overrideOldSettings ||
                            !abSettings.mSharedPreferences.contains(setting.getKey())) {
                        // Only the five setting classes below are written; any other Setting
                        // implementation is skipped without error.
                        if (setting instanceof LongSetting) {
                            LongSetting longSetting = (LongSetting) setting;
                            editor.putLong(longSetting.getKey(), longSetting.getValue());
                        } else if (setting instanceof IntegerSetting) {
                            IntegerSetting integerSetting = (IntegerSetting) setting;
                            editor.putInt(integerSetting.getKey(), integerSetting.getValue());
                        } else if (setting instanceof FloatSetting) {
                            FloatSetting floatSetting = (FloatSetting) setting;
                            editor.putFloat(floatSetting.getKey(), floatSetting.getValue());
                        } else if (setting instanceof BooleanSetting) {
                            BooleanSetting booleanSetting = (BooleanSetting) setting;
                            editor.putBoolean(booleanSetting.getKey(), booleanSetting.getValue());
                        } else if (setting instanceof StringSetting) {
                            StringSetting stringSetting = (StringSetting) setting;
                            editor.putString(stringSetting.getKey(), stringSetting.getValue());
                        }
                    }
                }
                // apply writes to disk asynchronously and exists from Gingerbread on; older
                // versions fall back to the blocking commit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                    editor.apply();
                else
                    editor.commit();
            }
        }
    }

    public ABSettings(Context context, String settingsName, ABSettingBuilder builder) {
        mSharedPreferences = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        // A null builder just opens the preferences without writing any defaults.
        if (builder != null) {
            builder.abSettings = this;
            builder.build();
        }
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }
}
