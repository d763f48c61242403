/*
 * Shows the supervisors currently checked in the activity-scoped shared view model, and lets the
 * user swipe one away, open a search screen to add another, or save and move on to course review.
 * The checked-supervisor LiveData drives the screen: each non-empty emission refills the
 * controller's adapter, the counter text and the visibility of the list and save button. Swipes
 * and search results write back into the shared model, and its edited flag decides whether save is
 * shown. Shared selection state is cleared when leaving for search, on save and when the view is
 * destroyed.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.R
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.learning.AssignAssigneesEditController
import com.dalnotix.android.axis.learning.ui.LearningPathwaysItemTouchHelperCallback
import com.dalnotix.s9object.User
import app.ui.binding.FragmentEditSupervisorsBinding

class FragmentEditSupervisors : Fragment() {
    private var _binding : FragmentEditSupervisorsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!
    private val modelShared: SharedAssignAssigneesViewModel by activityViewModels()
    val args: FragmentEditAssigneesArgs by navArgs()
    private lateinit var controller : AssignAssigneesEditController
    /**
     * Local copy of the latest non-empty emission, used to turn a swiped adapter position into a
     * User.
     */
    var supervisorList: MutableList<User> = mutableListOf()


    /**
     * Returns true when the checked list is null or empty, and in that case onCreateView seeds the
     * edit list from the LiveData value.
     */
    private fun isLoadedFromListSaved() : Boolean {
        return modelShared.checkedSupervisorList.isNullOrEmpty()
    }

    /**
     * Save is visible exactly when the edited flag is true. The list is set INVISIBLE only when it
     * is empty and edited, and is left unchanged when empty and unedited. Both LiveData values
     * must be non-null, or the assertions throw.
     */
    private fun updateAssigneesListVisibility() {
        if (modelShared.checkedSupervisorListLiveData.value!!.isEmpty()){
            if (modelShared.isSupervisorListEdited.value!!){
                binding.saveEditSupervisor.visibility = View.VISIBLE
                binding.recyclerViewAddSupervisor.visibility = View.INVISIBLE
            } else {
                binding.saveEditSupervisor.visibility = View.GONE
            }
        } else {
            binding.recyclerViewAddSupervisor.visibility = View.VISIBLE
            if (modelShared.isSupervisorListEdited.value!!){
                binding.saveEditSupervisor.visibility = View.VISIBLE
            } else {
                binding.saveEditSupervisor.visibility = View.GONE
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEditSupervisorsBinding.inflate(inflater, container, false)
        controller = AssignAssigneesEditController(activity as AssignCourseActivity)
        binding.contentBannerSearch.contentSteps.visibility = View.GONE
        binding.recyclerViewAddSupervisor.adapter = controller.adapter
        // Runs before the observers are registered, so the first layout reflects the model's
        // current state.
        updateAssigneesListVisibility()
        if (isLoadedFromListSaved()){
            modelShared.updateEditSupervisorList(modelShared.checkedSupervisorListLiveData.value!!.toMutableList())
        }
        modelShared.checkedSupervisorListLiveData.observe(viewLifecycleOwner, Observer {
            if (it.isNullOrEmpty()){
                binding.supervisorSelected.text = getString(R.string.assign_course_count_add_checked,0)
                updateAssigneesListVisibility()
            } else {
                // For example, an emission of three users makes a new local copy, hands the
                // controller an empty first list with that copy, and sets the counter to 3.
                supervisorList = it.toMutableList()
                controller.setData(emptyList(),it.toMutableList())
                binding.supervisorSelected.text = getString(R.string.assign_course_count_add_checked,supervisorList.size)
                updateAssigneesListVisibility()
            }
        })
        // do rv swipe to delete
        val myItemTouchHelperCallback: ItemTouchHelper.Callback =
            object : LearningPathwaysItemTouchHelperCallback(context) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    // Returning false turns off drag reordering, so only swipes act on rows.
                    return false
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // The edit list is refreshed from the current checked list before the removal.
                    // The User is then read at the swiped position before removeAt, so both steps
                    // use the same index.
                    modelShared.updateEditSupervisorList(modelShared.checkedSupervisorListLiveData.value!!.toMutableList())
                    modelShared.removeSupervisorFromMarkList(supervisorList[viewHolder.adapterPosition])
                    supervisorList.removeAt(viewHolder.adapterPosition)
                    modelShared.isCheckSupervisorListUpdated(true)
                    updateAssigneesListVisibility()

                }

            }
        val itemTouchHelper = ItemTouchHelper(myItemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerViewAddSupervisor)
        binding.contentBannerSearch.addSupervisor.setOnClickListener {
            modelShared.cleanSupervisorUserShared()
            // The search screen is opened with no preset value and the supervisor role.
            findNavController().navigate(FragmentEditSupervisorsDirections.actionEditSupervisorsToAssignAssigneesSearch(null, SearchAssigneesAdapter.SUPERVISOR_ROLE))
        }

        // Each non-null selection coming back from search marks the list edited and adds that
        // user; null values are ignored.
        modelShared.selectedSupervisor.observe(viewLifecycleOwner, Observer {
            it?.let {
                modelShared.isCheckSupervisorListUpdated(true)
                modelShared.addSupervisorToMarkList(it)
            }
        })
        binding.saveEditSupervisor.setOnClickListener {
            supervisorList.clear()
            modelShared.cleanSupervisorUserShared()
            // Sets the flags for the review screen, then forwards the three lists from the
            // arguments together with the checked supervisors as an array.
            modelShared.isReadFromEditAssignees(true)
            modelShared.isCheckSupervisorListUpdated(false)
            findNavController().navigate(FragmentEditSupervisorsDirections.actionEditSupervisorsToReviewCourse(args.assignCourseList, args.assignUserTeammemberList, args.assignUserMemberList, modelShared.checkedSupervisorListLiveData.value!!.toTypedArray()))
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached before the binding is dropped, so the RecyclerView no longer
        // holds the controller's adapter.
        binding.recyclerViewAddSupervisor.adapter = null
        _binding = null
        modelShared.cleanSupervisorUserShared()
        supervisorList.clear()
    }


}
