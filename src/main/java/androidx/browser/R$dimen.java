/*
 * Holds, as public static final int constants, the identifiers Android uses to look up dimension
 * resources by name. Code passes one of these to a resource lookup instead of a raw number.
 */
package androidx.browser;

/**
 * The class is final and has only static constants, so it keeps no state, and every value is fixed
 * and shared by all callers.
 */
public final class R$dimen {
    /**
     * Each identifier only selects a resource; the size itself comes from the resource tables at
     * runtime. Names sharing a prefix, such as notification_ or compat_button_, group sizes for
     * the same kind of view.
     */
    public static final int browser_actions_context_menu_max_width = 2131099730;
    public static final int browser_actions_context_menu_min_padding = 2131099731;
    public static final int compat_button_inset_horizontal_material = 2131099735;
    public static final int compat_button_inset_vertical_material = 2131099736;
    public static final int compat_button_padding_horizontal_material = 2131099737;
    public static final int compat_button_padding_vertical_material = 2131099738;
    public static final int compat_control_corner_material = 2131099739;
    public static final int compat_notification_large_icon_max_height = 2131099740;
    public static final int compat_notification_large_icon_max_width = 2131099741;
    public static final int notification_action_icon_size = 2131099979;
    public static final int notification_action_text_size = 2131099980;
    public static final int notification_big_circle_margin = 2131099981;
    public static final int notification_content_margin_start = 2131099982;
    public static final int notification_large_icon_height = 2131099983;
    public static final int notification_large_icon_width = 2131099984;
    public static final int notification_main_column_padding_top = 2131099985;
    public static final int notification_media_narrow_margin = 2131099986;
    public static final int notification_right_icon_size = 2131099987;
    public static final int notification_right_side_padding_top = 2131099988;
    public static final int notification_small_icon_background_padding = 2131099989;
    public static final int notification_small_icon_size_as_large = 2131099990;
    public static final int notification_subtext_size = 2131099991;
    public static final int notification_top_pad = 2131099992;
    public static final int notification_top_pad_large_text = 2131099993;
}
