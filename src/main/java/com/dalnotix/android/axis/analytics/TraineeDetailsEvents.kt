package com.dalnotix.android.axis.analytics

enum class TraineeDetailsEvents(val lookupKey: String) {

	//region screen
	SCREEN_NAME("ScreenName"),
	//endregion

    //region menu of other actions
    SELECT_TRAINEE("SelectTrainee"),
    /**
     * DeleteAssignment has no "Button" suffix, unlike the button keys in other event enums.
     */
    DELETE_ASSIGNMENT("DeleteAssignment")
    //endregion

}
