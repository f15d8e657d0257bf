package com.norlarix.singaporetrains;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Global's state is static and outlives a test in Robolectric's shared sandbox: this puts every
 * field back to the value it had when the app started, the default locale to English and
 * the night mode to the system's.
 */
final class Fresh {
    private static final Map<Field, Object> START = new HashMap<>();

    static {
        try {
            for (Field f : Global.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    START.put(f, copy(f.get(null)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void globals() throws IllegalAccessException {
        for (Map.Entry<Field, Object> e : START.entrySet()) e.getKey().set(null, copy(e.getValue()));
        Locale.setDefault(Locale.ENGLISH);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Fresh globals for a user who has started the app before and allows location. */
    static void returningUser() throws IllegalAccessException {
        globals();
        Global.ignoreSunset = "Y";
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (value instanceof List) return new ArrayList<>((List<Object>) value);
        if (value instanceof Map) return new HashMap<>((Map<Object, Object>) value);
        return value;
    }
}
