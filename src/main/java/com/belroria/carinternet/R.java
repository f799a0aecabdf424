package com.belroria.carinternet;

public final class R {

    public static final class style {
        public static final int ActionButton = 0x7f0a0008;
        public static final int ActionSheetDialogAnimation = 0x7f0a000b;
        public static final int ActionSheetDialogStyle = 0x7f0a000a;
        public static final int ActionSheetStyleIOS6 = 0x7f0a0002;
        public static final int ActionSheetStyleIOS7 = 0x7f0a0003;
        public static final int AlertDialogStyle = 0x7f0a0009;
        public static final int AnimationPreview = 0x7f0a0037;
        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int AppTheme = 0x7f0a0001;
        public static final int ButtonBar = 0x7f0a003a;
        public static final int ButtonBarButton = 0x7f0a003b;
        public static final int CustomDialog = 0x7f0a0004;
        public static final int CustomProgressDialog = 0x7f0a0005;
        public static final int DialogTransparent = 0x7f0a0045;
        public static final int FullHeightDialog = 0x7f0a003c;
        public static final int MediaController_ProgressBar_Down = 0x7f0a002b;
        public static final int MediaController_SeekBar = 0x7f0a0028;
        public static final int MediaController_SeekBar_Share = 0x7f0a0029;
        public static final int MediaController_Text = 0x7f0a0027;
        public static final int NPWidget = 0x7f0a0048;
        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0a004b;
        public static final int NPWidget_Holo_NumberPicker = 0x7f0a004a;
        public static final int NPWidget_NumberPicker = 0x7f0a0049;
        public static final int Numberpick_Light = 0x7f0a0006;
        public static final int RadioButton = 0x7f0a0007;
        public static final int SampleTheme = 0x7f0a004c;
        public static final int SampleTheme_Light = 0x7f0a004d;
        public static final int ShadowText = 0x7f0a003d;
        public static final int Theme_Fullscreen = 0x7f0a0031;
        public static final int Theme_Translucent = 0x7f0a0030;
        public static final int TransparentTheme = 0x7f0a0033;
        public static final int anim_popup_dir = 0x7f0a0039;
        public static final int anim_window_bottom = 0x7f0a0032;
        public static final int autocompleteTheme = 0x7f0a0043;
        public static final int bf_top_tv = 0x7f0a0034;
        public static final int car_regist_bottom_text_style = 0x7f0a001e;
        public static final int car_regist_edit_layout_style = 0x7f0a001f;
        public static final int car_regist_edit_text_style = 0x7f0a001d;
        public static final int dialog = 0x7f0a0036;
        public static final int edit_layout_style = 0x7f0a0012;
        public static final int edit_style = 0x7f0a0014;
        public static final int edit_text_style = 0x7f0a0013;
        public static final int history_data_bottom_text_style = 0x7f0a0024;
        public static final int history_data_menu_text_style = 0x7f0a0020;
        public static final int history_data_middle_icon_style = 0x7f0a0023;
        public static final int history_data_middle_number_style = 0x7f0a0021;
        public static final int history_data_middle_unit_style = 0x7f0a0022;
        public static final int ll_basestyle_wrap = 0x7f0a002f;
        public static final int main_top_imgnumber_style = 0x7f0a0035;
        public static final int modify_wifi_edit_text_style = 0x7f0a0025;
        public static final int photo_camera_text_style = 0x7f0a002d;
        public static final int progress_hor_bar = 0x7f0a002a;
        public static final int search_list_item_title_style = 0x7f0a0017;
        public static final int search_list_style = 0x7f0a0015;
        public static final int search_list_text_style = 0x7f0a0016;
        public static final int search_side_bar = 0x7f0a0018;
        public static final int search_edit_layout_style = 0x7f0a0019;
        public static final int search_edit_style = 0x7f0a001a;
        public static final int user_regist_edit_text_style = 0x7f0a001b;
        public static final int user_regist_checkbox_style = 0x7f0a001c;
        public static final int top_bar_img_style = 0x7f0a000d;
        public static final int top_bar_item_style = 0x7f0a0026;
        public static final int top_bar_small_txt_style = 0x7f0a0010;
        public static final int top_bar_style = 0x7f0a000c;
        public static final int top_bar_txt_base_style = 0x7f0a000e;
        public static final int top_bar_txt_style = 0x7f0a000f;
        public static final int toggle_button_style = 0x7f0a0011;
        public static final int menuSpannerStyle = 0x7f0a0046;
        public static final int mySpinnerStyle = 0x7f0a0044;
        public static final int radioStyle = 0x7f0a0047;
        public static final int popupAnimation = 0x7f0a0038;
        public static final int nav_rlitem_img_edit = 0x7f0a0041;
        public static final int nav_rlitem_img_icon = 0x7f0a0042;
        public static final int layout_widthmatch_heightwarp = 0x7f0a0040;
        public static final int base_layout_match = 0x7f0a003f;
        public static final int base_layout_warp = 0x7f0a003e;
        public static final int loading_dialog = 0x7f0a002c;
        public static final int textview_basestyle_wrap = 0x7f0a002e;
    }

    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {0x7f01004f, 0x7f010050};

        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;

        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;

        public static final int[] ActionSheets = {0x7f01000e};

        public static final int ActionSheets_actionSheetStyle = 0;

        public static final int[] ActionSheet = {0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
                0x7f010017,
                0x7f010018, 0x7f010019, 0x7f01001a};

        public static final int ActionSheet_actionSheetBackground = 0;

        public static final int ActionSheet_actionSheetPadding = 8;

        public static final int ActionSheet_actionSheetTextSize = 11;

        public static final int ActionSheet_cancelButtonBackground = 1;

        public static final int ActionSheet_cancelButtonMarginTop = 10;

        public static final int ActionSheet_cancelButtonTextColor = 6;

        public static final int ActionSheet_otherButtonBottomBackground = 4;

        public static final int ActionSheet_otherButtonMiddleBackground = 3;

        public static final int ActionSheet_otherButtonSingleBackground = 5;

        public static final int ActionSheet_otherButtonSpacing = 9;

        public static final int ActionSheet_otherButtonTextColor = 7;

        public static final int ActionSheet_otherButtonTopBackground = 2;

        public static final int[] ArcLayout = {0x7f010051, 0x7f010052, 0x7f010053};

        public static final int ArcLayout_childSize = 2;

        public static final int ArcLayout_fromDegrees = 0;

        public static final int ArcLayout_toDegrees = 1;

        public static final int[] ArcMenu = {0x7f010051, 0x7f010052, 0x7f010053};

        public static final int ArcMenu_childSize = 2;

        public static final int ArcMenu_fromDegrees = 0;

        public static final int ArcMenu_toDegrees = 1;

        public static final int[] AbsHListView = {0x010100fb, 0x010100fc, 0x010100fe, 0x01010101, 0x0101012b, 0x01010231, 0x7f01000c, 0x7f01000d};

        public static final int AbsHListView_android_cacheColorHint = 3;

        public static final int AbsHListView_android_choiceMode = 4;

        public static final int AbsHListView_android_drawSelectorOnTop = 1;

        public static final int AbsHListView_android_listSelector = 0;

        public static final int AbsHListView_android_scrollingCache = 2;

        public static final int AbsHListView_android_smoothScrollbar = 5;

        public static final int AbsHListView_stackFromRight = 6;

        public static final int AbsHListView_transcriptMode = 7;

        public static final int[] CircleProgressBar = {0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021};

        public static final int CircleProgressBar_Clear_Color = 5;

        public static final int CircleProgressBar_Clear_Width = 4;

        public static final int CircleProgressBar_Inside_Interval = 6;

        public static final int CircleProgressBar_Paint_Color = 3;

        public static final int CircleProgressBar_Paint_Width = 2;

        public static final int CircleProgressBar_fill = 1;

        public static final int CircleProgressBar_max = 0;

        public static final int[] CityPicker = {0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e};

        public static final int CityPicker_isEnable = 9;

        public static final int CityPicker_itemNumber = 5;

        public static final int CityPicker_lineColor = 6;

        public static final int CityPicker_maskHight = 7;

        public static final int CityPicker_noEmpty = 8;

        public static final int CityPicker_normalTextColor = 0;

        public static final int CityPicker_normalTextSize = 1;

        public static final int CityPicker_selecredTextColor = 2;

        public static final int CityPicker_selecredTextSize = 3;

        public static final int CityPicker_unitHight = 4;

        public static final int[] FancyCoverFlow = {0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a};

        public static final int FancyCoverFlow_actionDistance = 5;

        public static final int FancyCoverFlow_maxRotation = 3;

        public static final int FancyCoverFlow_scaleDownGravity = 4;

        public static final int FancyCoverFlow_unselectedAlpha = 0;

        public static final int FancyCoverFlow_unselectedSaturation = 1;

        public static final int FancyCoverFlow_unselectedScale = 2;

        public static final int[] HListView = {0x010100b2, 0x01010129, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b};

        public static final int HListView_android_divider = 1;

        public static final int HListView_android_entries = 0;

        public static final int HListView_dividerWidth = 2;

        public static final int HListView_footerDividersEnabled = 4;

        public static final int HListView_headerDividersEnabled = 3;

        public static final int HListView_measureWithChild = 7;

        public static final int HListView_overScrollFooter = 6;

        public static final int HListView_overScrollHeader = 5;

        public static final int[] MyCircleProgressBar = {0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026};

        public static final int MyCircleProgressBar_middle_Paint_Color = 2;

        public static final int MyCircleProgressBar_middle_radius = 4;

        public static final int MyCircleProgressBar_radius = 3;

        public static final int MyCircleProgressBar_unused_Paint_Color = 1;

        public static final int MyCircleProgressBar_used_Paint_Color = 0;

        public static final int[] NumberPicker = {0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077};

        public static final int NumberPicker_internalLayout = 8;

        public static final int NumberPicker_internalMaxHeight = 5;

        public static final int NumberPicker_internalMaxWidth = 7;

        public static final int NumberPicker_internalMinHeight = 4;

        public static final int NumberPicker_internalMinWidth = 6;

        public static final int NumberPicker_selectionDivider = 1;

        public static final int NumberPicker_selectionDividerHeight = 2;

        public static final int NumberPicker_selectionDividersDistance = 3;

        public static final int NumberPicker_solidColor = 0;

        public static final int NumberPicker_virtualButtonPressedDrawable = 9;

        public static final int[] ProgressWheel = {0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044};

        public static final int ProgressWheel_barColor = 3;

        public static final int ProgressWheel_barLength = 10;

        public static final int ProgressWheel_barWidth = 9;

        public static final int ProgressWheel_circleColor = 8;

        public static final int ProgressWheel_contourColor = 11;

        public static final int ProgressWheel_contourSize = 12;

        public static final int ProgressWheel_delayMillis = 7;

        public static final int ProgressWheel_rimColor = 4;

        public static final int ProgressWheel_rimWidth = 5;

        public static final int ProgressWheel_spinSpeed = 6;

        public static final int ProgressWheel_text = 0;

        public static final int ProgressWheel_textColor_2 = 1;

        public static final int ProgressWheel_textSize_2 = 2;

        public static final int[] RayLayout = {0x7f010054};

        public static final int RayLayout_leftHolderWidth = 0;

        public static final int[] SideBar = {0x7f010035, 0x7f010036, 0x7f010037};

        public static final int SideBar_textChooseColor = 2;

        public static final int SideBar_textColor = 1;

        public static final int SideBar_textSize = 0;

        public static final int[] SlidingMenu = {0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034};

        public static final int SlidingMenu_behindOffset = 3;

        public static final int SlidingMenu_behindScrollScale = 5;

        public static final int SlidingMenu_behindWidth = 4;

        public static final int SlidingMenu_fadeDegree = 11;

        public static final int SlidingMenu_fadeEnabled = 10;

        public static final int SlidingMenu_mode = 0;

        public static final int SlidingMenu_selectorDrawable = 13;

        public static final int SlidingMenu_selectorEnabled = 12;

        public static final int SlidingMenu_shadowDrawable = 8;

        public static final int SlidingMenu_shadowWidth = 9;

        public static final int SlidingMenu_touchModeAbove = 6;

        public static final int SlidingMenu_touchModeBehind = 7;

        public static final int SlidingMenu_viewAbove = 1;

        public static final int SlidingMenu_viewBehind = 2;

        public static final int[] StickyListHeadersListView = {0x0101007f, 0x010100d5, 0x010100d6, 0x010100d7, 0x010100d8, 0x010100d9, 0x010100de, 0x010100e0, 0x010100eb, 0x010100fb,
                0x010100fc, 0x010100fe, 0x01010100, 0x01010101, 0x01010129, 0x0101012a, 0x0101012b, 0x01010226, 0x010102c1, 0x01010335,
                0x010103a5,
                0x7f010000, 0x7f010001};

        public static final int StickyListHeadersListView_android_cacheColorHint = 13;

        public static final int StickyListHeadersListView_android_choiceMode = 16;

        public static final int StickyListHeadersListView_android_clipToPadding = 8;

        public static final int StickyListHeadersListView_android_divider = 14;

        public static final int StickyListHeadersListView_android_dividerHeight = 15;

        public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;

        public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;

        public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;

        public static final int StickyListHeadersListView_android_fastScrollEnabled = 17;

        public static final int StickyListHeadersListView_android_listSelector = 9;

        public static final int StickyListHeadersListView_android_overScrollMode = 18;

        public static final int StickyListHeadersListView_android_padding = 1;

        public static final int StickyListHeadersListView_android_paddingBottom = 5;

        public static final int StickyListHeadersListView_android_paddingLeft = 2;

        public static final int StickyListHeadersListView_android_paddingRight = 4;

        public static final int StickyListHeadersListView_android_paddingTop = 3;

        public static final int StickyListHeadersListView_android_requiresFadingEdge = 20;

        public static final int StickyListHeadersListView_android_scrollbarStyle = 0;

        public static final int StickyListHeadersListView_android_scrollbars = 6;

        public static final int StickyListHeadersListView_android_scrollingCache = 11;

        public static final int StickyListHeadersListView_android_transcriptMode = 12;

        public static final int StickyListHeadersListView_hasStickyHeaders = 21;

        public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;

        public static final int[] TwoWayAbsListView = {0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065};

        public static final int TwoWayAbsListView_cacheColorHint = 5;

        public static final int TwoWayAbsListView_drawSelectorOnTop = 1;

        public static final int TwoWayAbsListView_listSelector = 0;

        public static final int TwoWayAbsListView_scrollDirectionLandscape = 8;

        public static final int TwoWayAbsListView_scrollDirectionPortrait = 7;

        public static final int TwoWayAbsListView_scrollingCache = 3;

        public static final int TwoWayAbsListView_smoothScrollbar = 6;

        public static final int TwoWayAbsListView_stackFromBottom = 2;

        public static final int TwoWayAbsListView_transcriptModee = 4;

        public static final int[] TwoWayGridView = {0x7f01005b, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c};

        public static final int TwoWayGridView_columnWidth = 4;

        public static final int TwoWayGridView_gravity = 0;

        public static final int TwoWayGridView_horizontalSpacing = 1;

        public static final int TwoWayGridView_numColumns = 6;

        public static final int TwoWayGridView_numRows = 7;

        public static final int TwoWayGridView_rowHeight = 5;

        public static final int TwoWayGridView_stretchMode = 3;

        public static final int TwoWayGridView_verticalSpacing = 2;

        public static final int[] drop_down_list_attr = {};

    }

}
