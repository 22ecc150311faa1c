package com.brarevio;

public final class R {
    private R() {}

    public static final class id {
        private id() {
        }

        public static final int webview = 2131296513;
        public static final int resizableAdContainer = 2131296415;
        public static final int progressBar = 2131296408;
        public static final int layout = 2131296373;
        public static final int resizableAdMiddle = 2131296417;
        public static final int resizableAdRight = 2131296418;
        public static final int resizableAdTop = 2131296419;
        public static final int resizableAdLeft = 2131296416;
        public static final int resizableAdBottom = 2131296414;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_inappbrowser = 2131427356;
        public static final int adplayer_resizable = 2131427361;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int spotxwebviewprogress = 2131230871;
    }
}
