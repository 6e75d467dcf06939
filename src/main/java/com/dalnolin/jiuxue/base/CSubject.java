/*
 * Plain data holder for one node of a study item tree, with the enums giving the fixed numbers
 * that btype and bpos hold.
 */
package com.dalnolin.jiuxue.base;

import java.util.ArrayList;

/**
 * One study item as a tree, saved as JSON in DataObject.desc: a title (name) or a content text,
 * an optional media file with its type (btype) and, for audio, where its icon sits next to the
 * text (bpos), and the sub-items below it.
 */
public class CSubject {
    public String name;
    public String content;
    public String filename;
    /**
     * Holds a MediaType value from 1 to 3, or 0 for none.
     */
    public int btype;
    /**
     * Holds a Position value; 0 is LEFT.
     */
    public int bpos;
    public ArrayList<CSubject> subs;

    /**
     * 0, no media, is the default of btype.
     */
    public enum MediaType {
        /**
         * The explicit value is what the int fields hold, not the ordinal, so the numbers stay
         * fixed even if the constants are reordered.
         */
        IMAGE(1), AUDIO(2), MEDIA(3);

        public final int value;

        MediaType(int value) {
            this.value = value;
        }
    }

    /**
     * Sides of the text, in the order of TextView's compound drawables; LEFT is the default.
     */
    public enum Position {
        LEFT(0), TOP(1), RIGHT(2), BOTTOM(3);

        public final int value;

        Position(int value) {
            this.value = value;
        }
    }
}
