package dji.common.remotecontroller;

/** Stand-in for the DJI SDK's remote controller HardwareState: its buttons. */
public class HardwareState {
    private final Button goHomeButton;

    /** Made by the stand-in remote controller. */
    public HardwareState(Button goHomeButton) {
        this.goHomeButton = goHomeButton;
    }

    public Button getGoHomeButton() {
        return goHomeButton;
    }

    public static class Button {
        private final boolean clicked;

        /** The SDK's form; whether the button is present is not kept, as nothing reads it. */
        public Button(boolean present, boolean clicked) {
            this.clicked = clicked;
        }

        public boolean isClicked() {
            return clicked;
        }
    }

    public interface HardwareStateCallback {
        void onUpdate(HardwareState state);
    }
}
