package app.config3;

public final class R {
    private R() {
    }

    public static final class Drawable2 {
        public static int iconId = 2131230919;

        private Drawable2() {
        }
    }
}
