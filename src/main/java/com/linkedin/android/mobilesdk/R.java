package com.linkedin.android.mobilesdk;

public final class R {

    public static final class attr {
        public static final int coordinatorLayoutStyle         = 0x7f03009b;
        public static final int keylines                       = 0x7f03013d;
        public static final int layout_anchor                  = 0x7f030141;
        public static final int layout_anchorGravity           = 0x7f030142;
        public static final int layout_behavior                = 0x7f030143;
        public static final int layout_dodgeInsetEdges         = 0x7f030168;
        public static final int layout_insetEdge               = 0x7f030174;
        public static final int layout_keyline                 = 0x7f030175;
        public static final int statusBarBackground            = 0x7f030206;
        public static final int font                           = 0x7f0300ec;
        public static final int fontProviderAuthority          = 0x7f0300ee;
        public static final int fontProviderCerts              = 0x7f0300ef;
        public static final int fontProviderFetchStrategy      = 0x7f0300f0;
        public static final int fontProviderFetchTimeout       = 0x7f0300f1;
        public static final int fontProviderPackage            = 0x7f0300f2;
        public static final int fontProviderQuery              = 0x7f0300f3;
        public static final int fontStyle                      = 0x7f0300f4;
        public static final int fontWeight                     = 0x7f0300f5;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs      = 0x7f040000;
    }

    public static final class color {
        public static final int notification_action_color_filter                   = 0x7f05007a;
        public static final int notification_icon_bg_color                         = 0x7f05007b;
        public static final int notification_material_background_media_default_color = 0x7f05007c;
        public static final int primary_text_default_material_dark                 = 0x7f050081;
        public static final int ripple_material_light                              = 0x7f050086;
        public static final int secondary_text_default_material_dark               = 0x7f050087;
        public static final int secondary_text_default_material_light              = 0x7f050088;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material            = 0x7f060063;
        public static final int compat_button_inset_vertical_material              = 0x7f060064;
        public static final int compat_button_padding_horizontal_material          = 0x7f060065;
        public static final int compat_button_padding_vertical_material            = 0x7f060066;
        public static final int compat_control_corner_material                     = 0x7f060067;
        public static final int notification_action_icon_size                      = 0x7f0600bc;
        public static final int notification_action_text_size                      = 0x7f0600bd;
        public static final int notification_big_circle_margin                     = 0x7f0600be;
        public static final int notification_content_margin_start                  = 0x7f0600bf;
        public static final int notification_large_icon_height                     = 0x7f0600c0;
        public static final int notification_large_icon_width                      = 0x7f0600c1;
        public static final int notification_main_column_padding_top               = 0x7f0600c2;
        public static final int notification_media_narrow_margin                   = 0x7f0600c3;
        public static final int notification_right_icon_size                       = 0x7f0600c4;
        public static final int notification_right_side_padding_top                = 0x7f0600c5;
        public static final int notification_small_icon_background_padding         = 0x7f0600c6;
        public static final int notification_small_icon_size_as_large              = 0x7f0600c7;
        public static final int notification_subtext_size                          = 0x7f0600c8;
        public static final int notification_top_pad                               = 0x7f0600c9;
        public static final int notification_top_pad_large_text                    = 0x7f0600ca;
    }

    public static final class drawable {
        public static final int ic_launcher                        = 0x7f0700ee;
        public static final int notification_action_background     = 0x7f070125;
        public static final int notification_bg                    = 0x7f070126;
        public static final int notification_bg_low                = 0x7f070127;
        public static final int notification_bg_low_normal         = 0x7f070128;
        public static final int notification_bg_low_pressed        = 0x7f070129;
        public static final int notification_bg_normal             = 0x7f07012a;
        public static final int notification_bg_normal_pressed     = 0x7f07012b;
        public static final int notification_icon_background       = 0x7f07012c;
        public static final int notification_template_icon_bg      = 0x7f07012d;
        public static final int notification_template_icon_low_bg  = 0x7f07012e;
        public static final int notification_tile_bg               = 0x7f07012f;
        public static final int notify_panel_notification_icon_bg  = 0x7f070130;
    }

    public static final class id {
        public static final int action0                            = 0x7f080006;
        public static final int action_container                   = 0x7f08000e;
        public static final int action_divider                     = 0x7f080010;
        public static final int action_image                       = 0x7f080011;
        public static final int action_text                        = 0x7f080017;
        public static final int actions                            = 0x7f080018;
        public static final int async                              = 0x7f080021;
        public static final int blocking                           = 0x7f080034;
        public static final int bottom                             = 0x7f080037;
        public static final int cancel_action                      = 0x7f08004c;
        public static final int chronometer                        = 0x7f080052;
        public static final int end                                = 0x7f08008f;
        public static final int end_padder                         = 0x7f080090;
        public static final int forever                            = 0x7f0800a7;
        public static final int icon                               = 0x7f0800b3;
        public static final int icon_group                         = 0x7f0800b4;
        public static final int info                               = 0x7f0800b9;
        public static final int italic                             = 0x7f0800bc;
        public static final int left                               = 0x7f0800e8;
        public static final int line1                              = 0x7f0800ea;
        public static final int line3                              = 0x7f0800eb;
        public static final int media_actions                      = 0x7f080120;
        public static final int none                               = 0x7f080131;
        public static final int normal                             = 0x7f080132;
        public static final int notification_background            = 0x7f080133;
        public static final int notification_main_column           = 0x7f080134;
        public static final int notification_main_column_container = 0x7f080135;
        public static final int right                              = 0x7f08014c;
        public static final int right_icon                         = 0x7f08014d;
        public static final int right_side                         = 0x7f08014e;
        public static final int start                              = 0x7f08018c;
        public static final int status_bar_latest_event_content    = 0x7f08018d;
        public static final int tag_transition_group               = 0x7f08019d;
        public static final int text                               = 0x7f0801a5;
        public static final int text2                              = 0x7f0801a6;
        public static final int time                               = 0x7f0801ad;
        public static final int title                              = 0x7f0801ae;
        public static final int top                                = 0x7f0801b2;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha          = 0x7f090004;
        public static final int status_bar_notification_info_maxnum = 0x7f09000a;
    }

    public static final class layout {
        public static final int notification_action                         = 0x7f0a0075;
        public static final int notification_action_tombstone               = 0x7f0a0076;
        public static final int notification_media_action                   = 0x7f0a0077;
        public static final int notification_media_cancel_action            = 0x7f0a0078;
        public static final int notification_template_big_media             = 0x7f0a0079;
        public static final int notification_template_big_media_custom      = 0x7f0a007a;
        public static final int notification_template_big_media_narrow      = 0x7f0a007b;
        public static final int notification_template_big_media_narrow_custom = 0x7f0a007c;
        public static final int notification_template_custom_big            = 0x7f0a007d;
        public static final int notification_template_icon_group            = 0x7f0a007e;
        public static final int notification_template_lines_media           = 0x7f0a007f;
        public static final int notification_template_media                 = 0x7f0a0080;
        public static final int notification_template_media_custom          = 0x7f0a0081;
        public static final int notification_template_part_chronometer      = 0x7f0a0082;
        public static final int notification_template_part_time             = 0x7f0a0083;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f0f00f7;
        public static final int update_linkedin_app_cancel;
        public static final int update_linkedin_app_download;
        public static final int update_linkedin_app_message;
        public static final int update_linkedin_app_title;

        static {
            update_linkedin_app_cancel   = 0x7f0f0118;
            update_linkedin_app_download = 0x7f0f0119;
            update_linkedin_app_message  = 0x7f0f011a;
            update_linkedin_app_title    = 0x7f0f011b;
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification       = 0x7f100119;
        public static final int TextAppearance_Compat_Notification_Info  = 0x7f10011a;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f10011b;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f10011c;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f10011d;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f10011e;
        public static final int TextAppearance_Compat_Notification_Time  = 0x7f10011f;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f100120;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f100121;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f100122;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f10019e;
        public static final int Widget_Compat_NotificationActionText     = 0x7f10019f;
        public static final int Widget_Support_CoordinatorLayout         = 0x7f1001ab;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a CoordinatorLayout.
         * <p>Includes the following attributes:</p>
         * {@link #CoordinatorLayout_keylines com.linkedin.android.mobilesdk:keylines}
         * {@link #CoordinatorLayout_statusBarBackground com.linkedin.android.mobilesdk:statusBarBackground}
         * @see #CoordinatorLayout_keylines
         * @see #CoordinatorLayout_statusBarBackground
         */
        public static final int[] CoordinatorLayout = {
                0x7f03013d, 0x7f030206
        };
        /**
         * Attributes that can be used with a CoordinatorLayout_Layout.
         * <p>Includes the following attributes:</p>
         * {@link #CoordinatorLayout_Layout_android_layout_gravity android:layout_gravity}
         * {@link #CoordinatorLayout_Layout_layout_anchor com.linkedin.android.mobilesdk:layout_anchor}
         * {@link #CoordinatorLayout_Layout_layout_anchorGravity com.linkedin.android.mobilesdk:layout_anchorGravity}
         * {@link #CoordinatorLayout_Layout_layout_behavior com.linkedin.android.mobilesdk:layout_behavior}
         * {@link #CoordinatorLayout_Layout_layout_dodgeInsetEdges com.linkedin.android.mobilesdk:layout_dodgeInsetEdges}
         * {@link #CoordinatorLayout_Layout_layout_insetEdge com.linkedin.android.mobilesdk:layout_insetEdge}
         * {@link #CoordinatorLayout_Layout_layout_keyline com.linkedin.android.mobilesdk:layout_keyline}
         * @see #CoordinatorLayout_Layout_android_layout_gravity
         * @see #CoordinatorLayout_Layout_layout_anchor
         * @see #CoordinatorLayout_Layout_layout_anchorGravity
         * @see #CoordinatorLayout_Layout_layout_behavior
         * @see #CoordinatorLayout_Layout_layout_dodgeInsetEdges
         * @see #CoordinatorLayout_Layout_layout_insetEdge
         * @see #CoordinatorLayout_Layout_layout_keyline
         */
        public static final int[] CoordinatorLayout_Layout = {
                0x010100b3, 0x7f030141, 0x7f030142, 0x7f030143, 0x7f030168, 0x7f030174,
                0x7f030175
        };
        /**
         * The starting android_layout_gravity attribute.
         *
         * <p>This symbol is the offset where the {@code android.R.attr.layout_gravity}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.</p>
         * <p>Must be a flag value.</p>
         *
         * <p>This corresponds to the global attribute
         * resource symbol {@code layout_gravity}.</p>
         *
         * @attr ref android.R.attr#layout_gravity
         * @see #CoordinatorLayout_Layout
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        /**
         * <p>Attribute. Description: The view will be anchored above the specified view in the parent CoordinatorLayout.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#layout_anchor}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.</p>
         * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * @attr name com.linkedin.android.mobilesdk:layout_anchor
         * @see #CoordinatorLayout_Layout
         */
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        /**
         * <p>Attribute. Description: Where to position the anchored view relative to the anchor view..</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#layout_anchorGravity}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.</p>
         * <p>Must be a flag value, using the symbols defined in {@link #CoordinatorLayout_Layout_layout_anchorGravity}.</p>
         * <p>Must be one or more (separated by '|') of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><td>0x0</td><td></td></tr>
         * <tr><td><td>0x30</td><td></td></tr>
         * <tr><td><td>0x50</td><td></td></tr>
         * <tr><td><td>0x800003</td><td></td></tr>
         * <tr><td><td>0x800005</td><td></td></tr>
         * <tr><td><td>0x1</td><td></td></tr>
         * <tr><td><td>0x10</td><td></td></tr>
         * <tr><td><td>0x70</td><td></td></tr>
         * <tr><td><td>0x30000</td><td></td></tr>
         * <tr><td><td>0x50000</td><td></td></tr>
         * <tr><td><td>0x7</td><td></td></tr>
         * <tr><td><td>0x70000</td><td></td></tr>
         * </table>
         *
         * @attr name com.linkedin.android.mobilesdk:layout_anchorGravity
         * @see #CoordinatorLayout_Layout
         */
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        /**
         * <p>Attribute. Description: The class name of a Behavior class defining special runtime behavior for this child view.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#layout_behavior}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.</p>
         *
         * @attr name com.linkedin.android.mobilesdk:layout_behavior
         * @see #CoordinatorLayout_Layout
         */
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        /**
         * <p>Attribute. Description: Indicates edges of additional padding inset regions that children of this CoordinatorLayout
         *  should avoid overlapping with their contents. Each child that overlaps with
         *  other child views (sharing the same dodgeInsetEdge value) contending for the same edge will
         *  be inset away from that edge until all overlapping can be prevented. This effectively creates
         *  additional padding for sibling views with the same dodgeInsetEdge value. Any views that have
         *  fitSystemWindows set to true will produce this overlap regardless of the gravity.
         *  
         *  An inset view will be given a negative bottom or right margin if it is anchored to a keyline.
         *  Children are checked in LIFO order for layout.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#layout_dodgeInsetEdges}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.</p>
         * <p>Must be a flag value, using the symbols defined in {@link #CoordinatorLayout_Layout_layout_dodgeInsetEdges}.</p>
         * <p>Must be one or more (separated by '|') of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><td>0x0</td><td></td></tr>
         * <tr><td><td>0x30</td><td></td></tr>
         * <tr><td><td>0x50</td><td></td></tr>
         * <tr><td><td>0x800003</td><td></td></tr>
         * <tr><td><td>0x800005</td><td></td></tr>
         * <tr><td><td>0x1</td><td></td></tr>
         * <tr><td><td>0x10</td><td></td></tr>
         * <tr><td><td>0x70</td><td></td></tr>
         * <tr><td><td>0x30000</td><td></td></tr>
         * <tr><td><td>0x50000</td><td></td></tr>
         * <tr><td><td>0x7</td><td></td></tr>
         * <tr><td><td>0x70000</td><td></td></tr>
         * </table>
         *
         * @attr name com.linkedin.android.mobilesdk:layout_dodgeInsetEdges
         * @see #CoordinatorLayout_Layout
         */
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        /**
         * <p>Attribute. Description: Edge of the child to treat as an inset edge for alignment to an inset dodge region.
         *  To align with the inset region established by a dodgeInsetEdge, align one of the view's
         *  edges with it. Insets will only affect layout if the view has a key line anchor set
         *  and will not modify the padding provided for avoiding an inset.
         *  
         *  If the anchor has an anchorGravity opposite to this edge, dodgeInsertEdges will be
         *  ignored.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#layout_insetEdge}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.</p>
         * <p>Must be a flag value, using the symbols defined in {@link #CoordinatorLayout_Layout_layout_insetEdge}.</p>
         * <p>Must be one or more (separated by '|') of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><td>0x0</td><td></td></tr>
         * <tr><td><td>0x30</td><td></td></tr>
         * <tr><td><td>0x50</td><td></td></tr>
         * <tr><td><td>0x800003</td><td></td></tr>
         * <tr><td><td>0x800005</td><td></td></tr>
         * <tr><td><td>0x1</td><td></td></tr>
         * <tr><td><td>0x10</td><td></td></tr>
         * <tr><td><td>0x70</td><td></td></tr>
         * <tr><td><td>0x30000</td><td></td></tr>
         * <tr><td><td>0x50000</td><td></td></tr>
         * <tr><td><td>0x7</td><td></td></tr>
         * <tr><td><td>0x70000</td><td></td></tr>
         * </table>
         *
         * @attr name com.linkedin.android.mobilesdk:layout_insetEdge
         * @see #CoordinatorLayout_Layout
         */
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        /**
         * <p>Attribute. Description: A keyline identifier to position this view against.
         *  When a view has a keyline and an anchor, it will position itself according to the anchorGravity
         *  attribute. When there is no anchor view the view will position itself according to the
         *  keyline and gravity attributes.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#layout_keyline}
         * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.</p>
         * <p>Must be an integer value, such as "<code>100</code>".</p>
         *
         * @attr name com.linkedin.android.mobilesdk:layout_keyline
         * @see #CoordinatorLayout_Layout
         */
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
         * <p>Attribute. Description: A reference to a Drawable that should be drawn behind the
         * system status bar.
         * The CoordinatorLayout's own background will also render beneath the status bar,
         * but this drawable will supersede it and ignore the CoordinatorLayout's
         * own background fill.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#statusBarBackground}
         * attribute's value can be found in the {@link #CoordinatorLayout} array.</p>
         * <p>May be a color value, in the form of
         * "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".</p>
         *
         * @attr name com.linkedin.android.mobilesdk:statusBarBackground
         * @see #CoordinatorLayout
         */
        public static final int CoordinatorLayout_statusBarBackground = 1;
        /**
         * <p>Attribute. Description: A reference to an array of key line offsets.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#keylines}
         * attribute's value can be found in the {@link #CoordinatorLayout} array.</p>
         * @attr name com.linkedin.android.mobilesdk:keylines
         * @see #CoordinatorLayout
         */
        public static final int CoordinatorLayout_keylines = 0;
        public static final int[] FontFamily = {
                0x7f0300ee, 0x7f0300ef, 0x7f0300f0, 0x7f0300f1,
                0x7f0300f2, 0x7f0300f3
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f0300ec,
                0x7f0300f4, 0x7f0300f5
        };
        /**
         * The starting android_font attribute.
         *
         * <p>This symbol is the offset where the {@code android.R.attr.font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.</p>
         *
         * <p>This corresponds to the global attribute
         * resource symbol {@code font}.</p>
         *
         * @attr ref android.R.attr#font
         * @see #FontFamilyFont
         */
        public static final int FontFamilyFont_android_font = 0;
        /**
         * <p>This symbol is the offset where the {@code android.R.attr.fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.</p>
         *
         * <p>This corresponds to the global attribute
         * resource symbol {@code fontStyle}.</p>
         *
         * @attr ref android.R.attr#fontStyle
         * @see #FontFamilyFont
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * <p>This symbol is the offset where the {@code android.R.attr.fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.</p>
         *
         * <p>This corresponds to the global attribute
         * resource symbol {@code fontWeight}.</p>
         *
         * @attr ref android.R.attr#fontWeight
         * @see #FontFamilyFont
         */
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**
         * <p>Attribute. Description: The reference to the font file to be used. This should be a file in the res/font folder
         *  and should therefore have an R reference value, e.g. &#64;font/myfont.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.</p>
         * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * @attr name com.linkedin.android.mobilesdk:font
         * @see #FontFamilyFont
         */
        public static final int FontFamilyFont_font = 3;
        /**
         * <p>Attribute. Description: The style of the font file to be used. Either "normal" or "italic".</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.</p>
         *
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td>normal</td><td>0</td><td></td></tr>
         * <tr><td>italic</td><td>1</td><td></td></tr>
         * </table>
         *
         * @attr name com.linkedin.android.mobilesdk:fontStyle
         * @see #FontFamilyFont
         */
        public static final int FontFamilyFont_fontStyle = 4;
        /**
         * <p>Attribute. Description: The weight of the font to be used. Must be an integer between 1 and 1000. 400 is normal, 700 is bold</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.</p>
         *
         * <p>Must be an integer value, such as "<code>100</code>".</p>
         *
         * @attr name com.linkedin.android.mobilesdk:fontWeight
         * @see #FontFamilyFont
         */
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * <p>Attribute. Description: The authority of the Font Provider to be used for the request.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#fontProviderAuthority}
         * attribute's value can be found in the {@link #FontFamily} array.</p>
         * <p>Must be a string value.</p>
         *
         * @attr name com.linkedin.android.mobilesdk:fontProviderAuthority
         * @see #FontFamily
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
         * <p>Attribute. Description: The sets of hashes for the certificates to take into account when checking the Font Provider's identity.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#fontProviderCerts}
         * attribute's value can be found in the {@link #FontFamily} array.</p>
         * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * @attr name com.linkedin.android.mobilesdk:fontProviderCerts
         * @see #FontFamily
         */
        public static final int FontFamily_fontProviderCerts = 1;
        /**
         * <p>Attribute. Description: The strategy to be used to fetch data from the provider.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#fontProviderFetchStrategy}
         * attribute's value can be found in the {@link #FontFamily} array.</p>
         *
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td>blocking</td><td>0</td><td></td></tr>
         * <tr><td>async</td><td>1</td><td></td></tr>
         * </table>
         *
         * @attr name com.linkedin.android.mobilesdk:fontProviderFetchStrategy
         * @see #FontFamily
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /**
         * <p>Attribute. Description: The maximum time (in ms) allocated for completion of provider calls by the strategy.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#fontProviderFetchTimeout}
         * attribute's value can be found in the {@link #FontFamily} array.</p>
         *
         * <p>Must be an integer value, such as "<code>100</code>".</p>
         *
         * @attr name com.linkedin.android.mobilesdk:fontProviderFetchTimeout
         * @see #FontFamily
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /**
         * <p>Attribute. Description: The package of the Font Provider to be used for the request.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#fontProviderPackage}
         * attribute's value can be found in the {@link #FontFamily} array.</p>
         * <p>Must be a string value.</p>
         *
         * @attr name com.linkedin.android.mobilesdk:fontProviderPackage
         * @see #FontFamily
         */
        public static final int FontFamily_fontProviderPackage = 4;
        /**
         * <p>Attribute. Description: The query to be sent over to the provider.</p>
         *
         * <p>This symbol is the offset where the {@link com.linkedin.android.mobilesdk.R.attr#fontProviderQuery}
         * attribute's value can be found in the {@link #FontFamily} array.</p>
         * <p>Must be a string value.</p>
         *
         * @attr name com.linkedin.android.mobilesdk:fontProviderQuery
         * @see #FontFamily
         */
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
