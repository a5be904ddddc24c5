package com.lanveria.models;

/**
 * Emoji keyboard as read from keyboard_emo.xml: groups of emojis, each emoji given by one or two
 * hexadecimal code points.
 */
public class EmoKeyboard {

    public static final String FREQUENTLY_USED_GROUP_NAME = "Frequently Used";

    public EmoGroup[] emoGroups;

    public class EmoGroup {
        public String name;
        public Emo[] emos;

        /**
         * The same name test that EmoViewCreator makes when it draws the group.
         */
        public boolean isFrequentlyUsedGroup() {
            return FREQUENTLY_USED_GROUP_NAME.equalsIgnoreCase(name);
        }
    }

    public class Emo {
        public String hex1;
        public String hex2;
    }
}
