package com.dalnotix.android.axis.learning.ui

/**
 * Toolbar controls for team management. Each show method takes the wanted visibility rather than
 * toggling it.
 */
interface ToolbarManageTeamHelper {

    /**
     * Sets visibility of the save button. enableSaveButton() controls whether it responds.
     */
    fun showSaveButton(visible: Boolean)

    /**
     * setting visibility of update button in toolbar
     * @param visible true/false
     * @return void
     */
    fun showUpdateButton(visible: Boolean)

    /**
     * setting visibility of apply button in toolbar
     * @param visible true/false
     * @return void
     */

    fun showApplyButton( visible: Boolean)
    /**
     * set value for title in toolbar
     * @param title Title to save team course selection
     * @return void
     */

    fun setupTitle(title: String)

    /**
     * setting enable value to both of the button (apply and save) in toolbar
     * @param enable true/false
     * @return void
     */

    fun enableSaveButton( enable: Boolean)
}
