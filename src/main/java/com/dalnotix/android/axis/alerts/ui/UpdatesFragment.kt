/*
 * Builds the alerts summary screen with three sections: the user's own alerts, the team's alerts
 * and notices. Each section is shown or hidden by its flag, and a hidden section gets no adapter,
 * listener or observer. A visible section gets an adapter, a "view all" navigation link and an
 * observer on a summary LiveData from an activity-scoped view model. The observer fills in the
 * list, the unread count, the empty message and the link's visibility. All observers use
 * viewLifecycleOwner, so they stop when the view is destroyed and never touch a released binding.
 */
package com.dalnotix.android.axis.alerts.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.library.util.EventObserver
import app.ui.binding.UpdatesBinding
import com.dalnotix.android.R
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.NotificationSummary
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.notices.ui.NoticesHelper
import com.dalnotix.android.axis.notices.viewmodel.NoticesViewModel

/**
 * First screen of the alerts graph: a summary of notices (when enabled), the user's own alerts and
 * the team's alerts, each with its unread highlights and a "view all" link to the full list.
 */
class UpdatesFragment : Fragment() {

    /**
     * activityViewModels scopes both view models to the host activity, so other fragments in the
     * same activity share these instances and the summaries they have loaded.
     */
    private val alertsViewModel: AlertsViewModel by activityViewModels()
    private val noticesViewModel: NoticesViewModel by activityViewModels()
    private val args: UpdatesFragmentArgs by navArgs()

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment keeps no reference to a
     * destroyed view.
     */
    private var _binding: UpdatesBinding? = null

    // Only valid between onCreateView and onDestroyView
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = UpdatesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as NoticesHelper?)?.updateToolBar(
            resources.getDrawable(R.drawable.ic_close_black, activity?.theme),
            getString(R.string.alerts_title)
        )

        // The self and team sections share one setup path and differ only in their type, view and
        // visibility flag.
        setUpActivitySummary(NotificationType.SELF, binding.selfUpdates, alertsViewModel.shouldShowSelfUpdates())
        setUpActivitySummary(NotificationType.TEAM, binding.teamUpdates, alertsViewModel.shouldShowTeamUpdates())
        setUpNotices(args.noticesEnabled)

        // The spinner shows only while the state is LOADING; every other state hides it.
        alertsViewModel.alertsLoaded.observe(viewLifecycleOwner, { state ->
            binding.alertsProgress.isVisible = state == NetworkState.LOADING
        })
    }

    /**
     * Visibility is set before the early return, so a disabled section is hidden rather than left
     * in its layout default.
     */
    private fun setUpActivitySummary(type: NotificationType, summaryView: UpdateSummaryView, enabled: Boolean) {
        summaryView.isVisible = enabled
        if (!enabled) return

        val clickListener = ActivityClickListener { item, notificationType ->
            alertsViewModel.onActivityClicked(item, notificationType)
        }
        val adapter = UpdateAdapter(clickListener, type, alertsViewModel)
        summaryView.setAdapter(adapter)
        // The "view all" link opens the full activity list for this same type.
        summaryView.setViewAllListener(View.OnClickListener {
            findNavController().navigate(
                UpdatesFragmentDirections.actionUpdatesFragmentToUpdateActivityFragment(type)
            )
        })

        val summary = when (type) {
            NotificationType.SELF -> alertsViewModel.myNotificationSummary
            NotificationType.TEAM -> alertsViewModel.teamNotificationSummary
        }
        // The adapter is captured here, so each emission refreshes the same adapter that was
        // attached above.
        summary.observe(viewLifecycleOwner, { showSummary(summaryView, adapter, it) })
    }

    /**
     * The first argument to setRecyclerVisibility is true when there are no unread highlights. For
     * example, with no highlights and an alertCount of 3, the view gets true plus the
     * no-new-activity text, and "view all" stays visible because there are older alerts to list.
     */
    private fun showSummary(summaryView: UpdateSummaryView, adapter: UpdateAdapter, summary: NotificationSummary) {
        adapter.submitList(summary.unreadHighlights)
        summaryView.setUnreadCount(summary.unreadCount)
        summaryView.setRecyclerVisibility(summary.unreadHighlights.isEmpty(), getString(R.string.no_new_activity))
        summaryView.setViewAllVisibility(summary.alertCount > 0)
    }

    private fun setUpNotices(noticesEnabled: Boolean) {
        binding.noticesGroup.isVisible = noticesEnabled
        binding.noticeUpdates.isVisible = noticesEnabled
        binding.urgentList.isVisible = noticesEnabled
        if (!noticesEnabled) return

        // Both adapters share one click listener, so a tap in either list reaches onNoticeClicked
        // with the item's notice.
        val noticeClickListener = NoticeClickListener { item -> noticesViewModel.onNoticeClicked(item.notice) }
        val highlightAdapter = NoticeHighlightAdapter(noticeClickListener)
        val urgentAdapter = UrgentNoticeAdapter(noticeClickListener)
        binding.noticeUpdates.setAdapter(highlightAdapter)
        binding.urgentList.adapter = urgentAdapter
        binding.noticeUpdates.setViewAllListener(View.OnClickListener {
            findNavController().navigate(
                UpdatesFragmentDirections.actionUpdatesFragmentToNoticesListFragment("", true)
            )
        })

        // Same refresh as showSummary, but the urgent list is also filled from the same summary.
        noticesViewModel.noticesSummary.observe(viewLifecycleOwner, { summary ->
            highlightAdapter.submitList(summary.unreadHighlights)
            urgentAdapter.submitList(summary.urgentNotices)
            binding.noticeUpdates.setUnreadCount(summary.unreadCount)
            binding.noticeUpdates.setRecyclerVisibility(summary.unreadHighlights.isEmpty(), getString(R.string.no_new_notices))
            binding.noticeUpdates.setViewAllVisibility(summary.alertCount > 0)
        })

        // A tap does not navigate directly; the view model emits a selection event, and this
        // observer navigates to the detail of selected.notice.
        noticesViewModel.getNoticeSelectionEvent().observe(viewLifecycleOwner, EventObserver { selected ->
            findNavController().navigate(
                UpdatesFragmentDirections.actionUpdatesFragmentToNoticeDetail(selected.notice)
            )
        })
    }
}
