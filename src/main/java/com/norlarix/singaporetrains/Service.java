package com.norlarix.singaporetrains;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the terms of use when Global.webservice is "terms", and the settings otherwise. Each
 * changed setting is saved at once (userparams, or the "localPreferences" theme), and Main is
 * started again on leaving so that it applies language, theme and enhanced search.
 */
public class Service extends AppCompatActivity {
    DBOps db = new DBOps(this);
    SharedPreferences defaultSettings;
    /** Preference values of the theme spinner's entries, in the same order. */
    final List<String> themes = Arrays.asList("light", "dark", "system");
    boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service);
        defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);

        if (Global.webservice.equals("terms")) {
            setTitle(getResources().getString(R.string.ServTitleTerms));
            findViewById(R.id.settingsPanel).setVisibility(View.GONE);
            return;
        }
        setTitle(getResources().getString(R.string.ServTitleSettings));
        findViewById(R.id.termsText).setVisibility(View.GONE);

        Switch vibration = findViewById(R.id.vibration);
        vibration.setChecked(Global.toggleVibration.equals("ON"));
        vibration.setOnCheckedChangeListener((b, on) -> { Global.toggleVibration = on ? "ON" : "OFF"; keep(); });
        Switch toasts = findViewById(R.id.toasts);
        toasts.setChecked(Global.toggleToast.equals("ON"));
        toasts.setOnCheckedChangeListener((b, on) -> { Global.toggleToast = on ? "ON" : "OFF"; keep(); });
        Switch enhSearch = findViewById(R.id.enhSearch);
        enhSearch.setChecked(Global.toggleEnhStationSearch.equals("E"));
        enhSearch.setOnCheckedChangeListener((b, on) -> { Global.toggleEnhStationSearch = on ? "E" : "N"; keep(); });

        // The language entries are the very values Main.onCreate compares Global.langset with.
        final Spinner language = findViewById(R.id.language);
        language.setAdapter(ArrayAdapter.createFromResource(this, R.array.languages, R.layout.list_item));
        final List<String> languages = Arrays.asList(getResources().getStringArray(R.array.languages));
        language.setSelection(Math.max(0, languages.indexOf(Global.langset)));
        language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
                if (languages.get(position).equals(Global.langset)) return;
                Global.langset = languages.get(position);
                keep();
            }

            public void onNothingSelected(AdapterView<?> av) { }
        });

        // No stored theme is shown as following the system.
        Spinner theme = findViewById(R.id.theme);
        theme.setAdapter(ArrayAdapter.createFromResource(this, R.array.themes, R.layout.list_item));
        final String stored = defaultSettings.getString("theme", "");
        theme.setSelection(themes.contains(stored) ? themes.indexOf(stored) : themes.indexOf("system"));
        theme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
                if (themes.get(position).equals(defaultSettings.getString("theme", "system"))) return;
                defaultSettings.edit().putString("theme", themes.get(position)).commit();
                changed = true;
            }

            public void onNothingSelected(AdapterView<?> av) { }
        });
    }

    /** Saves the settings held in Global to the database. */
    private void keep() {
        changed = true;
        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.saveUserSettings();
        db.close();
    }

    @Override
    public void onStop() {
        super.onStop();
        // As FilterLines does, a change brings Main back, rebuilt with the new settings, once the
        // screen is closed; a user who leaves the app is not pulled back.
        if (changed && (isFinishing() || isChangingConfigurations())) {
            changed = false;
            Intent intent = new Intent(getApplicationContext(), Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) db.close();
    }
}
