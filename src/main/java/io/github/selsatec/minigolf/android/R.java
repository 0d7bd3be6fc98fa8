package io.github.selsatec.minigolf.android;

public final class R {

  private R() {}

  public static final class drawable {

    private drawable() {}

    public static int ic_launcher_background = 0x7f040006;
    public static int ic_launcher_foreground = 0x7f040007;
  }

  public static final class mipmap {

    private mipmap() {}

    public static int ic_launcher = 0x7f080000;
  }

  public static final class plurals {

    private plurals() {}

    public static int course_details = 0x7f090000;
    public static int result_strokes_par = 0x7f090001;
    public static int result_total = 0x7f090002;
    public static int settings_name_hint = 0x7f090003;
  }

  public static final class string {

    private string() {}

    public static int action_back = 0x7f0a0000;
    public static int action_back_to_lobby = 0x7f0a0001;
    public static int action_main_menu = 0x7f0a0002;
    public static int action_next_hole = 0x7f0a0003;
    public static int action_ok = 0x7f0a0004;
    public static int action_play_again = 0x7f0a0005;
    public static int action_save = 0x7f0a0006;
    public static int app_name = 0x7f0a0008;
    public static int courses_title = 0x7f0a0013;
    public static int default_player_name = 0x7f0a0015;
    public static int dev_overrides = 0x7f0a0017;
    public static int dev_problem = 0x7f0a0018;
    public static int english_label = 0x7f0a001a;
    public static int hud_aim_hint = 0x7f0a001b;
    public static int hud_hole = 0x7f0a001c;
    public static int hud_menu = 0x7f0a001d;
    public static int hud_overview = 0x7f0a001e;
    public static int hud_par_strokes = 0x7f0a001f;
    public static int hud_zoom = 0x7f0a0020;
    public static int invite_chooser = 0x7f0a0023;
    public static int invite_text = 0x7f0a0024;
    public static int lobby_course = 0x7f0a0025;
    public static int lobby_host = 0x7f0a0026;
    public static int lobby_invite = 0x7f0a0027;
    public static int lobby_leave = 0x7f0a0028;
    public static int lobby_players = 0x7f0a0029;
    public static int lobby_share_code = 0x7f0a002a;
    public static int lobby_sidespin = 0x7f0a002b;
    public static int lobby_start = 0x7f0a002c;
    public static int lobby_title = 0x7f0a002d;
    public static int lobby_waiting_for_host = 0x7f0a002e;
    public static int lobby_you = 0x7f0a002f;
    public static int menu_greeting = 0x7f0a0069;
    public static int menu_multiplayer = 0x7f0a006a;
    public static int menu_settings = 0x7f0a006b;
    public static int menu_singleplayer = 0x7f0a006c;
    public static int mp_course = 0x7f0a006d;
    public static int mp_create_room = 0x7f0a006e;
    public static int mp_error_connection_lost = 0x7f0a006f;
    public static int mp_error_game_in_progress = 0x7f0a0070;
    public static int mp_error_generic = 0x7f0a0071;
    public static int mp_error_invalid_name = 0x7f0a0072;
    public static int mp_error_match_content = 0x7f0a0073;
    public static int mp_error_room_full = 0x7f0a0074;
    public static int mp_error_room_not_found = 0x7f0a0075;
    public static int mp_error_start_failed = 0x7f0a0076;
    public static int mp_error_unreachable = 0x7f0a0077;
    public static int mp_error_version = 0x7f0a0078;
    public static int mp_join = 0x7f0a0079;
    public static int mp_name = 0x7f0a007a;
    public static int mp_or = 0x7f0a007b;
    public static int mp_room_code = 0x7f0a007c;
    public static int mp_server = 0x7f0a007d;
    public static int mp_title = 0x7f0a007e;
    public static int result_course_complete = 0x7f0a0083;
    public static int result_next_hole_soon = 0x7f0a0084;
    public static int score_albatross = 0x7f0a0085;
    public static int score_birdie = 0x7f0a0086;
    public static int score_bogey = 0x7f0a0087;
    public static int score_double_bogey = 0x7f0a0088;
    public static int score_eagle = 0x7f0a0089;
    public static int score_hole_in_one = 0x7f0a008a;
    public static int score_par = 0x7f0a008b;
    public static int score_triple_bogey = 0x7f0a008c;
    public static int score_worse = 0x7f0a008d;
    public static int scorecard_total = 0x7f0a008e;
    public static int server_local = 0x7f0a0090;
    public static int server_official = 0x7f0a0091;
    public static int settings_english_pad = 0x7f0a0092;
    public static int settings_left = 0x7f0a0093;
    public static int settings_right = 0x7f0a0094;
    public static int settings_shot_camera = 0x7f0a0095;
    public static int settings_shot_preview = 0x7f0a0096;
    public static int settings_sound = 0x7f0a0097;
    public static int settings_title = 0x7f0a0098;
    public static int settings_version = 0x7f0a0099;
    public static int sidespin_cushion = 0x7f0a009a;
    public static int sidespin_full = 0x7f0a009b;
    public static int sidespin_off = 0x7f0a009c;
    public static int sidespin_title = 0x7f0a009d;
  }

  public static final class style {

    private style() {}

    public static int Theme_Minigolf = 0x7f0b0009;
  }
}
