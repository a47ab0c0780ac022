package com.evdedex.lpappointmentscheduler;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font_name = 2130969133;

        private attr() {}
    }

    public static final class bool {
        public static final int lp_appointment_is_right_to_left = 2131034145;

        private bool() {}
    }

    public static final class color {
        public static final int black = 2131099703;
        public static final int lp_appointment_disabled_confirm_btn_color = 2131099899;
        public static final int lp_appointment_divider_fill_color = 2131099900;
        public static final int lp_appointment_header_background_color = 2131099901;
        public static final int lp_appointment_header_text_color = 2131099902;
        public static final int lp_appointment_scheduler_background_color = 2131099903;
        public static final int lp_appointment_selected_background_color = 2131099904;
        public static final int lp_appointment_selected_time_text_color = 2131099905;
        public static final int lp_appointment_selected_title_text_color = 2131099906;
        public static final int lp_appointment_time_text_color = 2131099907;
        public static final int lp_appointment_title_text_color = 2131099908;
        public static final int lp_appointment_week_date_text_color = 2131099909;
        public static final int lp_appointment_week_day_active_text_color = 2131099910;
        public static final int lp_appointment_week_day_inactive_text_color = 2131099911;
        public static final int lp_appointment_week_day_title_color = 2131099912;
        public static final int lp_apt_color_chevron_tint = 2131099913;
        public static final int lp_gray = 2131099979;
        public static final int purple_200 = 2131100683;
        public static final int purple_500 = 2131100684;
        public static final int purple_700 = 2131100685;
        public static final int teal_200 = 2131100716;
        public static final int teal_700 = 2131100717;
        public static final int white = 2131100722;

        private color() {}
    }

    public static final class dimen {
        public static final int lp_apt_day_box_size = 2131165393;
        public static final int lp_apt_margin_big = 2131165394;
        public static final int lp_apt_margin_large = 2131165395;
        public static final int lp_apt_margin_medium = 2131165396;
        public static final int lp_apt_margin_small = 2131165397;
        public static final int lp_apt_margin_start = 2131165398;
        public static final int lp_apt_padding_end = 2131165399;
        public static final int lp_apt_padding_large = 2131165400;
        public static final int lp_apt_padding_medium = 2131165401;
        public static final int lp_apt_padding_small = 2131165402;
        public static final int lp_apt_padding_start = 2131165403;
        public static final int lp_aptlist_close_btn_size = 2131165404;
        public static final int lp_header_text_size = 2131165416;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ic_apt_chevron_left = 2131230887;
        public static final int ic_apt_chevron_right = 2131230888;
        public static final int lp_appointment_confirm_button_bg = 2131230919;
        public static final int lp_appointment_week_divider = 2131230920;
        public static final int lp_aptlist_close_button = 2131230921;
        public static final int lp_selected_appointment_date_bg = 2131230958;

        private drawable() {}
    }

    public static final class id {
        public static final int appointmentDescription = 2131296352;
        public static final int appointmentImage = 2131296353;
        public static final int appointmentSchedulerHeader = 2131296354;
        public static final int appointmentSchedulerView = 2131296355;
        public static final int appointmentTime = 2131296356;
        public static final int appointmentTitle = 2131296357;
        public static final int appointmentViewHolder = 2131296358;
        public static final int appointmentWeekView = 2131296359;
        public static final int appointment_list = 2131296360;
        public static final int aptDayOfWeek1 = 2131296361;
        public static final int aptDayOfWeek2 = 2131296362;
        public static final int aptDayOfWeek3 = 2131296363;
        public static final int aptDayOfWeek4 = 2131296364;
        public static final int aptDayOfWeek5 = 2131296365;
        public static final int aptDayOfWeek6 = 2131296366;
        public static final int aptDayOfWeek7 = 2131296367;
        public static final int buttonConfirm = 2131296403;
        public static final int closeButton = 2131296439;
        public static final int constraintFlow = 2131296446;
        public static final int dayOfMonthText = 2131296468;
        public static final int divider = 2131296489;
        public static final int headerDate = 2131296559;
        public static final int headerTitle = 2131296560;
        public static final int llTitleWeekContainer = 2131296611;
        public static final int nextWeekButton = 2131296818;
        public static final int prevWeekButton = 2131296863;
        public static final int weekDateView = 2131297050;
        public static final int weekDaysContainer = 2131297051;
        public static final int weekDaysLayout = 2131297052;
        public static final int weekDaysViewPager = 2131297053;
        public static final int weekView = 2131297054;

        private id() {}
    }

    public static final class layout {
        public static final int appointment_list_item = 2131492895;
        public static final int appointment_scheduler_fragment = 2131492896;
        public static final int lp_appointment_calendar_week_days_layout = 2131492922;
        public static final int lp_appointment_calendar_week_layout = 2131492923;
        public static final int lp_appointment_week_day_layout = 2131492924;
        public static final int lp_appointment_week_days_container_layout = 2131492925;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131951644;
        public static final int custom_font_name_non_conversation_feed = 2131951716;
        public static final int lp_accessibility_current_month = 2131951781;
        public static final int lp_accessibility_next_week = 2131951804;
        public static final int lp_accessibility_prev_week = 2131951807;
        public static final int lp_accessibility_selected_day = 2131951822;
        public static final int lp_accessibility_week_starting = 2131951838;
        public static final int lp_appointment_available_date_format = 2131951842;
        public static final int lp_appointment_close_button_label = 2131951843;
        public static final int lp_appointment_confirm_button = 2131951844;
        public static final int lp_appointment_confirm_button_text = 2131951845;
        public static final int lp_appointment_default_header_title = 2131951847;
        public static final int lp_appointment_header_date_format = 2131951848;
        public static final int lp_appointment_time_format = 2131951849;
        public static final int lp_appointment_week_date_format = 2131951850;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2132017164;
        public static final int AppTheme = 2132017165;

        private style() {}
    }

    public static final class styleable {
        public static final int[] CustomButton = { 2130969133 };
        public static final int CustomButton_font_name = 0;
        public static final int[] CustomTextView = { 2130969133 };
        public static final int CustomTextView_font_name = 0;

        private styleable() {}
    }
}
