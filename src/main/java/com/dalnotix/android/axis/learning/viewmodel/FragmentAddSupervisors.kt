/*
 * Shows step three of four of the course-assignment flow, where supervisors are picked before the
 * review screen. It inflates the shared assignees layout, restyles it for supervisors, and fills
 * the controller's adapter from the activity-scoped shared model's supervisor list. Users picked
 * on the search screen come back through selectedSupervisor, are added to the mark list and the
 * supervisor list, and the list is pushed to the controller again. Continue sends the course and
 * member arrays received as arguments, plus the checked supervisors, to the review screen.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.ui.binding.AddAssigneesBinding
import com.dalnotix.android.R
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.learning.AssignAssigneesController
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import com.dalnotix.s9object.User

class FragmentAddSupervisors : Fragment() {

    private var _binding: AddAssigneesBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var controller: AssignAssigneesController
    lateinit var model: AssignAssigneesViewModel

    /**
     * Activity-scoped, so the same instance and its selections survive navigating to the search
     * screen and back.
     */
    private val modelShared: SharedAssignAssigneesViewModel by activityViewModels()
    private val viewModel: AssignCourseViewModel by activityViewModels()
    private val args: FragmentAddSupervisorsArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = AddAssigneesBinding.inflate(inflater, container, false)
        val root: View = binding.root
        binding.bannerSearch.stepTwo.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.step_progress_light_green))
        binding.bannerSearch.stepThree.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.step_progress_light_green))
        binding.labelAddAssignees.text = getString(R.string.add_supervisors)
        binding.continueButton.enableButton(true)
        binding.assigneesRefresh.isEnabled = false

        // clone copies the current constraints, connect replaces only the recycler's top anchor so
        // it sits directly below the label, and applyTo writes the result back to the layout.
        val constraint: ConstraintLayout = binding.container
        val set = ConstraintSet()
        set.clone(constraint)
        set.connect(
            binding.assigneesRecycler.id,
            ConstraintSet.TOP,
            binding.labelAddAssignees.id,
            ConstraintSet.BOTTOM
        )
        set.applyTo(constraint)

        controller = AssignAssigneesController(requireActivity() as AssignCourseActivity)
        val factory = AssignAssigneesViewModelFactory()
        // Keyed to this fragment rather than the activity, so it does not share state with the
        // activity-scoped models above.
        model = ViewModelProvider(this, factory).get(
            AssignAssigneesViewModel::class.java
        )

        // Formats the step-progress string with 3 and 4, the current step and the total.
        val stepProgressText = getString(
            R.string.assign_course_step_progress,
            3, 4
        )
        binding.bannerSearch.progressStepNumber.text =
            AssignStepsUtils.styleText(stepProgressText)

        binding.bannerSearch.stepFour.visibility = View.VISIBLE
        binding.teamContent.visibility = View.GONE

        binding.bannerSearch.searchBar.setOnClickListener {
            // cleanSupervisorUserShared is called before each navigation away and again in
            // onDestroyView.
            modelShared.cleanSupervisorUserShared()
            val action =
                FragmentAddSupervisorsDirections.actionAddSupervisorsToAssignAssigneesSearch(
                    null,
                    SearchAssigneesAdapter.SUPERVISOR_ROLE
                )

            findNavController().navigate(action)
        }

        binding.continueButton.setOnClickListener {
            modelShared.cleanSupervisorUserShared()

            val action =
                FragmentAddSupervisorsDirections.actionAddSupervisorsToReviewCourse(
                    assignCourseList = args.assignCourseList.requireNoNulls(),
                    assignUserTeammemberList = emptyArray(),
                    assignUserMemberList = args.assignUserMemberList.requireNoNulls(),
                    assignSupervisorMemberList = modelShared.checkedSupervisorList.toTypedArray()
                )

            findNavController().navigate(action)
        }

        binding.assigneesRecycler.adapter = controller.adapter

        // Supervisors already checked are merged into the mark list and supervisor list before the
        // first display; isReadFromEditSupervisors(false) is set only on this path.
        if (modelShared.checkedSupervisorListLiveData.value != null) {
            modelShared.checkedSupervisorListLiveData.value!!.forEach {
                modelShared.addSupervisorToMarkList(it)
                modelShared.addToSupervisorList(it)

            }
            updateSupervisorList(modelShared.supervisorList.toMutableList())
            modelShared.isReadFromEditSupervisors(false)
        } else {
            updateSupervisorList(modelShared.supervisorList.toMutableList())
        }

        // A non-null user is merged and the list redisplayed; a null value only posts false to
        // reloadList and leaves the list as it is.
        modelShared.selectedSupervisor.observe(viewLifecycleOwner, { user ->
            if (user != null) {
                modelShared.addSupervisorToMarkList(user)
                modelShared.addToSupervisorList(user)
                updateSupervisorList(modelShared.supervisorList.toMutableList())
            } else {
                modelShared.reloadList.postValue(false)
            }
        })

        viewModel.internetConnection.observe(
            viewLifecycleOwner,
            {
                // A null value matches neither branch, so the button keeps its current state,
                // which starts as enabled.
                if (it == true) {
                    binding.continueButton.enableButton(true)
                } else if (it == false) {
                    binding.continueButton.enableButton(false)
                }
            }
        )

        return root
    }

    /**
     * The list passed in is a fresh copy from toMutableList, so the controller never holds the
     * shared model's own list.
     */
    private fun updateSupervisorList(supervisorList: MutableList<User>) {
        controller.setData(null, supervisorList, true)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter belongs to the controller, which outlives the view, so the recycler is
        // detached from it here.
        binding.assigneesRecycler.adapter = null
        modelShared.cleanSupervisorUserShared()
        // Cleared last because binding is read above; after this, binding throws until the next
        // onCreateView.
        _binding = null

    }

}
