package com.obnerio;

public final class R {
	private R() {}
	
	public static final class color {
		private color() {}
		
		public static int ic_launcher_background;
		
		static {
			ic_launcher_background = 2131099753;
		}
	}
	
	public static final class drawable {
		private drawable() {}
		
		public static int assets_app_icon;
		public static int ic_launcher_foreground;
		public static int node_modules_reactnavigation_elements_src_assets_backicon;
		public static int node_modules_reactnavigation_elements_src_assets_backiconmask;
		public static int waveform_pink;
		
		static {
			
			assets_app_icon = 2131230805;
			ic_launcher_foreground = 2131230908;
			node_modules_reactnavigation_elements_src_assets_backicon = 2131230945;
			node_modules_reactnavigation_elements_src_assets_backiconmask = 2131230946;
			waveform_pink = 2131230965;
			
		}
	}
	
	public static final class integer {
		private integer() {}
		
		public static int react_native_dev_server_port;
		
		static {
			react_native_dev_server_port = 2131427381;
		}
	}
	
	public static final class mipmap {
		private mipmap() {}
		
		public static int ic_launcher;
		public static int ic_launcher_round;
		
		static {
			
			ic_launcher = 2131623936;
			ic_launcher_round = 2131623937;
			
		}
	}
	
	public static final class string {
		private string() {}
		
		public static int app_display_name;
		public static int app_name;
		
		static {
			
			app_display_name = 2131755037;
			app_name = 2131755038;
			
		}
	}
	
	public static final class style {
		private style() {}
		
		public static int AppTheme;
		
		static {
			AppTheme = 2131820554;
		}
	}
	
	public static final class xml {
		private xml() {}
		
		public static int file_paths;
		public static int network_security_config;
		
		static {
			
			file_paths = 2131951616;
			network_security_config = 2131951617;
			
		}
	}
}
