/*
 * Shows one list of notification updates, either team or the user's own, chosen by the navigation
 * argument read in onViewCreated. The fragment observes the matching data and network-state
 * LiveData on the activity-scoped AlertsViewModel and pushes each new list into the adapter. It
 * uses the network state to stop the pull-to-refresh spinner and show the list. A swipe calls
 * refreshActivities, whose results return through the same observers, and the binding exists only
 * between onCreateView and onDestroyView.
 */
package com.dalnotix.android.axis.alerts.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.R
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.notices.ui.NoticesHelper
import app.ui.binding.UpdateActivityFragmentBinding

class UpdateActivityFragment : Fragment() {

    /**
     * Set from the navigation argument at the start of onViewCreated; refreshActivities reads it,
     * so it must not run before then.
     */
    private lateinit var notificationType      : NotificationType
    /**
     * Scoped to the host activity, so this fragment shares one AlertsViewModel instance, and its
     * fetched data, with other fragments of that activity.
     */
    private val model                    : AlertsViewModel by activityViewModels()
    private var _binding                 : UpdateActivityFragmentBinding? = null

    // This property is only valid between onCreateView and onDestroyView
    private val binding                  get() = _binding!!
    val args                             : UpdateActivityFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = UpdateActivityFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view be collected; the observers are tied to
        // viewLifecycleOwner, so they are not called once the view is gone.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        notificationType = args.notificationType

        var title = when (notificationType) {
            NotificationType.TEAM -> {
                getString(R.string.team_activity)
            }
            NotificationType.SELF -> {
                getString(R.string.your_activity)
            }
        }

        (activity as NoticesHelper?)?.updateToolBar(resources.getDrawable(R.drawable.ic_arrow_back_black, activity?.theme), title)

        val clickListener = ActivityClickListener { item, type -> model.onActivityClicked(item, type) }
        val adapter = ActivityAdapter(clickListener, notificationType, model)

        // Only the LiveData pair for the chosen type is observed; the first delivered list also
        // hides the initial progress indicator.
        when (notificationType) {
            NotificationType.TEAM -> {
                model.teamNotificationsData.observe(viewLifecycleOwner, { data ->
                    binding.activityListProgress.visibility = View.GONE
                    adapter.submitAlertList(data.notificationList)
                })
                model.teamNotificationsNetworkState.observe(viewLifecycleOwner, { networkState ->
                    handleNetworkResponse(networkState)
                })
            }
            NotificationType.SELF -> {
                model.myNotificationsData.observe(viewLifecycleOwner, { data ->
                    binding.activityListProgress.visibility = View.GONE
                    adapter.submitAlertList(data.notificationList)
                })
                model.selfNotificationsNetworkState.observe(viewLifecycleOwner, { networkState ->
                    handleNetworkResponse(networkState)
                })
            }
        }

        binding.alertsListRecycler.adapter = adapter
        // Requires internetConnection to already hold a value; with no connection the spinner is
        // stopped at once, since no fetch will finish to clear it through handleNetworkResponse.
        binding.activityRefresh.setOnRefreshListener {
            // Only refresh if there is an available network connection
            if (model.internetConnection.value!!) {
                refreshActivities()
                binding.activityListProgress.visibility = View.GONE
            } else {
                binding.activityRefresh.isRefreshing = false
            }
        }
    }

    fun refreshActivities() {
        when (notificationType) {
            NotificationType.TEAM -> model.fetchAllTeamNotification()
            NotificationType.SELF -> model.fetchAllMyNotification()
        }
    }

    private fun handleNetworkResponse(state : NetworkState) {
        when (state) {
            NetworkState.LOADED -> {
                binding.activityRefresh.isRefreshing = false
                binding.alertsListRecycler.visibility = View.VISIBLE
            }
            // Matches when state equals an error value rebuilt from its own message; a state
            // matching neither branch leaves the views unchanged.
            NetworkState.error(state.msg) -> {
                binding.activityRefresh.isRefreshing = false
                binding.alertsListRecycler.visibility = View.VISIBLE
                binding.activityListProgress.visibility = View.GONE
            }
        }
    }
}
