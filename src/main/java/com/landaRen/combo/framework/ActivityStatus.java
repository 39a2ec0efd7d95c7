package com.landaren.combo.framework;

import android.content.Intent;

/**
 * A lifecycle step of the game activity; the steps that carry data hold the latest one.
 */
public enum ActivityStatus {
    ON_CREATE, ON_START, ON_RESTART, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_NEW_INTENT,
    ON_ACTIVITY_RESULT, ON_REQUEST_PERMISSIONS_RESULT, ON_SAVE_INSTANCE_STATE, ON_CONFIGURATION_CHANGED,
    ON_ATTACHED_TO_WINDOW, ON_DETACHED_FROM_WINDOW, ON_BACK_PRESSED;

    public ActivityResultData activityResultData;
    private IntentData intentData;

    public IntentData getIntentData() {
        return intentData;
    }

    public ActivityStatus withIntent(Intent intent) {
        intentData = new IntentData(intent);
        return this;
    }

    public ActivityStatus withActivityResult(int requestCode, int resultCode, Intent data) {
        activityResultData = new ActivityResultData(requestCode, resultCode, data);
        return this;
    }

    public static class IntentData {
        private final Intent intent;

        public IntentData(Intent intent) {
            this.intent = intent;
        }

        public Intent getIntent() {
            return intent;
        }
    }

    public static class ActivityResultData {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public ActivityResultData(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
