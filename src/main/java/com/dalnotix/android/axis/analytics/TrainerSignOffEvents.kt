/*
 * Lists the analytics events for the trainer sign-off flow, and each constant carries its string
 * lookupKey.
 */
package com.dalnotix.android.axis.analytics

enum class TrainerSignOffEvents(val lookupKey: String) {

    //region screen
    SCREEN_NAME("ScreenName"),
    //endregion

    //region sign off
    START_TRAINER_SIGN_OFF("StartTrainerSignoff"),
    ACKNOWLEDGE_BUTTON("AcknowledgeButton"),
    INPUT_TRAINER_NAME("InputTrainerName"),
    INPUT_TRAINER_USERNAME("InputTrainerUserName"),
    /**
     * Shares the "SubmitButton" key with StepDetailsEvents.SUBMIT_BUTTON.
     */
    SUBMIT_BUTTON("SubmitButton"),
    EXIT_TRAINER_SIGN_OFF("ExitTrainerSignoff")
    //endregion

}
