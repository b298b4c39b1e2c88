package androidx.recyclerview;

public final class R {
	private R() {}
	
	public static final class attr {
		private attr() {}
		
		public static int fastScrollEnabled;
		public static int fastScrollHorizontalThumbDrawable;
		public static int fastScrollHorizontalTrackDrawable;
		public static int fastScrollVerticalThumbDrawable;
		public static int fastScrollVerticalTrackDrawable;
		public static int layoutManager;
		public static int recyclerViewStyle;
		public static int reverseLayout;
		public static int spanCount;
		public static int stackFromEnd;
		
		static {
			
			fastScrollEnabled = 2130968978;
			fastScrollHorizontalThumbDrawable = 2130968979;
			fastScrollHorizontalTrackDrawable = 2130968980;
			fastScrollVerticalThumbDrawable = 2130968981;
			fastScrollVerticalTrackDrawable = 2130968982;
			layoutManager = 2130969119;
			recyclerViewStyle = 2130969369;
			reverseLayout = 2130969378;
			spanCount = 2130969449;
			stackFromEnd = 2130969455;
			
		}
	}
	
	public static final class dimen {
		private dimen() {}
		
		public static int fastscroll_default_thickness;
		public static int fastscroll_margin;
		public static int fastscroll_minimum_range;
		public static int item_touch_helper_max_drag_scroll_per_frame;
		public static int item_touch_helper_swipe_escape_max_velocity;
		public static int item_touch_helper_swipe_escape_velocity;
		
		static {
			
			fastscroll_default_thickness = 2131165366;
			fastscroll_margin = 2131165367;
			fastscroll_minimum_range = 2131165368;
			item_touch_helper_max_drag_scroll_per_frame = 2131165376;
			item_touch_helper_swipe_escape_max_velocity = 2131165377;
			item_touch_helper_swipe_escape_velocity = 2131165378;
			
		}
	}
	
	public static final class id {
		private id() {}
		
		public static int item_touch_helper_previous_elevation;
		
		static {
			item_touch_helper_previous_elevation = 2131362076;
		}
	}
	
	public static final class styleable {
		public static int[] RecyclerView = new int[12];
		
		static {
			
			RecyclerView[0] = 16842948;
			RecyclerView[1] = 16842987;
			RecyclerView[2] = 16842993;
			RecyclerView[3] = 2130968978;
			RecyclerView[4] = 2130968979;
			RecyclerView[5] = 2130968980;
			RecyclerView[6] = 2130968981;
			RecyclerView[7] = 2130968982;
			RecyclerView[8] = 2130969119;
			RecyclerView[9] = 2130969378;
			RecyclerView[10] = 2130969449;
			RecyclerView[11] = 2130969455;
			
		}
		
		public static int RecyclerView_android_clipToPadding;
		public static int RecyclerView_android_descendantFocusability;
		public static int RecyclerView_android_orientation;
		public static int RecyclerView_fastScrollEnabled;
		public static int RecyclerView_fastScrollHorizontalThumbDrawable;
		public static int RecyclerView_fastScrollHorizontalTrackDrawable;
		public static int RecyclerView_fastScrollVerticalThumbDrawable;
		public static int RecyclerView_fastScrollVerticalTrackDrawable;
		public static int RecyclerView_layoutManager;
		public static int RecyclerView_reverseLayout;
		public static int RecyclerView_spanCount;
		public static int RecyclerView_stackFromEnd;
		
		static {
			
			RecyclerView_android_orientation = 0;
			RecyclerView_android_clipToPadding = 1;
			RecyclerView_android_descendantFocusability = 2;
			RecyclerView_fastScrollEnabled = 3;
			RecyclerView_fastScrollHorizontalThumbDrawable = 4;
			RecyclerView_fastScrollHorizontalTrackDrawable = 5;
			RecyclerView_fastScrollVerticalThumbDrawable = 6;
			RecyclerView_fastScrollVerticalTrackDrawable = 7;
			RecyclerView_layoutManager = 8;
			RecyclerView_reverseLayout = 9;
			RecyclerView_spanCount = 10;
			RecyclerView_stackFromEnd = 11;
		}
	}
}
