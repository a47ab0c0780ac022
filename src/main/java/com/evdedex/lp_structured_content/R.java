package com.evdedex.lp_structured_content;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font_name = 2130969133;

        private attr() {
        }
    }

    public static final class bool {
        public static final int darkMode_SC_QR_override_colors_from_LE = 2131034118;
        public static final int enable_structured_content = 2131034130;
        public static final int isDarkModeOn = 2131034136;
        public static final int structured_content_button_background_enabled = 2131034183;
        public static final int structured_content_link_as_callback = 2131034184;

        private bool() {
        }
    }

    public static final class color {
        public static final int lp_action_bar_background = 2131099891;
        public static final int lp_agent_message_bubble_color = 2131099895;
        public static final int lp_blue = 2131099917;
        public static final int lp_carousel_navigation_button_color = 2131099921;
        public static final int lp_carousel_navigation_button_icon_color = 2131099922;
        public static final int lp_colorPrimary = 2131099937;
        public static final int lp_colorPrimaryDark = 2131099938;
        public static final int lp_colorSurface = 2131099940;
        public static final int lp_consumer_action_highLight_color = 2131099941;
        public static final int lp_dark_blue = 2131099944;
        public static final int lp_dark_gray_1 = 2131099946;
        public static final int lp_dark_gray_2 = 2131099947;
        public static final int lp_disabled = 2131099971;
        public static final int lp_error = 2131099975;
        public static final int lp_gray = 2131099979;
        public static final int lp_green = 2131099980;
        public static final int lp_light_blue = 2131099983;
        public static final int lp_light_gray_1 = 2131099984;
        public static final int lp_light_gray_2 = 2131099985;
        public static final int lp_onAgentMessage_bubble_color = 2131099992;
        public static final int lp_rippleEffect_SC = 2131099998;
        public static final int lp_textColorSecondary = 2131100003;
        public static final int lp_transparent = 2131100004;
        public static final int quick_reply_button_background_color = 2131100686;
        public static final int quick_reply_button_stroke_color = 2131100687;
        public static final int quick_reply_button_text_color = 2131100688;
        public static final int sc_buttonElement_background_color = 2131100691;
        public static final int sc_buttonElement_text_color = 2131100692;
        public static final int sc_disabled_buttonElement_background_color = 2131100693;
        public static final int sc_disabled_buttonElement_text_color = 2131100694;
        public static final int sc_textElement_background_color = 2131100695;
        public static final int sc_textElement_text_color = 2131100696;
        public static final int structured_content_background_color = 2131100707;
        public static final int structured_content_border_color = 2131100708;

        private color() {}
    }

    public static final class dimen {
        public static final int carousel_element_percent_width = 2131165291;
        public static final int large_text_size = 2131165391;
        public static final int lpui_quick_reply_button_border_width = 2131165425;
        public static final int lpui_quick_reply_button_horizontal_margin = 2131165426;
        public static final int lpui_quick_reply_button_horizontal_padding = 2131165427;
        public static final int lpui_quick_reply_button_vertical_margin = 2131165428;
        public static final int lpui_quick_reply_button_vertical_padding = 2131165429;
        public static final int lpui_sc_button_border_radius = 2131165430;
        public static final int lpui_sc_button_border_width = 2131165431;
        public static final int lpui_sc_button_margin = 2131165432;
        public static final int lpui_sc_button_padding = 2131165433;
        public static final int lp_carousel_navigation_button_corner_radius = 2131165407;
        public static final int lp_carousel_navigation_button_size = 2131165408;
        public static final int lp_carousel_navigation_buttons_margin = 2131165409;
        public static final int lp_structured_content_button_min_height = 2131165420;
        public static final int quick_reply_button_radius = 2131166079;
        public static final int regular_text_size = 2131166080;
        public static final int single_element_percent_width = 2131166085;
        public static final int small_text_size = 2131166088;
        public static final int structured_content_border_width = 2131166103;
        public static final int structured_content_bottom_left_radius = 2131166104;
        public static final int structured_content_bottom_right_radius = 2131166105;
        public static final int structured_content_top_left_radius = 2131166106;
        public static final int structured_content_top_right_radius = 2131166107;
        public static final int structured_content_width_percent = 2131166108;
        public static final int xlarge_text_size = 2131166124;
        public static final int xxlarge_text_size = 2131166125;
        public static final int xxxlarge_text_size = 2131166126;
        public static final int xxxxlarge_text_size = 2131166127;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ic_carousel_move_next = 2131230896;
        public static final int ic_carousel_move_to_previous = 2131230897;
        public static final int lp_carousel_button_background = 2131230922;
        public static final int lp_carousel_navigation_move_to_next_icon = 2131230923;
        public static final int lp_carousel_navigation_move_to_previous_icon = 2131230924;
        public static final int lp_messaging_ui_icon_image_broken = 2131230949;
        public static final int lp_messaging_ui_sc_quick_reply_button_background = 2131230950;
        public static final int lp_structured_content_button = 2131230960;
        public static final int ripple = 2131231112;
        public static final int shadow = 2131231113;
        public static final int vertical_border_line = 2131231118;

        private drawable() {}
    }

    public static final class id {
        public static final int button_element = 2131296406;
        public static final int button_text = 2131296407;
        public static final int buttons_horizontal_scroll_view = 2131296408;
        public static final int buttons_row_layout = 2131296409;
        public static final int carousel_layout = 2131296417;
        public static final int carousel_navigate_to_next_button = 2131296418;
        public static final int carousel_navigate_to_previous_button = 2131296419;
        public static final int frame_image_element = 2131296543;
        public static final int horizontal_layout = 2131296568;
        public static final int image_element = 2131296578;
        public static final int liveRegionView = 2131296609;
        public static final int lp_separator = 2131296621;
        public static final int map_container = 2131296742;
        public static final int map_view_element = 2131296743;
        public static final int pager = 2131296848;
        public static final int quick_replies = 2131296867;
        public static final int text_view_element = 2131296988;
        public static final int vertical_layout = 2131297037;

        private id() {}
    }

    public static final class integer {
        public static final int lp_quick_replies_button_text_limit = 2131361822;
        public static final int lp_sc_carousel_navigation_buttons_appearance = 2131361824;
        public static final int structured_content_button_no_text_lines = 2131361895;
        public static final int structured_content_map_zoom = 2131361896;

        private integer() {}
    }

    public static final class layout {
        public static final int lp_structured_content_bubble_carousel = 2131492934;
        public static final int lp_structured_content_bubble_element_button = 2131492935;
        public static final int lp_structured_content_bubble_element_image = 2131492936;
        public static final int lp_structured_content_bubble_element_map = 2131492937;
        public static final int lp_structured_content_bubble_element_quick_replies = 2131492938;
        public static final int lp_structured_content_bubble_element_text_view = 2131492939;
        public static final int lp_structured_content_bubble_horizontal_separator = 2131492940;
        public static final int lp_structured_content_bubble_layout_horizontal = 2131492941;
        public static final int lp_structured_content_bubble_layout_vertical = 2131492942;
        public static final int lp_structured_content_bubble_quick_reply_button = 2131492943;
        public static final int lp_structured_content_bubble_vertical_separator = 2131492944;

        private layout() {}
    }

    public static final class plurals {
        public static final int lpmessaging_ui_quick_replies_count = 2131820551;

        private plurals() {}
    }

    public static final class string {
        public static final int custom_font_name_conversation_feed = 2131951715;
        public static final int lp_accessibility_quick_reply_content_message = 2131951808;
        public static final int lp_accessibility_quick_reply_first_element = 2131951809;
        public static final int lp_accessibility_sc_button = 2131951813;
        public static final int lp_accessibility_sc_destination = 2131951814;
        public static final int lp_accessibility_sc_image = 2131951815;
        public static final int lp_accessibility_sc_link = 2131951816;
        public static final int lp_accessibility_sc_map = 2131951817;
        public static final int lp_accessibility_sc_text = 2131951818;
        public static final int lp_carousel_card_order_announcement = 2131951859;
        public static final int lp_carousel_navigation_next_button_content_description = 2131951860;
        public static final int lp_carousel_navigation_previous_button_content_description = 2131951861;
        public static final int lp_google_maps_key = 2131951927;
        public static final int lp_sc_plural_elements = 2131951961;
        public static final int lp_sc_single_element = 2131951962;
        public static final int lp_structured_content_display_failed = 2131951973;
        public static final int lpmessaging_ui_quick_replies_button_content_description = 2131951993;
        public static final int lpmessaging_ui_quick_replies_section = 2131951994;

        private string() {}
    }

    public static final class style {
        public static final int InfraAppTheme = 2132017458;

        private style() {}
    }

    public static final class styleable {
        public static final int CustomButton_font_name = 0;
        public static final int CustomEditText_font_name = 0;
        public static final int CustomTextView_font_name = 0;
        public static final int[] CustomButton = { 2130969133 };
        public static final int[] CustomEditText = { 2130969133 };
        public static final int[] CustomTextView = { 2130969133 };

        private styleable() {}
    }
}
