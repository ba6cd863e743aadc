package com.huawei.uikit.hwcolumnsystem;

public final class R {
    public static final class integer {
        public static final int hwcolumnsystem_cs_bottomsheet_count = 2131427353;
        public static final int hwcolumnsystem_cs_bottomsheet_max_count = 2131427354;
        public static final int hwcolumnsystem_cs_bubble_count = 2131427355;
        public static final int hwcolumnsystem_cs_bubble_max_count = 2131427356;
        public static final int hwcolumnsystem_cs_button_count = 2131427357;
        public static final int hwcolumnsystem_cs_button_max_count = 2131427358;
        public static final int hwcolumnsystem_cs_card_button_count = 2131427359;
        public static final int hwcolumnsystem_cs_card_button_max_count = 2131427360;
        public static final int hwcolumnsystem_cs_card_count = 2131427361;
        public static final int hwcolumnsystem_cs_card_double_button_count = 2131427362;
        public static final int hwcolumnsystem_cs_card_double_button_max_count = 2131427363;
        public static final int hwcolumnsystem_cs_card_max_count = 2131427364;
        public static final int hwcolumnsystem_cs_content_count = 2131427365;
        public static final int hwcolumnsystem_cs_content_max_count = 2131427366;
        public static final int hwcolumnsystem_cs_double_button_count = 2131427367;
        public static final int hwcolumnsystem_cs_double_button_max_count = 2131427368;
        public static final int hwcolumnsystem_cs_large_bottomtab_count = 2131427369;
        public static final int hwcolumnsystem_cs_large_bottomtab_max_count = 2131427370;
        public static final int hwcolumnsystem_cs_large_toolbar_count = 2131427371;
        public static final int hwcolumnsystem_cs_large_toolbar_max_count = 2131427372;
        public static final int hwcolumnsystem_cs_lower_large_dialog_count = 2131427373;
        public static final int hwcolumnsystem_cs_lower_large_dialog_max_count = 2131427374;
        public static final int hwcolumnsystem_cs_lower_small_dialog_count = 2131427375;
        public static final int hwcolumnsystem_cs_lower_small_dialog_max_count = 2131427376;
        public static final int hwcolumnsystem_cs_menu_count = 2131427377;
        public static final int hwcolumnsystem_cs_menu_max_count = 2131427378;
        public static final int hwcolumnsystem_cs_small_bottomtab_count = 2131427379;
        public static final int hwcolumnsystem_cs_small_bottomtab_max_count = 2131427380;
        public static final int hwcolumnsystem_cs_small_toolbar_count = 2131427381;
        public static final int hwcolumnsystem_cs_small_toolbar_max_count = 2131427382;
        public static final int hwcolumnsystem_cs_toast_count = 2131427383;
        public static final int hwcolumnsystem_cs_toast_max_count = 2131427384;
        public static final int hwcolumnsystem_cs_total_count = 2131427385;
        public static final int hwcolumnsystem_cs_upper_large_dialog_count = 2131427386;
        public static final int hwcolumnsystem_cs_upper_large_dialog_max_count = 2131427387;
        public static final int hwcolumnsystem_cs_upper_small_dialog_count = 2131427388;
        public static final int hwcolumnsystem_cs_upper_small_dialog_max_count = 2131427389;

        private integer() {
        }
    }

    public static final class dimen {
        public static final int hwcolumnsystem_cs_bottomsheet_gutter = 2131165748;
        public static final int hwcolumnsystem_cs_bottomsheet_margin = 2131165749;
        public static final int hwcolumnsystem_cs_bubble_gutter = 2131165750;
        public static final int hwcolumnsystem_cs_bubble_margin = 2131165751;
        public static final int hwcolumnsystem_cs_button_gutter = 2131165752;
        public static final int hwcolumnsystem_cs_button_margin = 2131165753;
        public static final int hwcolumnsystem_cs_card_button_gutter = 2131165754;
        public static final int hwcolumnsystem_cs_card_button_margin = 2131165755;
        public static final int hwcolumnsystem_cs_card_double_button_gutter = 2131165756;
        public static final int hwcolumnsystem_cs_card_double_button_margin = 2131165757;
        public static final int hwcolumnsystem_cs_card_gutter = 2131165758;
        public static final int hwcolumnsystem_cs_card_margin = 2131165759;
        public static final int hwcolumnsystem_cs_content_gutter = 2131165760;
        public static final int hwcolumnsystem_cs_content_margin = 2131165761;
        public static final int hwcolumnsystem_cs_double_button_gutter = 2131165762;
        public static final int hwcolumnsystem_cs_double_button_margin = 2131165763;
        public static final int hwcolumnsystem_cs_large_bottomtab_gutter = 2131165764;
        public static final int hwcolumnsystem_cs_large_bottomtab_margin = 2131165765;
        public static final int hwcolumnsystem_cs_large_toolbar_gutter = 2131165766;
        public static final int hwcolumnsystem_cs_large_toolbar_margin = 2131165767;
        public static final int hwcolumnsystem_cs_lower_large_dialog_gutter = 2131165768;
        public static final int hwcolumnsystem_cs_lower_large_dialog_margin = 2131165769;
        public static final int hwcolumnsystem_cs_lower_small_dialog_gutter = 2131165770;
        public static final int hwcolumnsystem_cs_lower_small_dialog_margin = 2131165771;
        public static final int hwcolumnsystem_cs_menu_gutter = 2131165772;
        public static final int hwcolumnsystem_cs_menu_margin = 2131165773;
        public static final int hwcolumnsystem_cs_small_bottomtab_gutter = 2131165774;
        public static final int hwcolumnsystem_cs_small_bottomtab_margin = 2131165775;
        public static final int hwcolumnsystem_cs_small_toolbar_gutter = 2131165776;
        public static final int hwcolumnsystem_cs_small_toolbar_margin = 2131165777;
        public static final int hwcolumnsystem_cs_toast_gutter = 2131165778;
        public static final int hwcolumnsystem_cs_toast_margin = 2131165779;
        public static final int hwcolumnsystem_cs_upper_large_dialog_gutter = 2131165780;
        public static final int hwcolumnsystem_cs_upper_large_dialog_margin = 2131165781;
        public static final int hwcolumnsystem_cs_upper_small_dialog_gutter = 2131165782;
        public static final int hwcolumnsystem_cs_upper_small_dialog_margin = 2131165783;

        private dimen() {
        }
    }

    private R() {
    }
}
