/*
 * Counts how often each emoji string is used and ranks the counts. The single instance is created
 * lazily, but the counts live in a static map. load must run first: it keeps the prefs, clears the
 * map, reads the stored counts and then seeds the emojis of group 0. submitUsedEmoji raises counts
 * in memory only. saveEmoUsageToPrefs writes every entry back as one int per emoji, and getTopEmos
 * returns the 32 highest.
 */
package com.lanveria.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.EmoViewCreator;
import com.lanveria.R;
import com.lanveria.models.EmoKeyboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FrequentlyUsedEmojis {

	public EmoKeyboard.EmoGroup frequentlyUsedGroup;
	
	/**
	 * Sets both the number of slots that getTopEmos returns and the highest seed score that load
	 * gives.
	 */
	public static final int NUM_OF_FREQUENTLY_USED_EMOS = 32;
	public static FrequentlyUsedEmojis instance = null;
	/**
	 * Static, so it is shared by every caller. The keys are emoji strings and the values are their
	 * counts.
	 */
	public static HashMap<String, Integer> frequentlyUsedEmosMap = new HashMap<String, Integer>();

	String keyStringUsedTimesPrefix;
	SharedPreferences prefs;

	private FrequentlyUsedEmojis() {

	}

	public static FrequentlyUsedEmojis getInstance() {
		if (instance == null) {
			instance = new FrequentlyUsedEmojis();
		}
		return instance;
	}

    public void load(Context context, EmoKeyboard emoKeyboard) {
		prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        // Group 0 of the keyboard is taken as the default frequently used group.
        frequentlyUsedGroup = emoKeyboard.emoGroups[0];
		frequentlyUsedEmosMap.clear();
        keyStringUsedTimesPrefix = context.getString(R.string._key_StringUsedTimes_);

		HashMap<String, Integer> stringUsedTimesMap = getStringUsedTimesMapFromPrefs();
		frequentlyUsedEmosMap.putAll(stringUsedTimesMap);

        int n = frequentlyUsedGroup.emos.length;
        String groupName = frequentlyUsedGroup.name;

        // emos of the default frequently used group that were never counted get a
        // starting score based on their position in the group
        for (int i = 0; i < n; ++i) {
            String s = EmoViewCreator.getEmojiString(groupName, frequentlyUsedGroup.emos[i]);
            if (s.length() > 0 && EmoViewCreator.isEmojiRenderable(s)) {
                if (!frequentlyUsedEmosMap.containsKey(s)) {
                    // A seeded score falls with position: index 0 gets 32 and index 5 gets 27. Any
                    // emoji that has a stored count keeps it instead. Seeds are stored only when
                    // saveEmoUsageToPrefs runs.
                    frequentlyUsedEmosMap.put(s, NUM_OF_FREQUENTLY_USED_EMOS - i);
                }
            }
        }
	}

    private HashMap<String, Integer> getStringUsedTimesMapFromPrefs() {
        int lengthOfKeyPrefix = keyStringUsedTimesPrefix.length();
    	HashMap<String, Integer> retval = new HashMap<String, Integer>();

        Set<String> keySet = prefs.getAll().keySet();
        for (String key : keySet) {
            // A key qualifies only if it starts with the prefix and has at least one character
            // after it; that remainder is the emoji string.
            if (key.startsWith(keyStringUsedTimesPrefix) && key.substring(lengthOfKeyPrefix).length() > 0) {
    			retval.put(key.substring(lengthOfKeyPrefix), prefs.getInt(key, 0));
    		}
        }
		
        return retval;
    }
	
	public void saveEmoUsageToPrefs() {
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, Integer> entry: frequentlyUsedEmosMap.entrySet()) {
			// Writes every entry, including seeded ones. apply commits the changes asynchronously.
			editor.putInt(keyStringUsedTimesPrefix + entry.getKey(), entry.getValue());
		}
		editor.apply();
	}
	
    public String[] getTopEmos() {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(frequentlyUsedEmosMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
                // Equal counts keep the order of the HashMap iteration, which is unspecified.
                return rhs.getValue() - lhs.getValue(); // descending order
            }
        });

        // The array always has 32 entries. When fewer emojis are known, the remaining slots hold
        // empty strings.
        String[] retval = new String[NUM_OF_FREQUENTLY_USED_EMOS];
        for (int i = 0; i < retval.length; ++i) {
            if (i < list.size()) {
                retval[i] = list.get(i).getKey();
            } else {
                retval[i] = "";
            }
        }

        return retval;
    }
    
	public void submitUsedEmoji(String emoji) {
		int val = 0;
		// An emoji not yet in the map starts at 1.
		if (frequentlyUsedEmosMap.containsKey(emoji)) {
			val = frequentlyUsedEmosMap.get(emoji);
		}
		frequentlyUsedEmosMap.put(emoji, val + 1);
	}

    private String[] getNextRenderableEmos(EmoKeyboard emoKeyboard, int needEmos) {
        String[] retval = new String[needEmos];
        int k = 0;

        EmoKeyboard.EmoGroup group;
        for (int i = 1; i < emoKeyboard.emoGroups.length; ++i) {
            group = emoKeyboard.emoGroups[i];
            for (int j = 0; j < group.emos.length; ++j) {
                String s = EmoViewCreator.getEmojiString(group.name, group.emos[j]);
                if (s.length() > 0 && EmoViewCreator.isEmojiRenderable(s)) {
                    retval[k++] = s;
                    if (k >= needEmos) {
                        break;
                    }
                }
            }
            if (k >= needEmos) {
                break;
            }
        }

        return retval;
    }
}
