package com.example.festpunktfeld;

public final class R {

    public static final class array {
        public static int calculation_types = 2130903040;
        public static int cardinal_directions = 2130903041;
        public static int chapter_Contents = 2130903042;
        public static int chapter_Titles = 2130903043;
        public static int niveau_names = 2130903044;
        public static int niveau_values = 2130903045;

        private array() {
        }
    }

    public static final class color {
        public static int actv_text_color = 2131099675;
        public static int black = 2131099682;
        public static int colorDach7000 = 2131099697;
        public static int colorHöhenpunkte6000 = 2131099698;
        public static int colorInnenhof1000 = 2131099699;
        public static int colorKellerK = 2131099700;
        public static int colorKirchen8000 = 2131099701;
        public static int colorLagepunkte2000 = 2131099702;
        public static int hintergrund = 2131099762;
        public static int hintergrund_dunkler = 2131099763;
        public static int ic_launcher_white_en_background = 2131099764;
        public static int purple_200 = 2131100430;
        public static int purple_500 = 2131100431;
        public static int purple_700 = 2131100432;
        public static int teal_200 = 2131100445;
        public static int teal_700 = 2131100446;
        public static int vordergrund = 2131100449;
        public static int vordergrund_dunkler = 2131100450;
        public static int vordergrund_heller = 2131100451;
        public static int white = 2131100452;

        private color() {
        }
    }

    public static final class drawable {
        public static int baseline_add_circle_24 = 2131230844;
        public static int baseline_arrow_drop_down_24 = 2131230845;
        public static int baseline_arrow_upward_24 = 2131230846;
        public static int baseline_border_outer_24 = 2131230847;
        public static int baseline_check_box_24 = 2131230848;
        public static int baseline_circle_24 = 2131230849;
        public static int baseline_close_24 = 2131230850;
        public static int baseline_content_copy_24 = 2131230851;
        public static int baseline_do_not_disturb_on_24 = 2131230852;
        public static int baseline_file_download_24 = 2131230853;
        public static int baseline_filter_alt_24 = 2131230854;
        public static int baseline_info_24 = 2131230855;
        public static int baseline_keyboard_arrow_left_24 = 2131230856;
        public static int baseline_keyboard_arrow_right_24 = 2131230857;
        public static int baseline_my_location_24 = 2131230858;
        public static int baseline_open_in_browser_24 = 2131230859;
        public static int bht_logo = 2131230860;
        public static int chapterimprintcontent_image_1 = 2131230869;
        public static int cursor_color = 2131230889;
        public static int header_round = 2131230901;
        public static int ic_launcher_background = 2131230912;
        public static int ic_launcher_foreground = 2131230913;
        public static int ic_launcher_white_background = 2131230914;
        public static int marker_inner_circle = 2131230935;
        public static int marker_kreis = 2131230936;
        public static int marker_outer_circle = 2131230937;

        private drawable() {
        }
    }

    public static final class id {
        public static int button_close = 2131296349;
        public static int button_downloadDoku = 2131296350;
        public static int button_filter = 2131296351;
        public static int button_info = 2131296352;
        public static int button_kopieren = 2131296353;
        public static int button_nextPage = 2131296354;
        public static int button_oeffnenDoku = 2131296355;
        public static int button_previousPage = 2131296356;
        public static int button_show_all = 2131296357;
        public static int button_show_location = 2131296358;
        public static int compass_arrow = 2131296377;
        public static int constraintLayout = 2131296380;
        public static int currentPdfTitle = 2131296389;
        public static int custom_checkbox_container = 2131296392;
        public static int dialog_info_container = 2131296407;
        public static int direction_text = 2131296410;
        public static int distance_text = 2131296415;
        public static int edit_button = 2131296427;
        public static int header = 2131296465;
        public static int horizontalScrollView = 2131296472;
        public static int horizontal_chapter_layout = 2131296473;
        public static int imageView_logo_BHT = 2131296482;
        public static int linearLayout = 2131296501;
        public static int mapView = 2131296505;
        public static int nivellement_points_container = 2131296573;
        public static int pdfView = 2131296607;
        public static int progressBar = 2131296615;
        public static int progressText = 2131296616;
        public static int punkt_info = 2131296619;
        public static int scrollView = 2131296640;
        public static int scrollViewLinear_info = 2131296641;
        public static int search_point = 2131296651;
        public static int sliding_panel = 2131296664;
        public static int spinner_messtyp = 2131296671;
        public static int tab_layout = 2131296693;
        public static int textviewHeader = 2131296724;
        public static int tvPageNumber = 2131296744;
        public static int view_pager = 2131296751;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int dialog_custom_multi_choice = 2131492912;
        public static int dialog_download_progress = 2131492913;
        public static int dialog_info = 2131492914;
        public static int dialog_pdf_view = 2131492915;
        public static int fragment_messungen = 2131492916;
        public static int fragment_punkt = 2131492917;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher_white = 2131623939;
        public static int ic_launcher_white_foreground = 2131623940;
        public static int ic_launcher_white_round = 2131623941;

        private mipmap() {
        }
    }

    public static final class string {
        public static int actv_searchPoint_hint = 2131755035;
        public static int aggregated_points = 2131755036;
        public static int aggregated_points_info = 2131755037;
        public static int android_switcher = 2131755038;
        public static int apk_not_found = 2131755040;
        public static int app_name = 2131755041;
        public static int black_bar = 2131755043;
        public static int button_close_tooltip = 2131755050;
        public static int button_copy_tooltip = 2131755051;
        public static int button_downloadDoku_tooltip = 2131755052;
        public static int button_filter_tooltip = 2131755053;
        public static int button_info_tooltip = 2131755054;
        public static int button_nextPage_tooltip = 2131755055;
        public static int button_openDoku_tooltip = 2131755056;
        public static int button_previousPage_tooltip = 2131755057;
        public static int button_show_all_tooltip = 2131755058;
        public static int button_show_location_tooltip = 2131755059;
        public static int cancel = 2131755067;
        public static int chapterCalculationsContent_1 = 2131755068;
        public static int chapterCalculationsTitle = 2131755069;
        public static int chapterImprintContent_1 = 2131755070;
        public static int chapterImprintContent_2 = 2131755071;
        public static int chapterImprintTitle = 2131755072;
        public static int chapterLanguagesContent_1 = 2131755073;
        public static int chapterLanguagesTitle = 2131755074;
        public static int chapterMapContent_1 = 2131755075;
        public static int chapterMapContent_2 = 2131755076;
        public static int chapterMapContent_3 = 2131755077;
        public static int chapterMapTitle = 2131755078;
        public static int chapterPointFilterContent_1 = 2131755079;
        public static int chapterPointFilterTitle = 2131755080;
        public static int chapterPointInfoContent_1 = 2131755081;
        public static int chapterPointInfoContent_2 = 2131755082;
        public static int chapterPointInfoTitle = 2131755083;
        public static int chapterPointSearchContent_1 = 2131755084;
        public static int chapterPointSearchTitle = 2131755085;
        public static int colon = 2131755090;
        public static int confirm = 2131755109;
        public static int database_copy_error = 2131755110;
        public static int database_initialised = 2131755111;
        public static int database_point_added = 2131755112;
        public static int database_point_deleted = 2131755113;
        public static int database_point_updated = 2131755114;
        public static int dialog_download_doku_message = 2131755115;
        public static int dialog_download_doku_title = 2131755116;
        public static int dialog_filter_title = 2131755117;
        public static int dialog_pdf_message = 2131755118;
        public static int dialog_pdf_pages = 2131755119;
        public static int dialog_pdf_title = 2131755120;
        public static int dialog_permission_installation_message = 2131755121;
        public static int dialog_permission_installation_title = 2131755122;
        public static int dialog_update_message = 2131755123;
        public static int dialog_update_title = 2131755124;
        public static int direction_location_available = 2131755125;
        public static int direction_location_unavailable = 2131755126;
        public static int distance_and_heightdifference_directionAngle_available = 2131755127;
        public static int distance_heightdifference_directionAngle_unavailable = 2131755128;
        public static int distance_location_available = 2131755129;
        public static int distance_location_unavailable = 2131755130;
        public static int doku_2500_Uebersicht = 2131755131;
        public static int doku_Koordinaten_Messlabor_und_Kellerflur = 2131755132;
        public static int doku_Punktdokumentation_Innenhof = 2131755133;
        public static int doku_download = 2131755134;
        public static int doku_download_errors = 2131755135;
        public static int doku_download_success = 2131755136;
        public static int doku_download_successes = 2131755137;
        public static int doku_not_existent = 2131755138;
        public static int doku_open = 2131755139;
        public static int domain_labor = 2131755140;
        public static int east = 2131755141;
        public static int edit = 2131755142;
        public static int empty = 2131755143;
        public static int error = 2131755144;
        public static int error_identical_points = 2131755147;
        public static int error_location_permission_denied = 2131755148;
        public static int error_no_point_selected = 2131755149;
        public static int file_extension_apk = 2131755153;
        public static int file_extension_json = 2131755154;
        public static int file_extension_pdf = 2131755155;
        public static int file_name_json = 2131755156;
        public static int folder_dokus = 2131755157;
        public static int folder_updates = 2131755158;
        public static int geodetic_main_tasks = 2131755159;
        public static int google_maps_key = 2131755160;
        public static int height_available = 2131755161;
        public static int height_unavailable = 2131755162;
        public static int imageView_logo_BHT_contentDescription = 2131755165;
        public static int input_field = 2131755166;
        public static int installation_permission_granted = 2131755167;
        public static int intermediate_point_available = 2131755168;
        public static int leveling = 2131755170;
        public static int loading_point = 2131755171;
        public static int location_error = 2131755172;
        public static int location_permission_required = 2131755173;
        public static int location_permission_required_message = 2131755174;
        public static int location_permission_required_message_with_instructions = 2131755175;
        public static int niveau_1000_name = 2131755276;
        public static int niveau_1000_value = 2131755277;
        public static int niveau_2000_name = 2131755278;
        public static int niveau_2000_value = 2131755279;
        public static int niveau_6000_name = 2131755280;
        public static int niveau_6000_value = 2131755281;
        public static int niveau_7000_name = 2131755282;
        public static int niveau_7000_value = 2131755283;
        public static int niveau_8000_name = 2131755284;
        public static int niveau_8000_value = 2131755285;
        public static int niveau_K_name = 2131755286;
        public static int niveau_K_value = 2131755287;
        public static int niveau_prefix = 2131755288;
        public static int no = 2131755289;
        public static int north = 2131755290;
        public static int northeast = 2131755291;
        public static int northwest = 2131755292;
        public static int permission_denied = 2131755298;
        public static int point = 2131755299;
        public static int point_copy_success = 2131755300;
        public static int point_end = 2131755301;
        public static int point_info = 2131755302;
        public static int point_intermediate = 2131755303;
        public static int point_start = 2131755304;
        public static int point_target = 2131755305;
        public static int progress_text = 2131755306;
        public static int proj4ETRS89 = 2131755307;
        public static int proj4WGS84 = 2131755308;
        public static int proj4source = 2131755309;
        public static int proj4target = 2131755310;
        public static int reset = 2131755311;
        public static int selected_tab = 2131755316;
        public static int settings = 2131755317;
        public static int slash = 2131755320;
        public static int south = 2131755321;
        public static int southeast = 2131755322;
        public static int southwest = 2131755323;
        public static int space = 2131755324;
        public static int tab_measurements = 2131755326;
        public static int tab_pointinfo = 2131755327;
        public static int title_activity_maps = 2131755328;
        public static int update_found = 2131755329;
        public static int west = 2131755330;
        public static int yes = 2131755331;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogButtonStyle = 2131820546;
        public static int AlertDialog_Style = 2131820547;
        public static int AppTheme = 2131820557;
        public static int AutoCompleteTextView_Style = 2131820558;
        public static int CheckBoxStyle = 2131820838;
        public static int CustomSpinner = 2131820839;
        public static int Theme_Festpunktfeld = 2131821106;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int provider_paths = 2131951618;

        private xml() {
        }
    }

    private R() {
    }
}
