/*
 * Shows a team's name field and member list so the user can create a new team or edit an existing
 * one, and keeps the save and add-member controls in step with a shared view model. The team from
 * the navigation arguments is handed to the activity-scoped view model, and the fragment then
 * observes that model's LiveData. Member maps are filtered, sorted and grouped by role, then
 * pushed into the controller that drives the RecyclerView. Name edits, network results,
 * connectivity and the create or manage status each toggle the save and add-member controls. On
 * tablets in manage mode, the save control is the host activity's toolbar instead of the
 * fragment's button. The binding exists from onCreateView to onDestroyView, and on tablets the app
 * bar offset listener is attached only between onResume and onPause.
 */
package com.dalnotix.android.axis.learning.ui

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TeamCoursesEvents
import com.dalnotix.android.axis.learning.ManageTeamController
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel
import app.ui.binding.FragmentManageTeamBinding
import app.library.util.ScreenUtils
import kotlin.math.abs

class ManageTeamFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Built in onCreateView with the host activity as its selection listener; it receives every
     * role-grouped member map this fragment renders.
     */
    @ExperimentalStdlibApi
    private lateinit var controller: ManageTeamController
    /**
     * Scoped to the host activity, so its state outlives this fragment's view and is shared with
     * anything else using the same activity.
     */
    private val manageTeamViewModel: ManageTeamViewModel by activityViewModels()
    private val args: ManageTeamFragmentArgs by navArgs()
    private var _binding: FragmentManageTeamBinding? = null
    /**
     * Throws if read while _binding is null, that is before onCreateView or after onDestroyView,
     * for example from a late callback.
     */
    private val binding get() = _binding!!
    /**
     * Set once in onCreateView; it chooses between the tablet controls (addNewMember, activity
     * toolbar) and the phone controls (plusIcon, own save button).
     */
    private var isTablet: Boolean = false
    private var currentTeam: DraftTeam? = null

    @ExperimentalStdlibApi
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManageTeamBinding.inflate(inflater, container, false)

        currentTeam = args.currentTeam

        // The name is filled in before the TextWatcher below is attached, so this prefill does not
        // call updateTeamName or change the save state.
        binding.teamNameTitle.setText(manageTeamViewModel.draftTeam.value?.name)
        // The cast requires the host activity to implement OnTeamMemberSelectedListener; any other
        // host throws ClassCastException here.
        controller =
            ManageTeamController(requireActivity() as ManageTeamController.OnTeamMemberSelectedListener)
        binding.recyclerViewMembers.setController(controller)
        manageTeamViewModel.setCurrentTeam(args.currentTeam)
        // This is an object expression rather than a lambda so that onChanged can pass itself to
        // removeObserver.
        manageTeamViewModel.currentMemberMap.observe(
            viewLifecycleOwner,
          object :
                    Observer<Map<String, DraftTeamMember>> {
                @ExperimentalStdlibApi
                override fun onChanged(
                    value: Map<String, DraftTeamMember>
                ) {
                    // Detaching on the first emission makes this a one-shot load; later changes to
                    // currentMemberMap are not rendered here, and the draftTeamMemberMap observer
                    // handles ongoing edits.
                    manageTeamViewModel.currentMemberMap.removeObserver(this)
                    showTeam()
                    val storeDraftMembers = manageTeamViewModel.maybeStoreMembers(value)
                    if (storeDraftMembers) {
                        val userId: String? = manageTeamViewModel.userId()
                        val memberListMap =
                            value.values.groupBy { roleEnum(it) }
                        controller.setData(userId, memberListMap)
                    }
                }
            })

        isTablet = ScreenUtils.isLargeScreen(requireContext())

        manageTeamViewModel.draftTeamMemberMap.observe(
            viewLifecycleOwner,
            Observer { value ->
                showTeam()
                manageTeamViewModel.maybeStoreDraftMembers(value)
                val userId: String? = manageTeamViewModel.userId()
                // sortedBy on the Role enum orders by declaration order, and groupBy keeps the
                // order in which keys first appear, so the map's groups follow the enum order. For
                // example, if the members are a manager and a member, the groups come out in the
                // order of MEMBER and MANAGER in Role, not in map order.
                val memberMap = value.values.filter {
                    it.active
                }.sortedBy {
                    roleEnum(
                        it
                    )
                }.groupBy { roleEnum(it) }
                controller.setData(userId, memberMap)
                // The !! throws if activityStatus has no value yet; on tablets in manage mode the
                // activity's control is shown or hidden, otherwise the fragment's own button is.
                if (isTablet && manageTeamViewModel.activityStatus.value!! != ManageTeamStatus.CREATE) {
                    (activity as ManageTeamActivity)
                        .showSaveButton(manageTeamViewModel.isTeamEditedWithValidName())
                } else {
                    binding.saveButton.isVisible =
                        manageTeamViewModel.isTeamEditedWithValidName()
                }
            })

        // In create mode the button stays visible and is enabled or disabled instead of being
        // hidden.
        manageTeamViewModel.activityStatus.observe(viewLifecycleOwner) { manageTeamStatus ->
            if (manageTeamStatus == ManageTeamStatus.CREATE) {
                if (manageTeamViewModel.isTeamEditedWithValidName()) {
                    enableSaveButton()
                } else {
                    disableSaveButton()
                }
            }
        }

        manageTeamViewModel.memberHighlight.observe(viewLifecycleOwner) { memberHighlight ->
            if (memberHighlight == null && manageTeamViewModel.draftTeamMemberMap.value!!.isNotEmpty()) {
                val userId: String? = manageTeamViewModel.userId()

                // Active members are sorted by role before being grouped
                val memberMap = manageTeamViewModel.draftTeamMemberMap.value!!.values.filter {
                    it.active
                }.sortedBy {
                    roleEnum(
                        it
                    )
                }.groupBy { roleEnum(it) }
                controller.setData(userId, memberMap)
            }
        }
        binding.teamNameTitle.addTextChangedListener(object : TextWatcher {
            @ExperimentalStdlibApi
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /*intentionally left empty*/
            }

            @ExperimentalStdlibApi
            override fun onTextChanged(newText: CharSequence?, start: Int, count: Int, after: Int) {
                /*intentionally left empty*/
            }

            @ExperimentalStdlibApi
            override fun afterTextChanged(editable: Editable?) {
                // The trimmed name is stored on every change, before any button decision reads
                // isTeamEditedWithValidName.
                manageTeamViewModel.updateTeamName(editable.toString().trim())
                // In create mode the button is enabled only when the name is valid, the trimmed
                // text is non-empty and the device is online; when offline and valid, nothing
                // changes and the button keeps its prior state.
                if (manageTeamViewModel.activityStatus.value!! == ManageTeamStatus.CREATE) {
                    // if allowing creation, make button active
                    if (manageTeamViewModel.isTeamEditedWithValidName()) {
                        if (editable.toString().trim().isNotEmpty()) {
                            if (manageTeamViewModel.internetConnection.value!!) {
                                enableSaveButton()
                            }
                        } else {// disable it again
                            disableSaveButton()
                        }
                    } else {
                        disableSaveButton()
                    }

                    // we aren't creating
                } else {
                    // When managing, the save control is shown or hidden rather than enabled or
                    // disabled.
                    if (isTablet) {
                        (activity as ManageTeamActivity)
                            .showSaveButton(manageTeamViewModel.isTeamEditedWithValidName())
                    } else {
                        binding.saveButton.isVisible =
                            manageTeamViewModel.isTeamEditedWithValidName()
                    }
                }
            }
        })

        // The handler is chosen once from the status at view creation; a later status change does
        // not switch between the toolbar and the button.
        if (isTablet && manageTeamViewModel.activityStatus.value!! != ManageTeamStatus.CREATE) {
            (activity as ManageTeamActivity).toolbar.setOnMenuItemClickListener {
                maybeDisableHighlight()
                // Both save paths clear any highlight first and send the trimmed field text, not
                // the stored draft name.
                manageTeamViewModel.saveUpdatedTeam(binding.teamNameTitle.text.toString().trim())
                return@setOnMenuItemClickListener true
            }
        } else {
            binding.saveButton.setOnClickListener {
                maybeDisableHighlight()
                manageTeamViewModel.saveUpdatedTeam(binding.teamNameTitle.text.toString().trim())
            }
        }

        if (isTablet) {
            // The tablet and phone layouts expose different views for adding a member, and both
            // lead to the same member search destination.
            binding.addNewMember.setOnClickListener { // go to member search fragment
                maybeDisableHighlight()
                findNavController().navigate(
                    ManageTeamFragmentDirections.actionManageTeamFragmentToMemberSearchFragment()
                )
            }
        } else {
            binding.plusIcon.setOnClickListener { // go to member search fragment
                maybeDisableHighlight()
                findNavController().navigate(
                    ManageTeamFragmentDirections.actionManageTeamFragmentToMemberSearchFragment()
                )
            }
        }

        // RUNNING blocks repeat taps by making the button non-clickable, and FAILED restores it.
        // SUCCESS only logs analytics in create mode and does not restore clickability.
        manageTeamViewModel.updateTeamNetworkState.observe(viewLifecycleOwner) { state ->
            when (state.status) {
                Status.RUNNING -> {
                    binding.saveButton.isClickable = false
                }
                Status.SUCCESS -> {
                    if (manageTeamViewModel.activityStatus.value!! == ManageTeamStatus.CREATE) {
                        // log analytics event
                        DalnotixApplication.getInstance(requireContext()).logAnalyticsEvent(
                            EventTypes.CONVERSION_EVENT,
                            ConversionEvents.CREATE_TEAM_COMPLETE.lookupKey
                        )
                        // The conversion event and the team courses event are logged together, and
                        // only for a successful create, not for a manage save.
                        DalnotixApplication.getInstance(requireContext())
                            .logFirebaseEventWithParams(
                                AnalyticsDataSource.getInstance(requireContext().assets)
                                    .getFirebaseAnalyticsEventWithParams(
                                        EventTypes.TEAM_COURSES_EVENT,
                                        TeamCoursesEvents.CREATE_TEAM_BUTTON.lookupKey
                                    )
                            )
                    }

                }
                Status.FAILED -> {
                    // handle failure
                    binding.saveButton.isClickable = true
                    Toast.makeText(
                        context,
                        resources.getString(R.string.common_error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // The add-member control's enabled state follows the member loading state.
        manageTeamViewModel.teamMemberNetworkState.observe(viewLifecycleOwner) { state ->
            updateAddUserButtonState(state)
        }

        // This is a second observer on activityStatus. CREATE shows the configuration group,
        // relabels the button and leaves it visible but disabled until a valid name is typed.
        // MANAGE only retitles and recolours; visibility is left to the name and member observers.
        manageTeamViewModel.activityStatus.observe(viewLifecycleOwner) { status ->
            when (status) {
                ManageTeamStatus.CREATE -> {
                    binding.configureTeamGroup.isVisible = true
                    (requireActivity() as ManageTeamActivity).setupTitle(resources.getString(R.string.create_team))
                    binding.saveButton.text = resources.getString(R.string.create)
                    // Tablets get a drawable background and phones a plain colour; the tint and
                    // alpha applied later by enable and disable depend on the same split.
                    binding.saveButton.background = if (isTablet) {
                        resources.getDrawable(
                            R.drawable.create_team_button_background,
                            requireContext().theme
                        )
                    } else {
                        resources.getDrawable(R.color.green_assign_course, requireContext().theme)
                    }
                    binding.saveButton.isVisible = true
                    disableSaveButton()
                }
                ManageTeamStatus.MANAGE -> {
                    binding.configureTeamGroup.isVisible = false
                    (requireActivity() as ManageTeamActivity).setupTitle(
                        resources.getString(
                            R.string.manage_team
                        )
                    )
                    binding.saveButton.background =
                        resources.getDrawable(R.color.dalnotix_1_warm_blue, requireContext().theme)
                }
                null -> {}
            }
        }
        // Coming back online calls enableSaveButton, which still requires a non-empty name except
        // for tablets in manage mode. Add-member is re-enabled directly in create mode; in manage
        // mode it is re-enabled only if the last member loading state was LOADED.
        manageTeamViewModel.internetConnection.observe(viewLifecycleOwner) {
            if (it == true) {
                enableSaveButton()
                when (manageTeamViewModel.activityStatus.value) {
                    ManageTeamStatus.CREATE -> {
                        enableAddUser()
                    }
                    ManageTeamStatus.MANAGE -> {
                        if (manageTeamViewModel.teamMemberNetworkState.value != null) {
                            updateAddUserButtonState(manageTeamViewModel.teamMemberNetworkState.value!!)
                        }
                    }
                    null -> {}
                }
            } else {
                disableSaveButton()
                disableAddUser()
            }
        }

        manageTeamViewModel.scrolling.observe(viewLifecycleOwner) { scrolling ->
            if (scrolling) {
                // post defers the scroll until after layout, when child positions are known.
                // getChildAt indexes the currently attached children, not adapter positions, and
                // the !! throws if that index has no attached child.
                binding.teamDetails.post {
                    val scrollV: NestedScrollView = binding.teamDetails
                    val recyclerUserList: RecyclerView = binding.recyclerViewMembers
                    val child: View? = recyclerUserList.getChildAt(
                        manageTeamViewModel.memberHighlightPosition.value!!
                    )
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Landscape adds a fixed 150 pixels to the child's bottom edge.
                        scrollV.scrollTo(0, child!!.bottom + 150)
                    } else {
                        scrollV.scrollTo(0, child!!.bottom)
                    }
                    // Resetting the flag stops this observer from scrolling again on the same
                    // request.
                    manageTeamViewModel.scrolling.value = false
                }
            }
        }

        // Returning false lets the touch continue to normal scrolling and clicks after clearing
        // the highlight.
        binding.recyclerViewMembers.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            false
        }
        binding.teamDetails.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            false }

        return binding.root
    }

    /**
     * This hides the spinner and reveals the details once the first member data arrives from
     * either member observer.
     */
    private fun showTeam() {
        binding.learningProgressBar.isVisible = false
        binding.teamDetails.isVisible = true
    }

    /**
     * It writes only when a highlight exists, so idle touches do not re-emit. Clearing the
     * highlight triggers the memberHighlight observer, which re-renders the list.
     */
    private fun maybeDisableHighlight() {
        if (manageTeamViewModel.memberHighlight.value != null) {
            manageTeamViewModel.memberHighlight.value = null
            manageTeamViewModel.memberHighlightPosition.value = 0
        }
    }

    /**
     * Dimming to 0.3 alpha is paired with disabling, so the control looks and acts inactive.
     */
    private fun disableAddUser() {
        if (isTablet) {
            binding.addNewMember.alpha = 0.3f
            binding.addNewMember.isEnabled = false
        } else {
            binding.plusIcon.alpha = 0.3f
            binding.plusIcon.isEnabled = false
        }
    }

    private fun disableSaveButton() {
        // This mirrors enableSaveButton: tablets in manage mode defer to the activity, tablets
        // otherwise tint the button with the disabled green, and phones dim it.
        if (isTablet && manageTeamViewModel.activityStatus.value!! != ManageTeamStatus.CREATE) {
            (activity as ManageTeamActivity).enableSaveButton(false)
        } else {
            binding.saveButton.isEnabled = false
            if (isTablet) {
                binding.saveButton.backgroundTintList = ColorStateList
                    .valueOf(
                        ResourcesCompat.getColor(resources,
                            R.color.create_course_disabled_green, null)
                    )
            } else {
                binding.saveButton.alpha = 0.3f
            }
        }
    }

    private fun enableAddUser() {
        if (this.isTablet) {
            binding.addNewMember.alpha = 1.0f
            binding.addNewMember.isEnabled = true
        } else {
            binding.plusIcon.isEnabled = true
            binding.plusIcon.alpha = 1.0f
        }
    }

    private fun enableSaveButton() {
        if (isTablet && manageTeamViewModel.activityStatus.value!! != ManageTeamStatus.CREATE) {
            (activity as ManageTeamActivity).enableSaveButton(true)
        } else if (binding.teamNameTitle.text.toString().trim().isNotEmpty()) {
            binding.saveButton.isEnabled = true
            if (this.isTablet) {
                binding.saveButton.backgroundTintList = ColorStateList
                    .valueOf(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.green_assign_course, null
                        )
                    )
            } else {
                binding.saveButton.alpha = 1.0f
            }
        }
    }

    /**
     * LOADED follows connectivity, LOADING disables, and any other state leaves the control as it
     * is; the !! throws if connectivity has no value yet.
     */
    private fun updateAddUserButtonState(networkState: NetworkState) {
        if (networkState == NetworkState.LOADED) {
            if (manageTeamViewModel.internetConnection.value!!) {
                enableAddUser()
            } else {
                disableAddUser()
            }
        } else if (networkState == NetworkState.LOADING) {
            disableAddUser()
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (isTablet) {
            val maxScroll = binding.managerTeamCollapsingToolbar!!.height
            // This is the collapsed fraction of the toolbar. For example, a height of 400 with an
            // offset of -380 gives 0.95, which is above 0.9 and selects the collapsed style.
            val percentage = abs(verticalOffset).toDouble() / maxScroll.toDouble()
            if (percentage > 0.9) {
                var newTitle =
                    if (binding.teamNameTitle.text.toString().trim().isNotEmpty()) {
                        // The collapsed title comes from the draft team's stored name; the field
                        // text is only checked for emptiness.
                        manageTeamViewModel.draftTeam.value!!.name.toString()
                    } else if (manageTeamViewModel.activityStatus.value == ManageTeamStatus.CREATE) {
                        resources.getString(R.string.create_team)
                    } else {
                        resources.getString(R.string.manage_team)
                    }
                // When collapsed, the app bar gains elevation and the header gains 24dp of
                // vertical padding; when expanded, both are reset.
                binding.managerTeamAppBar!!.elevation = this.resources.getDimension(
                    R.dimen.assignee_detail_collapsed_header_elevation_margin)
                styleAddMemberHeader(
                    newTitle,
                    this.resources.getDimension(
                        R.dimen.margin_24dp).toInt()
                )
            } else {
                binding.managerTeamAppBar!!.elevation = 0f
                when (manageTeamViewModel.activityStatus.value) {
                    ManageTeamStatus.CREATE -> styleAddMemberHeader(resources.getString(R.string.create_team))
                    ManageTeamStatus.MANAGE -> styleAddMemberHeader(resources.getString(R.string.manage_team))
                    null -> {}
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (isTablet) {
            // This is removed here and re-added in onResume, so the listener is registered once
            // and only while the fragment is resumed.
            binding.managerTeamAppBar!!.removeOnOffsetChangedListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isTablet) {
            binding.managerTeamAppBar!!.addOnOffsetChangedListener(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy; binding must not be read after this.
        _binding = null
    }

    /**
     * The default bottomMargin of 0 clears the padding; the top and bottom padding are always set
     * to the same value.
     */
    private fun styleAddMemberHeader(toolbarTitle: String, bottomMargin: Int = 0) {
        (requireActivity() as ManageTeamActivity).setupTitle(toolbarTitle)
        binding.addNewMemberContentHeader!!.setPadding(0, bottomMargin, 0, bottomMargin)
    }

    /**
     * It compares the member's role value with each Role's role value. Anything that matches
     * neither MEMBER nor MANAGER, including an unknown value, falls through to SUPERVISOR.
     */
    fun roleEnum(teamMember: DraftTeamMember): Role {
        return when {
            teamMember.role == Role.MEMBER.role -> Role.MEMBER
            teamMember.role == Role.MANAGER.role -> Role.MANAGER
            else -> Role.SUPERVISOR
        }
    }
}
