package android.support.v7.e;

/**
 * Generated resource ID tables. Each nested class groups constants of one kind, and the values
 * must match the compiled resource table.
 */
public final class R {

    /**
     * Dimension resource IDs. They are consecutive within each name group, but there are gaps
     * between groups.
     */
    public final static class dimen {

        public static final int compat_button_inset_horizontal_material = 2131099751;
        public static final int compat_button_inset_vertical_material = 2131099752;
        public static final int compat_button_padding_horizontal_material = 2131099753;
        public static final int compat_button_padding_vertical_material = 2131099754;
        public static final int compat_control_corner_material = 2131099755;
        public static final int fastscroll_default_thickness = 2131099797;
        public static final int fastscroll_margin = 2131099798;
        public static final int fastscroll_minimum_range = 2131099799;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099807;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099808;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099809;
        public static final int notification_action_icon_size = 2131099810;
        public static final int notification_action_text_size = 2131099811;
        public static final int notification_big_circle_margin = 2131099812;
        public static final int notification_content_margin_start = 2131099813;
        public static final int notification_large_icon_height = 2131099814;
        public static final int notification_large_icon_width = 2131099815;
        public static final int notification_main_column_padding_top = 2131099816;
        public static final int notification_media_narrow_margin = 2131099817;
        public static final int notification_right_icon_size = 2131099818;
        public static final int notification_right_side_padding_top = 2131099819;
        public static final int notification_small_icon_background_padding = 2131099820;
        public static final int notification_small_icon_size_as_large = 2131099821;
        public static final int notification_subtext_size = 2131099822;
        public static final int notification_top_pad = 2131099823;
        public static final int notification_top_pad_large_text = 2131099824;

    }
    /**
     * Styleable data. Each int[] lists attribute IDs, and each Name_attr constant is an index into
     * the array of that name.
     */
    public final static class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * The indices follow array positions, not name order: orientation is 0 because
         * android.R.attr.orientation comes first in RecyclerView[].
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;

        /**
         * Indices 0 to 5 map to FontFamily_fontProvider* in this order. Reordering entries without
         * updating those constants reads the wrong attribute.
         */
        public static final int[] FontFamily = new int[] {
                2130903217,
                2130903218,
                2130903219,
                2130903220,
                2130903221,
                2130903222
        };

        /**
         * FontFamilyFont_font (index 0) has the lowest ID here. The entries are kept in ascending
         * ID order.
         */
        public static final int[] FontFamilyFont = new int[] {
                2130903215,
                2130903223,
                2130903224
        };

        /**
         * Framework attributes come first, then app attributes in ascending order. This gives
         * indices 0 and 1, and then 2 to 10.
         */
        public static final int[] RecyclerView = new int[] {
                android.R.attr.orientation,
                android.R.attr.descendantFocusability,
                2130903210,
                2130903211,
                2130903212,
                2130903213,
                2130903214,
                2130903252,
                2130903361,
                2130903376,
                2130903382
        };

    }
}
