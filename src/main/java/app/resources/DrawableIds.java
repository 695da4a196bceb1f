/*
 * Holds one integer identifier per named field as public static final ints, with no methods and no
 * mutable state. Values rise by one in declaration order within runs, 2131165203 through
 * 2131165288, then 2131165311 to 2131165318, 2131165459 to 2131165470 and 2131165472 to
 * 2131165473, so no two fields share a value. Fields initialized where declared are compile-time
 * constants that javac copies into each class that reads them. The rest are blank finals set in
 * the static initializer and read from this class at run time, once it has been initialized.
 */
package app.resources;

/**
 * Every member is static and the class declares no constructor, so Java gives it a default public
 * one. An instance would hold no state; callers only read the fields.
 */
public final class DrawableIds {
  /**
   * Blank final whose value, 2131165203, is set in the static block below. It is not a constant
   * expression, so javac cannot use it as a switch case label. Each read from another class goes
   * through this class, which triggers its initialization first.
   */
  public static final int abc_ab_share_pack_mtrl_alpha;
  
  /**
   * Constant expression: callers compile the literal 2131165204 into their own code. Changing it
   * here has no effect on those callers until they are recompiled.
   */
  public static final int abc_action_bar_item_background_material = 2131165204;
  
  public static final int abc_btn_borderless_material;
  
  public static final int abc_btn_check_material;
  
  public static final int abc_btn_check_material_anim;
  
  /**
   * Values 2131165208 and 2131165209 fall between the blank finals abc_btn_check_material_anim
   * (2131165207) and abc_btn_colored_material (2131165210). Numbering runs through both
   * declaration styles, so moving a field from one style to the other keeps its value unchanged.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165208;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165209;
  
  public static final int abc_btn_colored_material;
  
  public static final int abc_btn_default_mtrl_shape;
  
  public static final int abc_btn_radio_material;
  
  public static final int abc_btn_radio_material_anim;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165214;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165215;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165216;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165217;
  
  public static final int abc_cab_background_internal_bg;
  
  public static final int abc_cab_background_top_material;
  
  public static final int abc_cab_background_top_mtrl_alpha;
  
  public static final int abc_control_background_material = 2131165221;
  
  public static final int abc_dialog_material_background;
  
  public static final int abc_edit_text_material;
  
  public static final int abc_ic_ab_back_material = 2131165224;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165225;
  
  public static final int abc_ic_clear_material = 2131165226;
  
  /**
   * Assigned 2131165227 in the static block, between abc_ic_clear_material (2131165226) and
   * abc_ic_go_search_api_material (2131165228).
   */
  public static final int abc_ic_commit_search_api_mtrl_alpha;
  
  public static final int abc_ic_go_search_api_material = 2131165228;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha;
  
  public static final int abc_ic_menu_cut_mtrl_alpha;
  
  public static final int abc_ic_menu_overflow_material = 2131165231;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha;
  
  public static final int abc_ic_menu_share_mtrl_alpha;
  
  public static final int abc_ic_search_api_material = 2131165235;
  
  public static final int abc_ic_star_black_16dp = 2131165236;
  
  public static final int abc_ic_star_black_36dp = 2131165237;
  
  public static final int abc_ic_star_black_48dp = 2131165238;
  
  public static final int abc_ic_star_half_black_16dp = 2131165239;
  
  public static final int abc_ic_star_half_black_36dp = 2131165240;
  
  public static final int abc_ic_star_half_black_48dp = 2131165241;
  
  public static final int abc_ic_voice_search_api_material = 2131165242;
  
  public static final int abc_item_background_holo_dark = 2131165243;
  
  public static final int abc_item_background_holo_light = 2131165244;
  
  public static final int abc_list_divider_material = 2131165245;
  
  /**
   * Takes 2131165246 in the static block, filling the slot between abc_list_divider_material
   * (2131165245) and abc_list_focused_holo (2131165247).
   */
  public static final int abc_list_divider_mtrl_alpha;
  
  public static final int abc_list_focused_holo = 2131165247;
  
  public static final int abc_list_longpressed_holo = 2131165248;
  
  public static final int abc_list_pressed_holo_dark = 2131165249;
  
  public static final int abc_list_pressed_holo_light = 2131165250;
  
  public static final int abc_list_selector_background_transition_holo_dark = 2131165251;
  
  public static final int abc_list_selector_background_transition_holo_light = 2131165252;
  
  public static final int abc_list_selector_disabled_holo_dark = 2131165253;
  
  public static final int abc_list_selector_disabled_holo_light = 2131165254;
  
  public static final int abc_list_selector_holo_dark = 2131165255;
  
  public static final int abc_list_selector_holo_light = 2131165256;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult;
  
  public static final int abc_popup_background_mtrl_mult;
  
  public static final int abc_ratingbar_indicator_material;
  
  public static final int abc_ratingbar_material;
  
  public static final int abc_ratingbar_small_material;
  
  /**
   * This field starts a run of five inline constants, 2131165262 through 2131165266. The blank
   * finals then continue at 2131165267 with abc_seekbar_thumb_material.
   */
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165262;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165263;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165264;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 2131165265;
  
  public static final int abc_scrubber_track_mtrl_alpha = 2131165266;
  
  public static final int abc_seekbar_thumb_material;
  
  public static final int abc_seekbar_tick_mark_material;
  
  public static final int abc_seekbar_track_material;
  
  public static final int abc_spinner_mtrl_am_alpha;
  
  public static final int abc_spinner_textfield_background_material;
  
  public static final int abc_switch_thumb_material;
  
  public static final int abc_switch_track_mtrl_alpha;
  
  public static final int abc_tab_indicator_material;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131165275;
  
  public static final int abc_text_cursor_material;
  
  public static final int abc_text_select_handle_left_mtrl_dark;
  
  public static final int abc_text_select_handle_left_mtrl_light;
  
  public static final int abc_text_select_handle_middle_mtrl_dark;
  
  public static final int abc_text_select_handle_middle_mtrl_light;
  
  public static final int abc_text_select_handle_right_mtrl_dark;
  
  public static final int abc_text_select_handle_right_mtrl_light;
  
  public static final int abc_textfield_activated_mtrl_alpha;
  
  public static final int abc_textfield_default_mtrl_alpha;
  
  public static final int abc_textfield_search_activated_mtrl_alpha;
  
  public static final int abc_textfield_search_default_mtrl_alpha;
  
  public static final int abc_textfield_search_material;
  
  /**
   * Ends the first contiguous run at 2131165288. The next value, on btn_checkbox_checked_mtrl, is
   * 2131165311, so no field in this class uses 2131165289 through 2131165310.
   */
  public static final int abc_vector_test = 2131165288;
  
  /**
   * This field opens the run 2131165311 to 2131165318, which spans the eight btn_ fields. Each of
   * them is an inline constant.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165311;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165312;
  
  public static final int btn_checkbox_unchecked_mtrl = 2131165313;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165314;
  
  public static final int btn_radio_off_mtrl = 2131165315;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 2131165316;
  
  public static final int btn_radio_on_mtrl = 2131165317;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 2131165318;
  
  /**
   * The notification fields use the run 2131165459 to 2131165470 without gaps, after a skip from
   * 2131165318.
   */
  public static final int notification_action_background = 2131165459;
  
  public static final int notification_bg = 2131165460;
  
  public static final int notification_bg_low = 2131165461;
  
  public static final int notification_bg_low_normal = 2131165462;
  
  public static final int notification_bg_low_pressed = 2131165463;
  
  public static final int notification_bg_normal = 2131165464;
  
  public static final int notification_bg_normal_pressed = 2131165465;
  
  public static final int notification_icon_background = 2131165466;
  
  public static final int notification_template_icon_bg = 2131165467;
  
  public static final int notification_template_icon_low_bg = 2131165468;
  
  public static final int notification_tile_bg = 2131165469;
  
  public static final int notify_panel_notification_icon_bg = 2131165470;
  
  /**
   * Value 2131165472 skips 2131165471, which no field here uses. tooltip_frame_light follows at
   * 2131165473, the largest value in the class.
   */
  public static final int tooltip_frame_dark = 2131165472;
  
  public static final int tooltip_frame_light = 2131165473;
  
  static {
    // Each assignment runs once, when the class is initialized. The compiler rejects the class if
    // any blank final above is left unassigned here or is assigned twice. No assignment reads
    // another field, so the order of these lines does not affect any value.
    abc_ab_share_pack_mtrl_alpha = 2131165203;
    abc_btn_borderless_material = 2131165205;
    abc_btn_check_material = 2131165206;
    abc_btn_check_material_anim = 2131165207;
    abc_btn_colored_material = 2131165210;
    abc_btn_default_mtrl_shape = 2131165211;
    abc_btn_radio_material = 2131165212;
    abc_btn_radio_material_anim = 2131165213;
    abc_cab_background_internal_bg = 2131165218;
    abc_cab_background_top_material = 2131165219;
    abc_cab_background_top_mtrl_alpha = 2131165220;
    abc_dialog_material_background = 2131165222;
    abc_edit_text_material = 2131165223;
    abc_ic_commit_search_api_mtrl_alpha = 2131165227;
    abc_ic_menu_copy_mtrl_am_alpha = 2131165229;
    abc_ic_menu_cut_mtrl_alpha = 2131165230;
    abc_ic_menu_paste_mtrl_am_alpha = 2131165232;
    abc_ic_menu_selectall_mtrl_alpha = 2131165233;
    abc_ic_menu_share_mtrl_alpha = 2131165234;
    abc_list_divider_mtrl_alpha = 2131165246;
    abc_menu_hardkey_panel_mtrl_mult = 2131165257;
    abc_popup_background_mtrl_mult = 2131165258;
    abc_ratingbar_indicator_material = 2131165259;
    abc_ratingbar_material = 2131165260;
    abc_ratingbar_small_material = 2131165261;
    abc_seekbar_thumb_material = 2131165267;
    abc_seekbar_tick_mark_material = 2131165268;
    abc_seekbar_track_material = 2131165269;
    abc_spinner_mtrl_am_alpha = 2131165270;
    abc_spinner_textfield_background_material = 2131165271;
    abc_switch_thumb_material = 2131165272;
    abc_switch_track_mtrl_alpha = 2131165273;
    abc_tab_indicator_material = 2131165274;
    abc_text_cursor_material = 2131165276;
    abc_text_select_handle_left_mtrl_dark = 2131165277;
    abc_text_select_handle_left_mtrl_light = 2131165278;
    abc_text_select_handle_middle_mtrl_dark = 2131165279;
    abc_text_select_handle_middle_mtrl_light = 2131165280;
    abc_text_select_handle_right_mtrl_dark = 2131165281;
    abc_text_select_handle_right_mtrl_light = 2131165282;
    abc_textfield_activated_mtrl_alpha = 2131165283;
    abc_textfield_default_mtrl_alpha = 2131165284;
    abc_textfield_search_activated_mtrl_alpha = 2131165285;
    abc_textfield_search_default_mtrl_alpha = 2131165286;
    // At 2131165287 this is the largest value set here. It sits one below the inline
    // abc_vector_test.
    abc_textfield_search_material = 2131165287;
  }
}
