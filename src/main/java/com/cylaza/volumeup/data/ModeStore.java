/*
 * Persists six volume modes as one JSON array string in a private SharedPreferences file.
 * createDefaults writes the starting set, and getModes parses the array back into ModeSettings.
 * saveSetting reads the whole list, replaces one entry and writes everything back. Each entry
 * stores an id plus music, ring, noti, voiceCall, system and alarm levels.
 */
package com.cylaza.volumeup.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylaza.volumeup.model.ModeSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ModeStore {
    private static final String PREFS_NAME = "mode_store";
    private static final String KEY_MODES = "modes";

    private SharedPreferences prefs;

    public ModeStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void createDefaults(Context context) {
        ArrayList<ModeSettings> modes = new ArrayList<>();
        // Normal, Silent, Meeting, Outdoor, Sleep, Music: the order of R.array.mode_control[1..6].
        modes.add(new ModeSettings(0, 60, 60, 60, 60, 60, 60));
        modes.add(new ModeSettings(1, 0, 0, 0, 60, 0, 60));
        modes.add(new ModeSettings(2, 0, 20, 20, 60, 0, 60));
        modes.add(new ModeSettings(3, 100, 100, 100, 100, 100, 100));
        modes.add(new ModeSettings(4, 20, 0, 0, 40, 0, 100));
        modes.add(new ModeSettings(5, 100, 40, 40, 60, 20, 60));
        // Overwrites any stored modes, including ones the user has edited.
        new ModeStore(context).saveModes(modes);
    }

    public ArrayList<ModeSettings> getModes() {
        ArrayList<ModeSettings> modes = new ArrayList<>();
        try {
            // A missing key yields an empty list. Malformed JSON stops parsing and returns the
            // entries read so far.
            JSONArray array = new JSONArray(prefs.getString(KEY_MODES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                modes.add(new ModeSettings(object.getInt("id"), object.getInt("music"), object.getInt("ring"),
                        object.getInt("noti"), object.getInt("voiceCall"), object.getInt("system"),
                        object.getInt("alarm")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modes;
    }

    public void saveSetting(ModeSettings mode) {
        ArrayList<ModeSettings> modes = getModes();
        // Uses the id as the list index, so ids must match positions 0 to 5. Before createDefaults
        // has run the list is empty, and set throws IndexOutOfBoundsException.
        modes.set(mode.getId(), mode);
        saveModes(modes);
    }

    private void saveModes(ArrayList<ModeSettings> modes) {
        JSONArray array = new JSONArray();
        try {
            for (ModeSettings mode : modes) {
                JSONObject object = new JSONObject();
                object.put("id", mode.getId());
                object.put("music", mode.getMusic());
                object.put("ring", mode.getRing());
                object.put("noti", mode.getNoti());
                object.put("voiceCall", mode.getVoiceCall());
                object.put("system", mode.getSystem());
                object.put("alarm", mode.getAlarm());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply updates the in-memory preferences at once and writes to disk in the background. If
        // a put threw, the entries finished before it are still saved.
        prefs.edit().putString(KEY_MODES, array.toString()).apply();
    }
}
