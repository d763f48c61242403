/*
 * Shows a manager's team course assignees in an Epoxy-driven RecyclerView, fed from the
 * ManagerViewModel scoped to the host activity. onCreateView clears any earlier selection, styles
 * the toolbar, binds the controller and attaches swipe-to-remove handling. onViewCreated then
 * observes connectivity, load state, the assignee list and team-update events. Tapping a row
 * stores the assignee in the view model and navigates to its detail screen. Swiping a row removes
 * that assignee through the view model and redraws the list. The binding is usable only between
 * onCreateView and onDestroyView.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyViewHolder
import app.ui.binding.FragmentManagerDetailBinding
import app.library.util.EventObserver
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TraineeDetailsEvents
import com.dalnotix.android.axis.learning.ui.LearningPathwaysItemTouchHelperCallback
import com.dalnotix.android.axis.learning.ui.ManagerDetailController
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.axis.learning.viewmodel.ManagerViewModel

class ManagerDetailFragment : Fragment(), ManagerDetailController.OnDisplayAssigneeCourseReportListener {
    /**
     * Scoped to the activity, so the selection and lists outlive this fragment's view and are
     * shared with other fragments of the same activity.
     */
    private val managerModel by activityViewModels<ManagerViewModel>()

    private var _binding: FragmentManagerDetailBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView; observers use viewLifecycleOwner
     * so they stop before _binding is cleared.
     */
    private val binding get() = _binding!!

    /**
     * Called by the controller when a row is chosen; it stores the selection in the shared model
     * and passes the same assignee as the navigation argument.
     */
    override fun displayTeamCourseAssigneeReport(teamCourseAssignee: TeamCourseAssignee) {
        managerModel.setSelectedTeamCourseAssignee(teamCourseAssignee)
        val action = ManagerDetailFragmentDirections.actionManagerDetailToAssigneeDetail(teamCourseAssignee)
        findNavController().navigate(action)
    }

    /**
     * Created once per fragment instance rather than per view, so it survives view recreation,
     * with this fragment as its row listener.
     */
    var controller = ManagerDetailController(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        managerModel.apply {
            // Clears a selection left from an earlier visit, such as one set by
            // displayTeamCourseAssigneeReport before navigating away.
            if (getSelectedTeamCourseAssignee() != null) setSelectedTeamCourseAssignee(null)
        }

        (activity as ManagerActivity).run {
            // Throws ClassCastException if the fragment is hosted by any activity other than
            // ManagerActivity.
            this.styleToolbar()
        }

        _binding = FragmentManagerDetailBinding.inflate(inflater, container, false)

        binding.recyclerViewLearnerList.setController(controller)

        // onDestroyView nulls this adapter because the controller outlives the view.
        binding.recyclerViewLearnerList.adapter = controller.adapter

        val itemTouchHelperCallback = object : LearningPathwaysItemTouchHelperCallback(context) {
            // The first row is not an assignee, so assignee indices are offset by one
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Rows can be swiped only after the first row, and only when that assignee's
                // course is not completed and the assignee is not the current user's supervisor.
                // For example, adapter position 3 checks assignee index 2. Returning 0 disables
                // all movement for the row.
                return if (
                    viewHolder.adapterPosition != 0 &&
                    !managerModel.isCourseAssignmentCompleted(viewHolder.adapterPosition - 1) &&
                    !managerModel.isCurrentUserSupervisor(viewHolder.adapterPosition - 1)
                ) {
                    super.getMovementFlags(recyclerView, viewHolder)
                } else {
                    0
                }
            }

            // Drag never reorders rows; only swipes are acted on.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Subtracts one to undo the first-row offset, turning the adapter position into a
                // list index.
                val index = (viewHolder as EpoxyViewHolder).adapterPosition - 1
                // If the list value is null, the swipe changes nothing.
                managerModel.teamCourseAssignees.value?.let {
                    managerModel.removeAssigneeAtIndex(index, it[index])
                    // Redraws right away instead of waiting for the teamCourseAssignees observer.
                    controller.setData(it)
                }
            }
        }

        ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(binding.recyclerViewLearnerList)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter stops the controller's adapter from holding the discarded
        // RecyclerView.
        binding.recyclerViewLearnerList.adapter = null
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        managerModel.internetConnection.observe(
            viewLifecycleOwner,
            object : Observer<Boolean> {
                override fun onChanged(isNetworkAvailable: Boolean) {
                    // When the connection returns, the offline panel is hidden, and a reload runs
                    // only if the last load had FAILED.
                    if (isNetworkAvailable) {
                        binding.noInternetManager.root.visibility = View.GONE
                        managerModel.managerNetWorkState.value?.let { networkState ->
                            if (networkState.status == Status.FAILED) {
                                managerModel.refreshAssigneesList()
                            }
                        }
                    } else {
                        // While offline, the spinner is hidden so it does not sit behind the
                        // offline panel.
                        binding.managerDetailProgressBar.visibility = View.GONE
                        binding.noInternetManager.root.visibility = View.VISIBLE
                    }
                }
            }
        )
        managerModel.managerNetWorkState.observe(
            viewLifecycleOwner,
            object : Observer<NetworkState> {
                override fun onChanged(networkState: NetworkState) {
                    // LOADED ends both the progress bar and the pull-to-refresh indicator.
                    if (networkState == NetworkState.LOADED) {
                        binding.managerDetailProgressBar.visibility = View.GONE
                        binding.assigneesRefresh.setRefreshing(false)
                    } else if (managerModel.internetConnection.value!! &&
                        !binding.assigneesRefresh.isRefreshing
                    ) {
                        binding.managerDetailProgressBar.visibility = View.VISIBLE
                    }
                }
            }
        )
        managerModel.teamCourseAssignees.observe(viewLifecycleOwner, Observer {
            teamCourseAssignees -> controller.setData(teamCourseAssignees)
        })
        // Logs a deletion analytics event with the assignee's full name and the course's status
        // label.
        managerModel.handleTeamUpdateEvent.observe(viewLifecycleOwner, EventObserver {
            updatedTeamCourseAssignee ->
                (requireActivity() as ManagerActivity).logManagerActivityAnalyticsEvent(
                    EventTypes.TRAINEE_DETAILS_EVENTS,
                    TraineeDetailsEvents.DELETE_ASSIGNMENT.lookupKey,
                    "${updatedTeamCourseAssignee.userDetails.firstName} ${updatedTeamCourseAssignee.userDetails.lastName}",
                    updatedTeamCourseAssignee.courseAssignment.courseCompletionStatusForAnalytics
                )
        })
        binding.assigneesRefresh.setOnRefreshListener {
            // Refreshes only when online and the list is non-null and non-empty; otherwise the
            // pull indicator is cancelled at once.
            if (managerModel.internetConnection.value!! && managerModel.teamCourseAssignees.value?.isNullOrEmpty() == false) {
                managerModel.refreshAssigneesList()
                // Hides the progress bar because the pull-to-refresh spinner already shows the
                // load.
                binding.managerDetailProgressBar.visibility = View.GONE
            } else {
                binding.assigneesRefresh.setRefreshing(false)
            }

        }
    }
}
