package com.valdetra.hmi;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static int file_path = 2130772368;
	}

	public static final class id {
		private id() {
		}

		public static int bridge_node = 2131361920;
	}

	public static final class layout {
		private layout() {
		}

		public static int hmi_3d_layout = 2131558494;
	}

	public static final class styleable {
		private styleable() {
		}

		public static int[] BridgeWebView = { 2130772368 };
		public static int BridgeWebView_file_path = 0;
	}

}
