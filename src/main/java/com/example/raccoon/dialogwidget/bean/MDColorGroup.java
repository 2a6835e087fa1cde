/*
 * Builds a fixed palette of named colors grouped by hue and exposes it as a map from a group key
 * to an ordered list of MDColor entries. The constructor fills one list per group through the
 * reused colorList field and stores each list under its key in an insertion-ordered map. That map
 * iterates red, pink, purple and so on through blue_grey, and finally transparent. After the
 * constructor returns, the data changes only if callers change it, because getGroup and
 * getColorList hand out the internal map and lists themselves. getColorList is a keyed lookup into
 * the same map that getGroup returns whole.
 */
package com.example.raccoon.dialogwidget.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance builds its own copy of the palette, with 20 keys. Sixteen hue groups hold 14
 * entries each, brown and blue_grey hold 10, grey holds 11 and transparent holds 4.
 */
public class MDColorGroup {
    // 一个List放的是一组的颜色值
    private Map<String, List<MDColor>> group = new LinkedHashMap<>();

    /**
     * A working reference used only while the constructor runs. It starts as the empty list that
     * becomes the red group, and each later group gets a fresh ArrayList assigned here before it
     * is filled. After construction it still points at the transparent list, which is the same
     * object the map stores under that key, so adding to it would also change that group.
     */
    private List<MDColor> colorList = new ArrayList<>();

    /**
     * Groups are filled in a fixed order, and each list is put into the map only after all its
     * entries are added. In every hue group the entries run from shade 50 up to 900, followed
     * where present by A100, A200, A400 and A700. So list index 0 is the 50 shade and index 9 is
     * the 900 shade.
     */
    public MDColorGroup() {
        // Red needs no new ArrayList because colorList already holds an empty list from its
        // declaration. Each entry passes the group key first, then the key plus an underscore plus
        // the shade, then a six-digit hex string, then an empty string.
        colorList.add(new MDColor("red", "red_50", "#ffebee", ""));
        colorList.add(new MDColor("red", "red_100", "#ffcdd2", ""));
        colorList.add(new MDColor("red", "red_200", "#ef9a9a", ""));
        colorList.add(new MDColor("red", "red_300", "#e57373", ""));
        colorList.add(new MDColor("red", "red_400", "#ef5350", ""));
        colorList.add(new MDColor("red", "red_500", "#f44336", ""));
        colorList.add(new MDColor("red", "red_600", "#e53935", ""));
        colorList.add(new MDColor("red", "red_700", "#d32f2f", ""));
        colorList.add(new MDColor("red", "red_800", "#c62828", ""));
        colorList.add(new MDColor("red", "red_900", "#b71c1c", ""));
        // Indices 10 to 13 hold the A-prefixed shades. For example, getColorList("red").get(10)
        // yields red_A100, and get(13) yields red_A700, which is the last valid index of this
        // 14-entry list.
        colorList.add(new MDColor("red", "red_A100", "#ff8a80", ""));
        colorList.add(new MDColor("red", "red_A200", "#ff5252", ""));
        colorList.add(new MDColor("red", "red_A400", "#ff1744", ""));
        colorList.add(new MDColor("red", "red_A700", "#d50000", ""));
        // The key given to put matches the first constructor argument of every entry in its list.
        // Keep the two equal when adding or renaming a group, since nothing in this class checks
        // it.
        group.put("red", colorList);


        // A new list must be assigned here rather than clearing the old one. The map holds the red
        // list by reference, so calling clear() and then adding would empty red and leave the red
        // and pink keys sharing one list.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("pink", "pink_50", "#fce4ec", ""));
        colorList.add(new MDColor("pink", "pink_100", "#f8bbd0", ""));
        colorList.add(new MDColor("pink", "pink_200", "#f48fb1", ""));
        colorList.add(new MDColor("pink", "pink_300", "#f06292", ""));
        colorList.add(new MDColor("pink", "pink_400", "#ec407a", ""));
        colorList.add(new MDColor("pink", "pink_500", "#e91e63", ""));
        colorList.add(new MDColor("pink", "pink_600", "#d81b60", ""));
        colorList.add(new MDColor("pink", "pink_700", "#c2185b", ""));
        colorList.add(new MDColor("pink", "pink_800", "#ad1457", ""));
        colorList.add(new MDColor("pink", "pink_900", "#880e4f", ""));
        colorList.add(new MDColor("pink", "pink_A100", "#ff80ab", ""));
        colorList.add(new MDColor("pink", "pink_A200", "#ff4081", ""));
        colorList.add(new MDColor("pink", "pink_A400", "#f50057", ""));
        colorList.add(new MDColor("pink", "pink_A700", "#c51162", ""));
        // Because the map is a LinkedHashMap, pink comes second when getGroup() is iterated, right
        // after red. Moving these put calls changes that iteration order.
        group.put("pink", colorList);

        // Same pattern as the groups before it: a fresh list, 14 entries from purple_50 to
        // purple_A700, then a put under "purple".
        colorList = new ArrayList<>();
        colorList.add(new MDColor("purple", "purple_50", "#f3e5f5", ""));
        colorList.add(new MDColor("purple", "purple_100", "#e1bee7", ""));
        colorList.add(new MDColor("purple", "purple_200", "#ce93d8", ""));
        colorList.add(new MDColor("purple", "purple_300", "#ba68c8", ""));
        colorList.add(new MDColor("purple", "purple_400", "#ab47bc", ""));
        colorList.add(new MDColor("purple", "purple_500", "#9c27b0", ""));
        colorList.add(new MDColor("purple", "purple_600", "#8e24aa", ""));
        colorList.add(new MDColor("purple", "purple_700", "#7b1fa2", ""));
        colorList.add(new MDColor("purple", "purple_800", "#6a1b9a", ""));
        colorList.add(new MDColor("purple", "purple_900", "#4a148c", ""));
        colorList.add(new MDColor("purple", "purple_A100", "#ea80fc", ""));
        colorList.add(new MDColor("purple", "purple_A200", "#e040fb", ""));
        colorList.add(new MDColor("purple", "purple_A400", "#d500f9", ""));
        colorList.add(new MDColor("purple", "purple_A700", "#aa00ff", ""));
        group.put("purple", colorList);

        // Two-word hues use an underscore in the key, so a lookup must pass "deep_purple" exactly.
        // The shade names extend that key, as in deep_purple_A700.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("deep_purple", "deep_purple_50", "#ede7f6", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_100", "#d1c4e9", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_200", "#b39ddb", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_300", "#9575cd", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_400", "#7e57c2", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_500", "#673ab7", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_600", "#5e35b1", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_700", "#512da8", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_800", "#4527a0", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_900", "#311b92", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_A100", "#b388ff", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_A200", "#7c4dff", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_A400", "#651fff", ""));
        colorList.add(new MDColor("deep_purple", "deep_purple_A700", "#6200ea", ""));
        group.put("deep_purple", colorList);

        // Indigo follows the same 14-entry layout, so index 5 here is indigo_500 with "#3f51b5".
        colorList = new ArrayList<>();
        colorList.add(new MDColor("indigo", "indigo_50", "#e8eaf6", ""));
        colorList.add(new MDColor("indigo", "indigo_100", "#c5cae9", ""));
        colorList.add(new MDColor("indigo", "indigo_200", "#9fa8da", ""));
        colorList.add(new MDColor("indigo", "indigo_300", "#7986cb", ""));
        colorList.add(new MDColor("indigo", "indigo_400", "#5c6bc0", ""));
        colorList.add(new MDColor("indigo", "indigo_500", "#3f51b5", ""));
        colorList.add(new MDColor("indigo", "indigo_600", "#3949ab", ""));
        colorList.add(new MDColor("indigo", "indigo_700", "#303f9f", ""));
        colorList.add(new MDColor("indigo", "indigo_800", "#283593", ""));
        colorList.add(new MDColor("indigo", "indigo_900", "#1a237e", ""));
        colorList.add(new MDColor("indigo", "indigo_A100", "#8c9eff", ""));
        colorList.add(new MDColor("indigo", "indigo_A200", "#536dfe", ""));
        colorList.add(new MDColor("indigo", "indigo_A400", "#3d5afe", ""));
        colorList.add(new MDColor("indigo", "indigo_A700", "#304ffe", ""));
        group.put("indigo", colorList);

        // Worked lookup: getColorList("blue").get(5) returns the blue_500 entry with "#2196f3",
        // because index 5 comes after the 50, 100, 200, 300 and 400 shades at indices 0 to 4.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("blue", "blue_50", "#e3f2fd", ""));
        colorList.add(new MDColor("blue", "blue_100", "#bbdefb", ""));
        colorList.add(new MDColor("blue", "blue_200", "#90caf9", ""));
        colorList.add(new MDColor("blue", "blue_300", "#64b5f6", ""));
        colorList.add(new MDColor("blue", "blue_400", "#42a5f5", ""));
        colorList.add(new MDColor("blue", "blue_500", "#2196f3", ""));
        colorList.add(new MDColor("blue", "blue_600", "#1e88e5", ""));
        colorList.add(new MDColor("blue", "blue_700", "#1976d2", ""));
        colorList.add(new MDColor("blue", "blue_800", "#1565c0", ""));
        colorList.add(new MDColor("blue", "blue_900", "#0d47a1", ""));
        colorList.add(new MDColor("blue", "blue_A100", "#82b1ff", ""));
        colorList.add(new MDColor("blue", "blue_A200", "#448aff", ""));
        colorList.add(new MDColor("blue", "blue_A400", "#2979ff", ""));
        colorList.add(new MDColor("blue", "blue_A700", "#2962ff", ""));
        group.put("blue", colorList);

        // light_blue is its own key, separate from blue, so getColorList("blue") does not include
        // these entries.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("light_blue", "light_blue_50", "#e1f5fe", ""));
        colorList.add(new MDColor("light_blue", "light_blue_100", "#b3e5fc", ""));
        colorList.add(new MDColor("light_blue", "light_blue_200", "#81d4fa", ""));
        colorList.add(new MDColor("light_blue", "light_blue_300", "#4fc3f7", ""));
        colorList.add(new MDColor("light_blue", "light_blue_400", "#29b6f6", ""));
        colorList.add(new MDColor("light_blue", "light_blue_500", "#03a9f4", ""));
        colorList.add(new MDColor("light_blue", "light_blue_600", "#039be5", ""));
        colorList.add(new MDColor("light_blue", "light_blue_700", "#0288d1", ""));
        colorList.add(new MDColor("light_blue", "light_blue_800", "#0277bd", ""));
        colorList.add(new MDColor("light_blue", "light_blue_900", "#01579b", ""));
        colorList.add(new MDColor("light_blue", "light_blue_A100", "#80d8ff", ""));
        colorList.add(new MDColor("light_blue", "light_blue_A200", "#40c4ff", ""));
        colorList.add(new MDColor("light_blue", "light_blue_A400", "#00b0ff", ""));
        colorList.add(new MDColor("light_blue", "light_blue_A700", "#0091ea", ""));
        group.put("light_blue", colorList);

        // Cyan repeats the 14-entry layout, with cyan_A700 at index 13.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("cyan", "cyan_50", "#e0f7fa", ""));
        colorList.add(new MDColor("cyan", "cyan_100", "#b2ebf2", ""));
        colorList.add(new MDColor("cyan", "cyan_200", "#80deea", ""));
        colorList.add(new MDColor("cyan", "cyan_300", "#4dd0e1", ""));
        colorList.add(new MDColor("cyan", "cyan_400", "#26c6da", ""));
        colorList.add(new MDColor("cyan", "cyan_500", "#00bcd4", ""));
        colorList.add(new MDColor("cyan", "cyan_600", "#00acc1", ""));
        colorList.add(new MDColor("cyan", "cyan_700", "#0097a7", ""));
        colorList.add(new MDColor("cyan", "cyan_800", "#00838f", ""));
        colorList.add(new MDColor("cyan", "cyan_900", "#006064", ""));
        colorList.add(new MDColor("cyan", "cyan_A100", "#84ffff", ""));
        colorList.add(new MDColor("cyan", "cyan_A200", "#18ffff", ""));
        colorList.add(new MDColor("cyan", "cyan_A400", "#00e5ff", ""));
        colorList.add(new MDColor("cyan", "cyan_A700", "#00b8d4", ""));
        group.put("cyan", colorList);

        // Teal keeps the same order of numbered shades followed by the four A shades.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("teal", "teal_50", "#e0f2f1", ""));
        colorList.add(new MDColor("teal", "teal_100", "#b2dfdb", ""));
        colorList.add(new MDColor("teal", "teal_200", "#80cbc4", ""));
        colorList.add(new MDColor("teal", "teal_300", "#4db6ac", ""));
        colorList.add(new MDColor("teal", "teal_400", "#26a69a", ""));
        colorList.add(new MDColor("teal", "teal_500", "#009688", ""));
        colorList.add(new MDColor("teal", "teal_600", "#00897b", ""));
        colorList.add(new MDColor("teal", "teal_700", "#00796b", ""));
        colorList.add(new MDColor("teal", "teal_800", "#00695c", ""));
        colorList.add(new MDColor("teal", "teal_900", "#004d40", ""));
        colorList.add(new MDColor("teal", "teal_A100", "#a7ffeb", ""));
        colorList.add(new MDColor("teal", "teal_A200", "#64ffda", ""));
        colorList.add(new MDColor("teal", "teal_A400", "#1de9b6", ""));
        colorList.add(new MDColor("teal", "teal_A700", "#00bfa5", ""));
        group.put("teal", colorList);

        // Green is stored under "green"; its sibling light_green below has its own list.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("green", "green_50", "#e8f5e9", ""));
        colorList.add(new MDColor("green", "green_100", "#c8e6c9", ""));
        colorList.add(new MDColor("green", "green_200", "#a5d6a7", ""));
        colorList.add(new MDColor("green", "green_300", "#81c784", ""));
        colorList.add(new MDColor("green", "green_400", "#66bb6a", ""));
        colorList.add(new MDColor("green", "green_500", "#4caf50", ""));
        colorList.add(new MDColor("green", "green_600", "#43a047", ""));
        colorList.add(new MDColor("green", "green_700", "#388e3c", ""));
        colorList.add(new MDColor("green", "green_800", "#2e7d32", ""));
        colorList.add(new MDColor("green", "green_900", "#1b5e20", ""));
        colorList.add(new MDColor("green", "green_A100", "#b9f6ca", ""));
        colorList.add(new MDColor("green", "green_A200", "#69f0ae", ""));
        colorList.add(new MDColor("green", "green_A400", "#00e676", ""));
        colorList.add(new MDColor("green", "green_A700", "#00c853", ""));
        group.put("green", colorList);

        // light_green comes right after green in iteration, and its shade names all begin with
        // light_green_, so its names never clash with green's.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("light_green", "light_green_50", "#f1f8e9", ""));
        colorList.add(new MDColor("light_green", "light_green_100", "#dcedc8", ""));
        colorList.add(new MDColor("light_green", "light_green_200", "#c5e1a5", ""));
        colorList.add(new MDColor("light_green", "light_green_300", "#aed581", ""));
        colorList.add(new MDColor("light_green", "light_green_400", "#9ccc65", ""));
        colorList.add(new MDColor("light_green", "light_green_500", "#8bc34a", ""));
        colorList.add(new MDColor("light_green", "light_green_600", "#7cb342", ""));
        colorList.add(new MDColor("light_green", "light_green_700", "#689f38", ""));
        colorList.add(new MDColor("light_green", "light_green_800", "#558b2f", ""));
        colorList.add(new MDColor("light_green", "light_green_900", "#33691e", ""));
        colorList.add(new MDColor("light_green", "light_green_A100", "#ccff90", ""));
        colorList.add(new MDColor("light_green", "light_green_A200", "#b2ff59", ""));
        colorList.add(new MDColor("light_green", "light_green_A400", "#76ff03", ""));
        colorList.add(new MDColor("light_green", "light_green_A700", "#64dd17", ""));
        group.put("light_green", colorList);

        // Lime uses the usual 14-entry layout, so any index from 0 to 13 is valid here.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("lime", "lime_50", "#f9fbe7", ""));
        colorList.add(new MDColor("lime", "lime_100", "#f0f4c3", ""));
        colorList.add(new MDColor("lime", "lime_200", "#e6ee9c", ""));
        colorList.add(new MDColor("lime", "lime_300", "#dce775", ""));
        colorList.add(new MDColor("lime", "lime_400", "#d4e157", ""));
        colorList.add(new MDColor("lime", "lime_500", "#cddc39", ""));
        colorList.add(new MDColor("lime", "lime_600", "#c0ca33", ""));
        colorList.add(new MDColor("lime", "lime_700", "#afb42b", ""));
        colorList.add(new MDColor("lime", "lime_800", "#9e9d24", ""));
        colorList.add(new MDColor("lime", "lime_900", "#827717", ""));
        colorList.add(new MDColor("lime", "lime_A100", "#f4ff81", ""));
        colorList.add(new MDColor("lime", "lime_A200", "#eeff41", ""));
        colorList.add(new MDColor("lime", "lime_A400", "#c6ff00", ""));
        colorList.add(new MDColor("lime", "lime_A700", "#aeea00", ""));
        group.put("lime", colorList);

        // Worked lookup: getColorList("yellow").get(9) gives yellow_900 with "#f57f17", the last
        // numbered shade before the A entries.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("yellow", "yellow_50", "#fffde7", ""));
        colorList.add(new MDColor("yellow", "yellow_100", "#fff9c4", ""));
        colorList.add(new MDColor("yellow", "yellow_200", "#fff59d", ""));
        colorList.add(new MDColor("yellow", "yellow_300", "#fff176", ""));
        colorList.add(new MDColor("yellow", "yellow_400", "#ffee58", ""));
        colorList.add(new MDColor("yellow", "yellow_500", "#ffeb3b", ""));
        colorList.add(new MDColor("yellow", "yellow_600", "#fdd835", ""));
        colorList.add(new MDColor("yellow", "yellow_700", "#fbc02d", ""));
        colorList.add(new MDColor("yellow", "yellow_800", "#f9a825", ""));
        colorList.add(new MDColor("yellow", "yellow_900", "#f57f17", ""));
        colorList.add(new MDColor("yellow", "yellow_A100", "#ffff8d", ""));
        colorList.add(new MDColor("yellow", "yellow_A200", "#ffff00", ""));
        colorList.add(new MDColor("yellow", "yellow_A400", "#ffea00", ""));
        colorList.add(new MDColor("yellow", "yellow_A700", "#ffd600", ""));
        group.put("yellow", colorList);

        // Amber, orange and deep_orange follow yellow in this insertion order, and each has 14
        // entries.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("amber", "amber_50", "#fff8e1", ""));
        colorList.add(new MDColor("amber", "amber_100", "#ffecb3", ""));
        colorList.add(new MDColor("amber", "amber_200", "#ffe082", ""));
        colorList.add(new MDColor("amber", "amber_300", "#ffd54f", ""));
        colorList.add(new MDColor("amber", "amber_400", "#ffca28", ""));
        colorList.add(new MDColor("amber", "amber_500", "#ffc107", ""));
        colorList.add(new MDColor("amber", "amber_600", "#ffb300", ""));
        colorList.add(new MDColor("amber", "amber_700", "#ffa000", ""));
        colorList.add(new MDColor("amber", "amber_800", "#ff8f00", ""));
        colorList.add(new MDColor("amber", "amber_900", "#ff6f00", ""));
        colorList.add(new MDColor("amber", "amber_A100", "#ffe57f", ""));
        colorList.add(new MDColor("amber", "amber_A200", "#ffd740", ""));
        colorList.add(new MDColor("amber", "amber_A400", "#ffc400", ""));
        colorList.add(new MDColor("amber", "amber_A700", "#ffab00", ""));
        group.put("amber", colorList);

        // orange_A700 at index 13 ends this list, as with the other full hue groups.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("orange", "orange_50", "#fff3e0", ""));
        colorList.add(new MDColor("orange", "orange_100", "#ffe0b2", ""));
        colorList.add(new MDColor("orange", "orange_200", "#ffcc80", ""));
        colorList.add(new MDColor("orange", "orange_300", "#ffb74d", ""));
        colorList.add(new MDColor("orange", "orange_400", "#ffa726", ""));
        colorList.add(new MDColor("orange", "orange_500", "#ff9800", ""));
        colorList.add(new MDColor("orange", "orange_600", "#fb8c00", ""));
        colorList.add(new MDColor("orange", "orange_700", "#f57c00", ""));
        colorList.add(new MDColor("orange", "orange_800", "#ef6c00", ""));
        colorList.add(new MDColor("orange", "orange_900", "#e65100", ""));
        colorList.add(new MDColor("orange", "orange_A100", "#ffd180", ""));
        colorList.add(new MDColor("orange", "orange_A200", "#ffab40", ""));
        colorList.add(new MDColor("orange", "orange_A400", "#ff9100", ""));
        colorList.add(new MDColor("orange", "orange_A700", "#ff6d00", ""));
        group.put("orange", colorList);

        // deep_orange is stored under an underscored key, like deep_purple and light_green.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("deep_orange", "deep_orange_50", "#fbe9e7", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_100", "#ffccbc", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_200", "#ffab91", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_300", "#ff8a65", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_400", "#ff7043", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_500", "#ff5722", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_600", "#f4511e", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_700", "#e64a19", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_800", "#d84315", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_900", "#bf360c", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_A100", "#ff9e80", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_A200", "#ff6e40", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_A400", "#ff3d00", ""));
        colorList.add(new MDColor("deep_orange", "deep_orange_A700", "#dd2c00", ""));
        group.put("deep_orange", colorList);

        // Brown stops at brown_900 with no A entries, so only indices 0 to 9 are valid. Code that
        // reads indices 10 to 13, as works for red, throws IndexOutOfBoundsException on this list.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("brown", "brown_50", "#efebe9", ""));
        colorList.add(new MDColor("brown", "brown_100", "#d7ccc8", ""));
        colorList.add(new MDColor("brown", "brown_200", "#bcaaa4", ""));
        colorList.add(new MDColor("brown", "brown_300", "#a1887f", ""));
        colorList.add(new MDColor("brown", "brown_400", "#8d6e63", ""));
        colorList.add(new MDColor("brown", "brown_500", "#795548", ""));
        colorList.add(new MDColor("brown", "brown_600", "#6d4c41", ""));
        colorList.add(new MDColor("brown", "brown_700", "#5d4037", ""));
        colorList.add(new MDColor("brown", "brown_800", "#4e342e", ""));
        colorList.add(new MDColor("brown", "brown_900", "#3e2723", ""));
        group.put("brown", colorList);

        // Grey also has no A entries but adds an eleventh shade, grey_1000 with "#000000". So
        // index 10 here is a numbered shade, whereas in the full hue groups index 10 is the A100
        // entry.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("grey", "grey_50", "#fafafa", ""));
        colorList.add(new MDColor("grey", "grey_100", "#f5f5f5", ""));
        colorList.add(new MDColor("grey", "grey_200", "#eeeeee", ""));
        colorList.add(new MDColor("grey", "grey_300", "#e0e0e0", ""));
        colorList.add(new MDColor("grey", "grey_400", "#bdbdbd", ""));
        colorList.add(new MDColor("grey", "grey_500", "#9e9e9e", ""));
        colorList.add(new MDColor("grey", "grey_600", "#757575", ""));
        colorList.add(new MDColor("grey", "grey_700", "#616161", ""));
        colorList.add(new MDColor("grey", "grey_800", "#424242", ""));
        colorList.add(new MDColor("grey", "grey_900", "#212121", ""));
        colorList.add(new MDColor("grey", "grey_1000", "#000000", ""));
        group.put("grey", colorList);

        // Like brown, blue_grey has 10 entries, from blue_grey_50 to blue_grey_900, with no A
        // shades.
        colorList = new ArrayList<>();
        colorList.add(new MDColor("blue_grey", "blue_grey_50", "#eceff1", ""));
        colorList.add(new MDColor("blue_grey", "blue_grey_100", "#cfd8dc", ""));
        colorList.add(new MDColor("blue_grey", "blue_grey_200", "#b0bec5", ""));
        colorList.add(new MDColor("blue_grey", "blue_grey_300", "#90a4ae", ""));
        colorList.add(new MDColor("blue_grey", "blue_grey_400", "#78909c", ""));
        colorList.add(new MDColor("blue_grey", "blue_grey_500", "#607d8b", ""));
        colorList.add(new MDColor("blue_grey", "blue_grey_600", "#546e7a", ""));
        colorList.add(new MDColor("blue_grey", "blue_grey_700", "#455a64", ""));
        colorList.add(new MDColor("blue_grey", "blue_grey_800", "#37474f", ""));
        colorList.add(new MDColor("blue_grey", "blue_grey_900", "#263238", ""));

        // blue_grey is the last hue group put into the map; only transparent comes after it in
        // iteration.
        group.put("blue_grey", colorList);

        // 透明
        colorList = new ArrayList<>();
        // Unlike every hue group, these hex strings have eight digits: a leading pair in front of
        // 000000. That pair falls from BF to 7F, 3F and 00 as the fourth argument moves from 透明25%
        // through 半透明 and 透明75% to 全透明. This is the only group whose fourth argument is not empty.
        colorList.add(new MDColor("transparent", "transparent_25", "#BF000000", "透明25%"));
        colorList.add(new MDColor("transparent", "transparent_50", "#7F000000", "半透明"));
        colorList.add(new MDColor("transparent", "transparent_75", "#3F000000", "透明75%"));
        colorList.add(new MDColor("transparent", "transparent_100", "#00000000", "全透明"));

        // After this put the constructor ends, leaving colorList pointing at this same transparent
        // list.
        group.put("transparent", colorList);
    }

    /**
     * Returns the internal map itself, not a copy. A caller that puts, removes or edits a list
     * changes this instance for every later call to getGroup and getColorList. Iteration follows
     * the constructor's insertion order, red first and transparent last.
     */
    public Map<String, List<MDColor>> getGroup() {
        return group;
    }

    /**
     * The parameter shadows the field of the same name, which is why the lookup goes through
     * this.group. Without this., get would be called on the String argument and the class would
     * not compile.
     */
    public List<MDColor> getColorList(String group) {
        // Returns the stored list itself for an exact, case-sensitive key such as "light_blue". It
        // returns null for any other key, including null, "Light Blue" or "lightblue", so callers
        // must check the result before using it.
        return this.group.get(group);
    }
}
