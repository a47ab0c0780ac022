package com.evdedex.lpdatepicker;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int calendar_tag = 0x7f0400a2;

        public static final int date_selection_mode = 0x7f040181;

        public static final int default_date_color = 0x7f04018c;

        public static final int disable_date_color = 0x7f040194;

        public static final int editable = 0x7f0401b8;

        public static final int font_name = 0x7f04022d;

        public static final int header_bg = 0x7f040245;

        public static final int range_color = 0x7f0403e7;

        public static final int range_date_color = 0x7f0403e8;

        public static final int selected_date_circle_color = 0x7f04040c;

        public static final int selected_date_color = 0x7f04040d;

        public static final int text_size_date = 0x7f0404d6;

        public static final int text_size_week = 0x7f0404d7;

        public static final int week_color = 0x7f04054c;

        public static final int week_offset = 0x7f04054d;
    }

    public static final class bool {
        private bool() {
        }

        public static final int lp_datepicker_is_right_to_left = 0x7f050023;
    }

    public static final class color {
        private color() {
        }

        public static final int lib_dp_calendar_bg_color = 0x7f0600de;

        public static final int lib_dp_close_button_fill_color = 0x7f0600df;

        public static final int lib_dp_close_button_stroke_color = 0x7f0600e0;

        public static final int lib_dp_confirmation_arrow_color = 0x7f0600e1;

        public static final int lib_dp_confirmation_bg_color = 0x7f0600e2;

        public static final int lib_dp_confirmation_button_bg_color = 0x7f0600e3;

        public static final int lib_dp_confirmation_button_text_color = 0x7f0600e4;

        public static final int lib_dp_confirmation_info_text_color = 0x7f0600e5;

        public static final int lib_dp_default_date_color = 0x7f0600e6;

        public static final int lib_dp_disable_date_color = 0x7f0600e7;

        public static final int lib_dp_divider_color = 0x7f0600e8;

        public static final int lib_dp_dropdown_arrow_color = 0x7f0600e9;

        public static final int lib_dp_dropdown_item_bg_color = 0x7f0600ea;

        public static final int lib_dp_header_bg_color = 0x7f0600eb;

        public static final int lib_dp_header_text_color = 0x7f0600ec;

        public static final int lib_dp_month_year_text_color = 0x7f0600ed;

        public static final int lib_dp_range_bg_color = 0x7f0600ee;

        public static final int lib_dp_range_date_color = 0x7f0600ef;

        public static final int lib_dp_selected_date_circle_color = 0x7f0600f0;

        public static final int lib_dp_selected_date_color = 0x7f0600f1;

        public static final int lib_dp_weekday_title_color = 0x7f0600f2;

        public static final int lp_datepicker_calendar_bg_color = 0x7f06012d;

        public static final int lp_datepicker_close_button_fill_color = 0x7f06012e;

        public static final int lp_datepicker_close_button_stroke_color = 0x7f06012f;

        public static final int lp_datepicker_confirmation_arrow_color = 0x7f060130;

        public static final int lp_datepicker_confirmation_bg_color = 0x7f060131;

        public static final int lp_datepicker_confirmation_button_bg_color = 0x7f060132;

        public static final int lp_datepicker_confirmation_button_text_color = 0x7f060133;

        public static final int lp_datepicker_confirmation_info_text_color = 0x7f060134;

        public static final int lp_datepicker_default_date_color = 0x7f060135;

        public static final int lp_datepicker_disable_date_color = 0x7f060136;

        public static final int lp_datepicker_divider_color = 0x7f060137;

        public static final int lp_datepicker_dropdown_arrow_color = 0x7f060138;

        public static final int lp_datepicker_dropdown_item_bg_color = 0x7f060139;

        public static final int lp_datepicker_header_bg_color = 0x7f06013a;

        public static final int lp_datepicker_header_text_color = 0x7f06013b;

        public static final int lp_datepicker_month_year_text_color = 0x7f06013c;

        public static final int lp_datepicker_range_bg_color = 0x7f06013d;

        public static final int lp_datepicker_ranged_date_color = 0x7f06013e;

        public static final int lp_datepicker_selected_date_circle_color = 0x7f06013f;

        public static final int lp_datepicker_selected_date_color = 0x7f060140;

        public static final int lp_datepicker_weekday_title_color = 0x7f060141;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int dateTitlePaddingBottom = 0x7f07007b;

        public static final int dayOfMonthBoxSize = 0x7f07007c;

        public static final int dayOfMonthImageMarginTop = 0x7f07007d;

        public static final int dayOfMonthImageSize = 0x7f07007e;

        public static final int dayOfMonthMinHeight = 0x7f07007f;

        public static final int dayOfMonthMinWidth = 0x7f070080;

        public static final int dayOfMonthPaddingBottom = 0x7f070081;

        public static final int dayOfMonthSize = 0x7f070082;

        public static final int lp_datepicker_close_btn_size = 0x7f0700e2;

        public static final int lp_datepicker_confirm_btn_text_size = 0x7f0700e3;

        public static final int lp_header_padding_end = 0x7f0700e6;

        public static final int lp_header_padding_start = 0x7f0700e7;

        public static final int lp_header_text_size = 0x7f0700e8;

        public static final int lp_spinner_marging = 0x7f0700eb;

        public static final int strip_height = 0x7f070396;

        public static final int text_size_date = 0x7f07039d;

        public static final int text_size_title = 0x7f07039e;

        public static final int text_size_week = 0x7f07039f;

        public static final int weekDaysPaddingBottom = 0x7f0703aa;

        public static final int weekRowMinHeight = 0x7f0703ab;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int lp_datepicker_arrow = 0x7f0800d3;

        public static final int lp_datepicker_arrow_down = 0x7f0800d4;

        public static final int lp_datepicker_button_bg = 0x7f0800d5;

        public static final int lp_datepicker_close_button = 0x7f0800d6;

        public static final int lp_range_bg = 0x7f0800eb;

        public static final int lp_range_bg_left = 0x7f0800ec;

        public static final int lp_range_bg_right = 0x7f0800ed;

        public static final int lp_selected_date_bg = 0x7f0800ef;
    }

    public static final class id {
        private id() {
        }

        public static final int bottomWrapper = 0x7f090083;

        public static final int btnConfirm = 0x7f09008e;

        public static final int calendar = 0x7f09009b;

        public static final int clMonth = 0x7f0900b1;

        public static final int clYear = 0x7f0900b2;

        public static final int cvEventCalendarView = 0x7f0900d0;

        public static final int datesWrapper = 0x7f0900d3;

        public static final int dayOfMonthText = 0x7f0900d4;

        public static final int divider = 0x7f0900e9;

        public static final int divider2 = 0x7f0900ea;

        public static final int endDateLayout = 0x7f090102;

        public static final int fixed_range = 0x7f090119;

        public static final int free_range = 0x7f090120;

        public static final int guideline = 0x7f09012d;

        public static final int imgArrow = 0x7f090145;

        public static final int imgClose = 0x7f090146;

        public static final int imgMonthArrow = 0x7f090147;

        public static final int imgYearArrow = 0x7f090148;

        public static final int llDaysContainer = 0x7f090162;

        public static final int llTitleWeekContainer = 0x7f090163;

        public static final int rlDayContainer1 = 0x7f09026e;

        public static final int rlDayContainer2 = 0x7f09026f;

        public static final int rlDayContainer3 = 0x7f090270;

        public static final int rlDayContainer4 = 0x7f090271;

        public static final int rlDayContainer5 = 0x7f090272;

        public static final int rlDayContainer6 = 0x7f090273;

        public static final int single = 0x7f09029b;

        public static final int spMonth = 0x7f0902a6;

        public static final int spYear = 0x7f0902a7;

        public static final int startDateLayout = 0x7f0902b6;

        public static final int tvDayOfWeek1 = 0x7f0902fa;

        public static final int tvDayOfWeek2 = 0x7f0902fb;

        public static final int tvDayOfWeek3 = 0x7f0902fc;

        public static final int tvDayOfWeek4 = 0x7f0902fd;

        public static final int tvDayOfWeek5 = 0x7f0902fe;

        public static final int tvDayOfWeek6 = 0x7f0902ff;

        public static final int tvDayOfWeek7 = 0x7f090300;

        public static final int tvEndDate = 0x7f090301;

        public static final int tvEndDayOfWeek = 0x7f090302;

        public static final int tvHeader = 0x7f090303;

        public static final int tvStartDate = 0x7f090304;

        public static final int tvStartDayOfWeek = 0x7f090305;

        public static final int verticalGuideline = 0x7f09030c;

        public static final int viewStrip = 0x7f09030f;

        public static final int vpCalendar = 0x7f090318;
    }

    public static final class integer {
        private integer() {
        }

        public static final int lp_calendar_week_offset = 0x7f0a0015;
    }

    public static final class layout {
        private layout() {
        }

        public static final int fragment_date_picker = 0x7f0c0037;

        public static final int lp_layout_calendar_container = 0x7f0c003e;

        public static final int lp_layout_calendar_day = 0x7f0c003f;

        public static final int lp_layout_calendar_main = 0x7f0c0040;

        public static final int lp_layout_calendar_month = 0x7f0c0041;

        public static final int lp_layout_calendar_week = 0x7f0c0042;

        public static final int lp_layout_calendar_week_days = 0x7f0c0043;

        public static final int lp_layout_pager_month = 0x7f0c0044;

        public static final int lp_spinner_item = 0x7f0c0045;
    }

    public static final class string {
        private string() {
        }

        public static final int custom_font_name_non_conversation_feed = 0x7f130064;

        public static final int lp_datepicker_close_button_description = 0x7f130109;

        public static final int lp_datepicker_confirm_button = 0x7f13010a;

        public static final int lp_datepicker_date_text_format = 0x7f13010b;

        public static final int lp_datepicker_description_calendar_selection = 0x7f13010c;

        public static final int lp_datepicker_from = 0x7f13010d;

        public static final int lp_datepicker_month_spinner_description = 0x7f13010e;

        public static final int lp_datepicker_selected_date = 0x7f13010f;

        public static final int lp_datepicker_to = 0x7f130110;

        public static final int lp_datepicker_year_spinner_description = 0x7f130111;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 0x7f14000c;

        public static final int AppTheme = 0x7f14000d;

        public static final int LPStyle = 0x7f140133;

        public static final int LPStyle_ContainerDayOfWeek = 0x7f140134;

        public static final int LPStyle_DayOfMonth = 0x7f140135;

        public static final int LPStyle_StripRange = 0x7f140136;

        public static final int LPStyle_WeekDayTitle = 0x7f140137;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CustomButton = { 0x7f04022d};

        public static final int CustomButton_font_name = 0;

        public static final int[] CustomTextView = { 0x7f04022d};

        public static final int CustomTextView_font_name = 0;

        public static final int[] DateRangeMonthView = { 0x7f0400a2, 0x7f040181, 0x7f04018c, 0x7f040194, 0x7f0401b8,
                0x7f040245, 0x7f0403e7, 0x7f0403e8, 0x7f04040c, 0x7f04040d, 0x7f0404d6, 0x7f0404d7, 0x7f04054c, 0x7f04054d
        };

        public static final int DateRangeMonthView_calendar_tag = 0;

        public static final int DateRangeMonthView_date_selection_mode = 1;

        public static final int DateRangeMonthView_default_date_color = 2;

        public static final int DateRangeMonthView_disable_date_color = 3;

        public static final int DateRangeMonthView_editable = 4;

        public static final int DateRangeMonthView_header_bg = 5;

        public static final int DateRangeMonthView_range_color = 6;

        public static final int DateRangeMonthView_range_date_color = 7;

        public static final int DateRangeMonthView_selected_date_circle_color = 8;

        public static final int DateRangeMonthView_selected_date_color = 9;

        public static final int DateRangeMonthView_text_size_date = 10;

        public static final int DateRangeMonthView_text_size_week = 11;

        public static final int DateRangeMonthView_week_color = 12;

        public static final int DateRangeMonthView_week_offset = 13;
    }
}
