package com.github.mikephil.charting;

public final class R {
	public static final class drawable {
		public static int ic_launcher = 2130837772;
	}

	public static final class string {
		public static int app_name = 2131296256;
	}

	public static final class style {
		public static int AppBaseTheme = 2131361792;

		public static int AppTheme = 2131361793;
	}

	public static final class dimen {
		public static int activity_horizontal_margin = 2131230720;
		public static int activity_vertical_margin = 2131230721;
	}
	public static final class color {
		public static int colorful_1 = 2131165199;
		public static int colorful_2 = 2131165200;
		public static int colorful_3 = 2131165201;
		public static int colorful_4 = 2131165202;
		public static int colorful_5 = 2131165203;
		public static int fresh_1 = 2131165184;
		public static int fresh_2 = 2131165185;
		public static int fresh_3 = 2131165186;
		public static int fresh_4 = 2131165187;
		public static int fresh_5 = 2131165188;
		public static int greens_1 = 2131165204;
		public static int greens_2 = 2131165205;
		public static int greens_3 = 2131165206;
		public static int greens_4 = 2131165207;
		public static int greens_5 = 2131165208;
		public static int joyful_1 = 2131165209;
		public static int joyful_2 = 2131165210;
		public static int joyful_3 = 2131165211;
		public static int joyful_4 = 2131165212;
		public static int joyful_5 = 2131165213;
		public static int liberty_1 = 2131165194;
		public static int liberty_2 = 2131165195;
		public static int liberty_3 = 2131165196;
		public static int liberty_4 = 2131165197;
		public static int liberty_5 = 2131165198;
		public static int mono_1 = 2131165189;
		public static int mono_2 = 2131165190;
		public static int mono_3 = 2131165191;
		public static int mono_4 = 2131165192;
		public static int mono_5 = 2131165193;
		public static int pastel_1 = 2131165214;
		public static int pastel_2 = 2131165215;
		public static int pastel_3 = 2131165216;
		public static int pastel_4 = 2131165217;
		public static int pastel_5 = 2131165218;
		public static int vordiplom_1 = 2131165219;
		public static int vordiplom_2 = 2131165220;
		public static int vordiplom_3 = 2131165221;
		public static int vordiplom_4 = 2131165222;
		public static int vordiplom_5 = 2131165223;
	}
}
