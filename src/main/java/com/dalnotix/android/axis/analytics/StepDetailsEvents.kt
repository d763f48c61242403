package com.dalnotix.android.axis.analytics

enum class StepDetailsEvents(val lookupKey: String) {

    //region Screen Name
    SCREEN_NAME("ScreenName"),
    //endregion

    //region Step Title
    STEP_TITLE("StepTitle"),
    //endregion

    //region other actions
    OPEN_BUTTON("OpenButton"),
    MARK_COMPLETE_BUTTON("MarkCompleteButton"),
    /**
     * Same key "SubmitButton" as TrainerSignOffEvents.SUBMIT_BUTTON; only the enum type tells them
     * apart.
     */
    SUBMIT_BUTTON("SubmitButton"),
    EXIT_STEP("ExitStep")
    //endregion
}
