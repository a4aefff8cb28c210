package com.avos.avoscloud.avoscloud_mihw;

public final class R {
	
	public static final class id {
		public static int push_big_pic_default_Content = 2130968576;
		public static int push_big_defaultView = 2130968577;
		public static int push_big_notification_icon = 2130968578;
		public static int push_big_notification_icon2 = 2130968579;

		public static int push_big_notification = 2130968580;
		public static int push_big_notification_date = 2130968581;
		public static int push_big_notification_title = 2130968582;
		public static int push_big_notification_content = 2130968583;
		public static int push_big_text_notification_area = 2130968584;
		public static int push_big_bigtext_defaultView = 2130968585;
		public static int push_big_bigview_defaultView = 2130968586;
		public static int push_pure_bigview_expanded = 2130968587;
		public static int push_pure_bigview_banner = 2130968588;
	}

	
	public static final class layout {
		public static int push_pure_pic_notification = 2130837506;
		public static int push_expandable_big_image_notification = 2130837504;
		public static int push_expandable_big_text_notification = 2130837505;
	}
	public static final class attr {
	}
	public static final class raw {
		public static int avoscloud_us_ssl = 2130903040;
	}
}
