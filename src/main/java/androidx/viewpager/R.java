package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int alpha = 2130968625;
        public static final int font = 2130969120;
        public static final int fontProviderAuthority = 2130969122;
        public static final int fontProviderCerts = 2130969123;
        public static final int fontProviderFetchStrategy = 2130969125;
        public static final int fontProviderFetchTimeout = 2130969126;
        public static final int fontProviderPackage = 2130969127;
        public static final int fontProviderQuery = 2130969128;
        public static final int fontStyle = 2130969130;
        public static final int fontVariationSettings = 2130969131;
        public static final int fontWeight = 2130969132;
        public static final int ttcIndex = 2130969900;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2131100671;
        public static final int notification_icon_bg_color = 2131100672;
        public static final int ripple_material_light = 2131100690;
        public static final int secondary_text_default_material_light = 2131100704;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131165297;
        public static final int compat_button_inset_vertical_material = 2131165298;
        public static final int compat_button_padding_horizontal_material = 2131165299;
        public static final int compat_button_padding_vertical_material = 2131165300;
        public static final int compat_control_corner_material = 2131165301;
        public static final int compat_notification_large_icon_max_height = 2131165302;
        public static final int compat_notification_large_icon_max_width = 2131165303;
        public static final int notification_action_icon_size = 2131166063;
        public static final int notification_action_text_size = 2131166064;
        public static final int notification_big_circle_margin = 2131166065;
        public static final int notification_content_margin_start = 2131166066;
        public static final int notification_large_icon_height = 2131166067;
        public static final int notification_large_icon_width = 2131166068;
        public static final int notification_main_column_padding_top = 2131166069;
        public static final int notification_media_narrow_margin = 2131166070;
        public static final int notification_right_icon_size = 2131166071;
        public static final int notification_right_side_padding_top = 2131166072;
        public static final int notification_small_icon_background_padding = 2131166073;
        public static final int notification_small_icon_size_as_large = 2131166074;
        public static final int notification_subtext_size = 2131166075;
        public static final int notification_top_pad = 2131166076;
        public static final int notification_top_pad_large_text = 2131166077;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 2131231099;
        public static final int notification_bg = 2131231100;
        public static final int notification_bg_low = 2131231101;
        public static final int notification_bg_low_normal = 2131231102;
        public static final int notification_bg_low_pressed = 2131231103;
        public static final int notification_bg_normal = 2131231104;
        public static final int notification_bg_normal_pressed = 2131231105;
        public static final int notification_icon_background = 2131231106;
        public static final int notification_template_icon_bg = 2131231108;
        public static final int notification_template_icon_low_bg = 2131231109;
        public static final int notification_tile_bg = 2131231110;
        public static final int notify_panel_notification_icon_bg = 2131231111;
    }

    public static final class id {
        private id() {}

        public static final int action_container = 2131296319;
        public static final int action_divider = 2131296321;
        public static final int action_image = 2131296322;
        public static final int action_text = 2131296332;
        public static final int actions = 2131296333;
        public static final int async = 2131296370;
        public static final int blocking = 2131296384;
        public static final int chronometer = 2131296431;
        public static final int forever = 2131296540;
        public static final int icon = 2131296571;
        public static final int icon_group = 2131296572;
        public static final int info = 2131296588;
        public static final int italic = 2131296593;
        public static final int line1 = 2131296604;
        public static final int line3 = 2131296605;
        public static final int normal = 2131296822;
        public static final int notification_background = 2131296824;
        public static final int notification_main_column = 2131296825;
        public static final int notification_main_column_container = 2131296826;
        public static final int right_icon = 2131296876;
        public static final int right_side = 2131296877;
        public static final int tag_transition_group = 2131296972;
        public static final int tag_unhandled_key_event_manager = 2131296973;
        public static final int tag_unhandled_key_listeners = 2131296974;
        public static final int text = 2131296977;
        public static final int text2 = 2131296978;
        public static final int time = 2131296995;
        public static final int title = 2131296996;
    }

    public static final class integer {
        private integer() {}

        public static final int status_bar_notification_info_maxnum = 2131361894;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131493060;
        public static final int notification_action_tombstone = 2131493061;
        public static final int notification_template_custom_big = 2131493062;
        public static final int notification_template_icon_group = 2131493063;
        public static final int notification_template_part_chronometer = 2131493064;
        public static final int notification_template_part_time = 2131493065;
    }

    public static final class string {
        private string() {}

        public static final int status_bar_notification_info_overflow = 2131952131;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2132017636;
        public static final int TextAppearance_Compat_Notification_Info = 2132017637;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132017638;
        public static final int TextAppearance_Compat_Notification_Time = 2132017639;
        public static final int TextAppearance_Compat_Notification_Title = 2132017640;
        public static final int Widget_Compat_NotificationActionContainer = 2132018004;
        public static final int Widget_Compat_NotificationActionText = 2132018005;
    }

    public static final class styleable {
        private styleable() {}

        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968625, 2130969242};
        public static final int[] FontFamily = {2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969120, 2130969130, 2130969131, 2130969132, 2130969900};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
    }
}
