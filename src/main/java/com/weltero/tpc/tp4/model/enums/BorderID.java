/*
 * Catalogs border styles, each tying a display name to a resource name and an integer
 * mask-generation strategy taken from the nested Strategy constants. getID maps a display name
 * back to its constant by a linear scan and falls back to VOID when nothing matches, while the
 * three getters expose the stored fields unchanged. The display name, not the resource name or the
 * constant name, is the lookup key, so display names must stay distinct for getID to give one
 * answer per name.
 */
package com.weltero.tpc.tp4.model.enums;

public enum BorderID {
    /**
     * Each constant passes display name, resource name and strategy, in that order. These three
     * line styles use LAYER1_SUBTRACT_GENERATION (value 1), and the digit at the end of each
     * resource name follows the word in the display name: "line1" for Single, "line2" for Double,
     * "line4" for Quad.
     */
    D2_STANDARD_SINGLE_LINE("Single Line", "line1", Strategy.LAYER1_SUBTRACT_GENERATION),
    D2_STANDARD_DOUBLE_LINE("Double Line", "line2", Strategy.LAYER1_SUBTRACT_GENERATION),
    D2_STANDARD_QUAD_LINE("Quad Line", "line4", Strategy.LAYER1_SUBTRACT_GENERATION),
    /**
     * Circle styles run from 15 to 195 in steps of 10, nineteen constants, all using
     * LAYER2_GENERATION. Each display name ends with the same number as its resource name, so
     * CIRCLE_45 pairs "Circle 45" with "circle45". Adding a size means adding a constant here,
     * because nothing builds these names from a number.
     */
    CIRCLE_15("Circle 15", "circle15", Strategy.LAYER2_GENERATION),
    CIRCLE_25("Circle 25", "circle25", Strategy.LAYER2_GENERATION),
    CIRCLE_35("Circle 35", "circle35", Strategy.LAYER2_GENERATION),
    CIRCLE_45("Circle 45", "circle45", Strategy.LAYER2_GENERATION),
    CIRCLE_55("Circle 55", "circle55", Strategy.LAYER2_GENERATION),
    CIRCLE_65("Circle 65", "circle65", Strategy.LAYER2_GENERATION),
    CIRCLE_75("Circle 75", "circle75", Strategy.LAYER2_GENERATION),
    CIRCLE_85("Circle 85", "circle85", Strategy.LAYER2_GENERATION),
    CIRCLE_95("Circle 95", "circle95", Strategy.LAYER2_GENERATION),
    CIRCLE_105("Circle 105", "circle105", Strategy.LAYER2_GENERATION),
    CIRCLE_115("Circle 115", "circle115", Strategy.LAYER2_GENERATION),
    CIRCLE_125("Circle 125", "circle125", Strategy.LAYER2_GENERATION),
    CIRCLE_135("Circle 135", "circle135", Strategy.LAYER2_GENERATION),
    CIRCLE_145("Circle 145", "circle145", Strategy.LAYER2_GENERATION),
    CIRCLE_155("Circle 155", "circle155", Strategy.LAYER2_GENERATION),
    CIRCLE_165("Circle 165", "circle165", Strategy.LAYER2_GENERATION),
    CIRCLE_175("Circle 175", "circle175", Strategy.LAYER2_GENERATION),
    CIRCLE_185("Circle 185", "circle185", Strategy.LAYER2_GENERATION),
    CIRCLE_195("Circle 195", "circle195", Strategy.LAYER2_GENERATION),
    /**
     * The four plain cursor styles put the direction first and "_cursor" last ("bottom_cursor").
     * The hole variants below use a different pattern with "up" and "down" in place of Top and
     * Bottom ("cursorholeup"), so a resource name can't be derived from its display name by a
     * rule.
     */
    CURSOR_BOTTOM("Cursor Bottom", "bottom_cursor", Strategy.LAYER2_GENERATION),
    CURSOR_RIGHT("Cursor Right", "right_cursor", Strategy.LAYER2_GENERATION),
    CURSOR_LEFT("Cursor Left", "left_cursor", Strategy.LAYER2_GENERATION),
    CURSOR_TOP("Cursor Top", "top_cursor", Strategy.LAYER2_GENERATION),
    CURSOR_RIGHT_W_HOLE("Cursor Right with Hole", "cursorholeright", Strategy.LAYER2_GENERATION),
    CURSOR_LEFT_W_HOLE("Cursor Left with Hole", "cursorholeleft", Strategy.LAYER2_GENERATION),
    CURSOR_TOP_W_HOLE("Cursor Top with Hole", "cursorholeup", Strategy.LAYER2_GENERATION),
    CURSOR_BOTTOM_W_HOLE("Cursor Bottom with Hole", "cursorholedown", Strategy.LAYER2_GENERATION),
    /**
     * Diamond styles follow the same nineteen-step series as the circles, 15 to 195 by 10, with
     * the number repeated in the resource name, e.g. DIAMOND_105 maps to "diamond105"; all use
     * LAYER2_GENERATION.
     */
    DIAMOND_15("Diamond 15", "diamond15", Strategy.LAYER2_GENERATION),
    DIAMOND_25("Diamond 25", "diamond25", Strategy.LAYER2_GENERATION),
    DIAMOND_35("Diamond 35", "diamond35", Strategy.LAYER2_GENERATION),
    DIAMOND_45("Diamond 45", "diamond45", Strategy.LAYER2_GENERATION),
    DIAMOND_55("Diamond 55", "diamond55", Strategy.LAYER2_GENERATION),
    DIAMOND_65("Diamond 65", "diamond65", Strategy.LAYER2_GENERATION),
    DIAMOND_75("Diamond 75", "diamond75", Strategy.LAYER2_GENERATION),
    DIAMOND_85("Diamond 85", "diamond85", Strategy.LAYER2_GENERATION),
    DIAMOND_95("Diamond 95", "diamond95", Strategy.LAYER2_GENERATION),
    DIAMOND_105("Diamond 105", "diamond105", Strategy.LAYER2_GENERATION),
    DIAMOND_115("Diamond 115", "diamond115", Strategy.LAYER2_GENERATION),
    DIAMOND_125("Diamond 125", "diamond125", Strategy.LAYER2_GENERATION),
    DIAMOND_135("Diamond 135", "diamond135", Strategy.LAYER2_GENERATION),
    DIAMOND_145("Diamond 145", "diamond145", Strategy.LAYER2_GENERATION),
    DIAMOND_155("Diamond 155", "diamond155", Strategy.LAYER2_GENERATION),
    DIAMOND_165("Diamond 165", "diamond165", Strategy.LAYER2_GENERATION),
    DIAMOND_175("Diamond 175", "diamond175", Strategy.LAYER2_GENERATION),
    DIAMOND_185("Diamond 185", "diamond185", Strategy.LAYER2_GENERATION),
    DIAMOND_195("Diamond 195", "diamond195", Strategy.LAYER2_GENERATION),
    /**
     * The three news header variants share the "newsheader" stem, with "right" or "left" appended
     * for the side variants and nothing appended for the plain one.
     */
    NEWS_HEADER("News Header", "newsheader", Strategy.LAYER2_GENERATION),
    NEWS_HEADER_R("News Header Right", "newsheaderright", Strategy.LAYER2_GENERATION),
    NEWS_HEADER_L("News Header Left", "newsheaderleft", Strategy.LAYER2_GENERATION),
    /**
     * Oval resource names are an "h" or "v" prefix, "oval", then the same figures as the display
     * name, e.g. "Oval H 60x30" maps to "hoval60x30". The H constants list the larger figure first
     * and the V constants the smaller first, so OVAL_V30x60 mirrors OVAL_H60x30.
     */
    OVAL_H60x30("Oval H 60x30", "hoval60x30", Strategy.LAYER2_GENERATION),
    OVAL_H100x50("Oval H 100x50", "hoval100x50", Strategy.LAYER2_GENERATION),
    OVAL_H150x75("Oval H 150x75", "hoval150x75", Strategy.LAYER2_GENERATION),
    OVAL_H200x100("Oval H 200x100", "hoval200x100", Strategy.LAYER2_GENERATION),
    OVAL_V30x60("Oval V 30x60", "voval30x60", Strategy.LAYER2_GENERATION),
    OVAL_V50x100("Oval V 50x100", "voval50x100", Strategy.LAYER2_GENERATION),
    OVAL_V75x150("Oval V 75x150", "voval75x150", Strategy.LAYER2_GENERATION),
    OVAL_V100x200("Oval V 100x200", "voval100x200", Strategy.LAYER2_GENERATION),
    /**
     * AMX Elite styles use LAYER1_SUBTRACT_GENERATION. Inset constants end their resource name in
     * "_on" and raised ones in "_off", with the size letter l, m or s before that suffix, so
     * AMX_ELITE_INSET_M maps to "amxelitem_on".
     */
    AMX_ELITE_INSET_L("AMX Elite Inset -L", "amxelitel_on", Strategy.LAYER1_SUBTRACT_GENERATION),
    AMX_ELITE_RAISED_L("AMX Elite Raised -L", "amxelitel_off", Strategy.LAYER1_SUBTRACT_GENERATION),
    AMX_ELITE_INSET_M("AMX Elite Inset -M", "amxelitem_on", Strategy.LAYER1_SUBTRACT_GENERATION),
    AMX_ELITE_RAISED_M("AMX Elite Raised -M", "amxelitem_off", Strategy.LAYER1_SUBTRACT_GENERATION),
    AMX_ELITE_INSET_S("AMX Elite Inset -S", "amxelites_on", Strategy.LAYER1_SUBTRACT_GENERATION),
    AMX_ELITE_RAISED_S("AMX Elite Raised -S", "amxelites_off", Strategy.LAYER1_SUBTRACT_GENERATION),
    /**
     * Bevel styles keep the inset-to-"_on" and raised-to-"_off" pairing and use
     * LAYER1_SUBTRACT_GENERATION. The large and medium pairs carry the size letter ("bevell_on",
     * "bevelm_on"), while the small pair has none ("bevel_on", "bevel_off").
     */
    BEVEL_INSET_L("Bevel Inset -L", "bevell_on", Strategy.LAYER1_SUBTRACT_GENERATION),
    BEVEL_RAISED_L("Bevel Raised -L", "bevell_off", Strategy.LAYER1_SUBTRACT_GENERATION),
    BEVEL_INSET_M("Bevel Inset -M", "bevelm_on", Strategy.LAYER1_SUBTRACT_GENERATION),
    BEVEL_RAISED_M("Bevel Raised -M", "bevelm_off", Strategy.LAYER1_SUBTRACT_GENERATION),
    BEVEL_INSET_S("Bevel Inset -S", "bevel_on", Strategy.LAYER1_SUBTRACT_GENERATION),
    BEVEL_RAISED_S("Bevel Raised -S", "bevel_off", Strategy.LAYER1_SUBTRACT_GENERATION),
    /**
     * The custom frame is grouped with the bevels under LAYER1_SUBTRACT_GENERATION, unlike the
     * fuzzy and glow styles after it, which use LAYER2_GENERATION.
     */
    CUSTOM("Custom Frame", "customframe", Strategy.LAYER1_SUBTRACT_GENERATION),
    FUZZY("Fuzzy", "fuzzyborder", Strategy.LAYER2_GENERATION),
    /**
     * The two glow sizes carry a number in their resource name rather than the size letter:
     * "glow50" for -L and "glow25" for -S.
     */
    GLOW_L("Glow -L", "glow50", Strategy.LAYER2_GENERATION),
    GLOW_S("Glow -S", "glow25", Strategy.LAYER2_GENERATION),
    /**
     * Double bevel styles mirror the bevel set with a "d" prefix and always include the size
     * letter, e.g. DOUBLE_BEVEL_RAISED_S maps to "dbevels_off"; all six use
     * LAYER1_SUBTRACT_GENERATION.
     */
    DOUBLE_BEVEL_INSET_L("Double Bevel Inset -L", "dbevell_on", Strategy.LAYER1_SUBTRACT_GENERATION),
    DOUBLE_BEVEL_RAISED_L("Double Bevel Raised -L", "dbevell_off", Strategy.LAYER1_SUBTRACT_GENERATION),
    DOUBLE_BEVEL_INSET_M("Double Bevel Inset -M", "dbevelm_on", Strategy.LAYER1_SUBTRACT_GENERATION),
    DOUBLE_BEVEL_RAISED_M("Double Bevel Raised -M", "dbevelm_off", Strategy.LAYER1_SUBTRACT_GENERATION),
    DOUBLE_BEVEL_INSET_S("Double Bevel Inset -S", "dbevels_on", Strategy.LAYER1_SUBTRACT_GENERATION),
    DOUBLE_BEVEL_RAISED_S("Double Bevel Raised -S", "dbevels_off", Strategy.LAYER1_SUBTRACT_GENERATION),
    /**
     * The reversed help-down style differs from the plain one only by the "2" on its resource
     * name.
     */
    HELP_DOWN_REVERSED("Help Down Reversed", "helpdown2", Strategy.LAYER2_GENERATION),
    HELP_DOWN("Help Down", "helpdown", Strategy.LAYER2_GENERATION),
    /**
     * Rounded menu styles come in four side groups (bottom, left, right, top), each with nineteen
     * sizes from 15 to 195 by 10. The resource name is the lowercase side, "menurounded", then the
     * number, so MENU_BOTTOM_15 maps to "bottommenurounded15". All use LAYER2_GENERATION.
     */
    MENU_BOTTOM_15("Menu Bottom Rounded 15", "bottommenurounded15", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_25("Menu Bottom Rounded 25", "bottommenurounded25", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_35("Menu Bottom Rounded 35", "bottommenurounded35", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_45("Menu Bottom Rounded 45", "bottommenurounded45", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_55("Menu Bottom Rounded 55", "bottommenurounded55", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_65("Menu Bottom Rounded 65", "bottommenurounded65", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_75("Menu Bottom Rounded 75", "bottommenurounded75", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_85("Menu Bottom Rounded 85", "bottommenurounded85", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_95("Menu Bottom Rounded 95", "bottommenurounded95", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_105("Menu Bottom Rounded 105", "bottommenurounded105", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_115("Menu Bottom Rounded 115", "bottommenurounded115", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_125("Menu Bottom Rounded 125", "bottommenurounded125", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_135("Menu Bottom Rounded 135", "bottommenurounded135", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_145("Menu Bottom Rounded 145", "bottommenurounded145", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_155("Menu Bottom Rounded 155", "bottommenurounded155", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_165("Menu Bottom Rounded 165", "bottommenurounded165", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_175("Menu Bottom Rounded 175", "bottommenurounded175", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_185("Menu Bottom Rounded 185", "bottommenurounded185", Strategy.LAYER2_GENERATION),
    MENU_BOTTOM_195("Menu Bottom Rounded 195", "bottommenurounded195", Strategy.LAYER2_GENERATION),
    /**
     * Left-side series, same sizes and naming rule as the bottom series, e.g. "leftmenurounded95".
     */
    MENU_LEFT_15("Menu Left Rounded 15", "leftmenurounded15", Strategy.LAYER2_GENERATION),
    MENU_LEFT_25("Menu Left Rounded 25", "leftmenurounded25", Strategy.LAYER2_GENERATION),
    MENU_LEFT_35("Menu Left Rounded 35", "leftmenurounded35", Strategy.LAYER2_GENERATION),
    MENU_LEFT_45("Menu Left Rounded 45", "leftmenurounded45", Strategy.LAYER2_GENERATION),
    MENU_LEFT_55("Menu Left Rounded 55", "leftmenurounded55", Strategy.LAYER2_GENERATION),
    MENU_LEFT_65("Menu Left Rounded 65", "leftmenurounded65", Strategy.LAYER2_GENERATION),
    MENU_LEFT_75("Menu Left Rounded 75", "leftmenurounded75", Strategy.LAYER2_GENERATION),
    MENU_LEFT_85("Menu Left Rounded 85", "leftmenurounded85", Strategy.LAYER2_GENERATION),
    MENU_LEFT_95("Menu Left Rounded 95", "leftmenurounded95", Strategy.LAYER2_GENERATION),
    MENU_LEFT_105("Menu Left Rounded 105", "leftmenurounded105", Strategy.LAYER2_GENERATION),
    MENU_LEFT_115("Menu Left Rounded 115", "leftmenurounded115", Strategy.LAYER2_GENERATION),
    MENU_LEFT_125("Menu Left Rounded 125", "leftmenurounded125", Strategy.LAYER2_GENERATION),
    MENU_LEFT_135("Menu Left Rounded 135", "leftmenurounded135", Strategy.LAYER2_GENERATION),
    MENU_LEFT_145("Menu Left Rounded 145", "leftmenurounded145", Strategy.LAYER2_GENERATION),
    MENU_LEFT_155("Menu Left Rounded 155", "leftmenurounded155", Strategy.LAYER2_GENERATION),
    MENU_LEFT_165("Menu Left Rounded 165", "leftmenurounded165", Strategy.LAYER2_GENERATION),
    MENU_LEFT_175("Menu Left Rounded 175", "leftmenurounded175", Strategy.LAYER2_GENERATION),
    MENU_LEFT_185("Menu Left Rounded 185", "leftmenurounded185", Strategy.LAYER2_GENERATION),
    MENU_LEFT_195("Menu Left Rounded 195", "leftmenurounded195", Strategy.LAYER2_GENERATION),
    /**
     * Right-side series, same sizes and naming rule, e.g. "rightmenurounded195".
     */
    MENU_RIGHT_15("Menu Right Rounded 15", "rightmenurounded15", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_25("Menu Right Rounded 25", "rightmenurounded25", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_35("Menu Right Rounded 35", "rightmenurounded35", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_45("Menu Right Rounded 45", "rightmenurounded45", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_55("Menu Right Rounded 55", "rightmenurounded55", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_65("Menu Right Rounded 65", "rightmenurounded65", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_75("Menu Right Rounded 75", "rightmenurounded75", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_85("Menu Right Rounded 85", "rightmenurounded85", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_95("Menu Right Rounded 95", "rightmenurounded95", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_105("Menu Right Rounded 105", "rightmenurounded105", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_115("Menu Right Rounded 115", "rightmenurounded115", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_125("Menu Right Rounded 125", "rightmenurounded125", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_135("Menu Right Rounded 135", "rightmenurounded135", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_145("Menu Right Rounded 145", "rightmenurounded145", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_155("Menu Right Rounded 155", "rightmenurounded155", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_165("Menu Right Rounded 165", "rightmenurounded165", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_175("Menu Right Rounded 175", "rightmenurounded175", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_185("Menu Right Rounded 185", "rightmenurounded185", Strategy.LAYER2_GENERATION),
    MENU_RIGHT_195("Menu Right Rounded 195", "rightmenurounded195", Strategy.LAYER2_GENERATION),
    /**
     * Top-side series, same sizes and naming rule, e.g. "topmenurounded15".
     */
    MENU_TOP_15("Menu Top Rounded 15", "topmenurounded15", Strategy.LAYER2_GENERATION),
    MENU_TOP_25("Menu Top Rounded 25", "topmenurounded25", Strategy.LAYER2_GENERATION),
    MENU_TOP_35("Menu Top Rounded 35", "topmenurounded35", Strategy.LAYER2_GENERATION),
    MENU_TOP_45("Menu Top Rounded 45", "topmenurounded45", Strategy.LAYER2_GENERATION),
    MENU_TOP_55("Menu Top Rounded 55", "topmenurounded55", Strategy.LAYER2_GENERATION),
    MENU_TOP_65("Menu Top Rounded 65", "topmenurounded65", Strategy.LAYER2_GENERATION),
    MENU_TOP_75("Menu Top Rounded 75", "topmenurounded75", Strategy.LAYER2_GENERATION),
    MENU_TOP_85("Menu Top Rounded 85", "topmenurounded85", Strategy.LAYER2_GENERATION),
    MENU_TOP_95("Menu Top Rounded 95", "topmenurounded95", Strategy.LAYER2_GENERATION),
    MENU_TOP_105("Menu Top Rounded 105", "topmenurounded105", Strategy.LAYER2_GENERATION),
    MENU_TOP_115("Menu Top Rounded 115", "topmenurounded115", Strategy.LAYER2_GENERATION),
    MENU_TOP_125("Menu Top Rounded 125", "topmenurounded125", Strategy.LAYER2_GENERATION),
    MENU_TOP_135("Menu Top Rounded 135", "topmenurounded135", Strategy.LAYER2_GENERATION),
    MENU_TOP_145("Menu Top Rounded 145", "topmenurounded145", Strategy.LAYER2_GENERATION),
    MENU_TOP_155("Menu Top Rounded 155", "topmenurounded155", Strategy.LAYER2_GENERATION),
    MENU_TOP_165("Menu Top Rounded 165", "topmenurounded165", Strategy.LAYER2_GENERATION),
    MENU_TOP_175("Menu Top Rounded 175", "topmenurounded175", Strategy.LAYER2_GENERATION),
    MENU_TOP_185("Menu Top Rounded 185", "topmenurounded185", Strategy.LAYER2_GENERATION),
    MENU_TOP_195("Menu Top Rounded 195", "topmenurounded195", Strategy.LAYER2_GENERATION),
    /**
     * These two rounded menu styles carry no size number, and their resource names put the
     * orientation before "rounded".
     */
    MENU_VERTICAL("Menu Rounded Vertical", "menuverticalrounded", Strategy.LAYER2_GENERATION),
    MENU_HORIZONTAL("Menu Rounded Horizontal", "menuhorizontalrounded", Strategy.LAYER2_GENERATION),
    /**
     * Neon "Off" constants end their resource name in "_f" and "On" constants in "_n". The -S pair
     * uses 75 and the -L pair uses 150 in the resource name, while the inactive styles switch to a
     * "pipe" stem with 100 for -L and 50 for -S.
     */
    NEON_ACTIVE_F("Neon Active Off -S", "neon75_f", Strategy.LAYER2_GENERATION),
    NEON_ACTIVE_N("Neon Active On -S", "neon75_n", Strategy.LAYER2_GENERATION),
    NEON_ACTIVE_F_L("Neon Active Off -L", "neon150_f", Strategy.LAYER2_GENERATION),
    NEON_ACTIVE_N_L("Neon Active On -L", "neon150_n", Strategy.LAYER2_GENERATION),
    NEON_INACTIVE_L("Neon Inactive -L", "pipe100", Strategy.LAYER2_GENERATION),
    NEON_INACTIVE_S("Neon Inactive -S", "pipe50", Strategy.LAYER2_GENERATION),
    /**
     * The only constant using LAYER2_SUBTRACT_GENERATION (value 3); code that branches on the
     * strategy reaches that branch only for this style.
     */
    PICTURE_FRAME("Picture Frame", "pf", Strategy.LAYER2_SUBTRACT_GENERATION),
    /**
     * The status-bar popup variant adds "status" to the plain popup's resource name.
     */
    POPUP("Windows Style Popup", "windowspopup", Strategy.LAYER2_GENERATION),
    POPUP_STATUS("Windows Style Popup (Status Bar)", "windowspopupstatus", Strategy.LAYER2_GENERATION),
    /**
     * Smart button resource names are set per constant rather than built from the size word, e.g.
     * SMART_BUBBLED_MEDIUM uses "aquasmall" and SMART_SQUARED_MEDIUM uses "sbsquaredmed", so they
     * must be read from the constant.
     */
    SMART_BUBBLED_SMALL("Smart Button Bubbled Small", "aqua", Strategy.LAYER2_GENERATION),
    SMART_BUBBLED_MEDIUM("Smart Button Bubbled Medium", "aquasmall", Strategy.LAYER2_GENERATION),
    SMART_BUBBLED_LARGE("Smart Button Bubbled Large", "aquamed", Strategy.LAYER2_GENERATION),
    SMART_BUBBLED_VERY_LARGE("Smart Button Bubbled Very Large", "aqualarge", Strategy.LAYER2_GENERATION),
    SMART_SQUARED_SMALL("Smart Button Squared Small", "sbsquaredsmall", Strategy.LAYER2_GENERATION),
    SMART_SQUARED_MEDIUM("Smart Button Squared Medium", "sbsquaredmed", Strategy.LAYER2_GENERATION),
    SMART_SQUARED_LARGE("Smart Button Squared Large", "sbsquaredlarge", Strategy.LAYER2_GENERATION),
    /**
     * VOID is the fallback result of getID, with an empty display name, a null resource name and
     * AVOID_GENERATION (value 0); it is the only constant with a null resource name, so getRes()
     * on a looked-up value must handle null.
     */
    VOID("", null, Strategy.AVOID_GENERATION);
    /**
     * Display name shown to users and matched by getID.
     */
    private final String name;
    private final String resourceName;
    /**
     * Holds one of the Strategy int values; it is a plain int, so any integer would be accepted if
     * a new constant passed one.
     */
    private final int maskGenerationStrategy;

    /**
     * Stores the arguments as given with no checks; a null name would make getID throw when the
     * scan reaches that constant.
     */
    BorderID(String name, String resourceName, int strategy) {
        this.name = name;
        this.resourceName = resourceName;
        maskGenerationStrategy = strategy;
    }

    /**
     * Compares the display name with equals, so matching is exact and case-sensitive: "Circle 45"
     * finds CIRCLE_45 but "circle 45" or the resource name "circle45" returns VOID. A null
     * argument matches nothing and also returns VOID, while "" matches VOID's own empty name, so
     * the result is never null.
     */
    public static BorderID getID(String str) {
        for (BorderID result : BorderID.values()) {
            if (result.getName().equals(str)) {
                return result;
            }
        }

        return VOID;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the resource name, which differs from the display name and is null for VOID.
     */
    public String getRes() {
        return resourceName;
    }

    /**
     * Callers compare this against the Strategy constants, since it is an int and not an enum
     * value.
     */
    public int getMaskGenerationStrategy() {
        return maskGenerationStrategy;
    }

    /**
     * Four int codes from 0 to 3 rather than an enum, so they can be passed straight into the
     * BorderID constructor. AVOID_GENERATION is used only by VOID and LAYER2_SUBTRACT_GENERATION
     * only by PICTURE_FRAME. LAYER1_SUBTRACT_GENERATION covers the line, AMX Elite, bevel, double
     * bevel and custom styles, and every other constant uses LAYER2_GENERATION.
     */
    public static class Strategy {
        public static final int AVOID_GENERATION = 0;
        public static final int LAYER1_SUBTRACT_GENERATION = 1;
        public static final int LAYER2_GENERATION = 2;
        public static final int LAYER2_SUBTRACT_GENERATION = 3;
    }
}
