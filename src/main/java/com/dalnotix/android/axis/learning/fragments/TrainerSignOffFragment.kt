/*
 * Shows a form where a trainer enters a name and a username to sign off the selected course, and
 * sends that sign-off through the view model it shares with its activity. onCreateView takes the
 * course from the shared model and then calls setValuesToViews, which sets up the toolbar, the
 * sorted list of steps and the acknowledgement message. It also adds the observers and field
 * listeners. The submit button is enabled only while both fields have text and the connection flag
 * is true. The click sends completeCourse, and the completion LiveData then shows progress, logs
 * analytics and either navigates up or shows an error toast.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.library.util.ScreenUtils
import app.ui.binding.TrainerSignOffBinding
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TrainerSignOffEvents
import com.dalnotix.android.axis.learning.courseAdapters.CourseSignOffAdapter
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseSignOffViewModelContract
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.SignoffParams
import java.util.Locale

class TrainerSignOffFragment : Fragment() {
    private var _binding: TrainerSignOffBinding? = null
    /**
     * The binding is only valid between onCreateView and onDestroyView; reading it outside that
     * window throws because _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * Set in onCreateView to the same activity-scoped model, so the completion calls go through
     * this contract while the connection and course data come from the concrete model.
     */
    private lateinit var viewModelContract: CourseSignOffViewModelContract
    private val model: CourseDetailViewModel by activityViewModels()
    private lateinit var course: CourseAssignment

    /**
     * When both fields have text, the button state follows the current connection value, so
     * internetConnection must already hold a value here or the non-null assertion throws; if
     * either field is empty, the button is disabled regardless of the connection.
     */
    private fun areInitialsEntered() {
        if (!binding.courseSignOff.initialsView.name.text.isNullOrEmpty() && !binding.courseSignOff.initialsView.userName.text.isNullOrEmpty()) {
            binding.courseSignOff.button.enableButton(model.internetConnection.value!!)
        } else {
            binding.courseSignOff.button.enableButton(false)
        }
    }

    /**
     * Each edit in either field re-checks the button state, and the focus listeners log a field's
     * input event only when focus leaves it for the other field while it still holds text.
     */
    private fun handleEditText() {
        binding.courseSignOff.initialsView.name.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                areInitialsEntered()
            }
        })
        binding.courseSignOff.initialsView.name.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    // Leaving the name field for anything other than the username field logs
                    // nothing.
                    if (binding.courseSignOff.initialsView.userName.hasFocus()) {
                        if ((view as EditText).text.toString().isNotEmpty())
                            (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                                EventTypes.TRAINER_SIGN_OFF_EVENT,
                                TrainerSignOffEvents.INPUT_TRAINER_NAME.lookupKey
                            )
                    }
                }
            }

        binding.courseSignOff.initialsView.userName.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    if (binding.courseSignOff.initialsView.name.hasFocus()) {
                        if ((view as EditText).text.toString().isNotEmpty())
                            (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                                EventTypes.TRAINER_SIGN_OFF_EVENT,
                                TrainerSignOffEvents.INPUT_TRAINER_USERNAME.lookupKey
                            )
                    }
                }
            }
        binding.courseSignOff.initialsView.userName.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(arg0: Editable) {
                areInitialsEntered()
            }
        })
    }

    private fun handleSubmitButtonClick() {
        binding.courseSignOff.button.setOnClickListener {
            // This logs which input was in use at submit time: the name event if the name field is
            // focused, and otherwise the username event, even when neither field has focus.
            if (binding.courseSignOff.initialsView.name.hasFocus()) {
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.TRAINER_SIGN_OFF_EVENT,
                    TrainerSignOffEvents.INPUT_TRAINER_NAME.lookupKey
                )
            } else
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.TRAINER_SIGN_OFF_EVENT,
                    TrainerSignOffEvents.INPUT_TRAINER_USERNAME.lookupKey
                )

            // The arguments go in the order name, then username, taken as the fields' raw text.
            val signOffParams = SignoffParams(
                binding.courseSignOff.initialsView.name.text.toString(),
                binding.courseSignOff.initialsView.userName.text.toString()
            )
            viewModelContract.completeCourse(signOffParams)
        }
        // Bound to viewLifecycleOwner, so the observer is dropped with the view, and each new view
        // registers a fresh one through setValuesToViews.
        viewModelContract.getCourseCompletionState().observe(viewLifecycleOwner, {
            if (it == NetworkState.LOADING) {
                binding.progressBar.visibility = View.VISIBLE
            } else if (it == NetworkState.LOADED) {
                // The conversion and submit-button analytics fire only for courses that require a
                // course-level sign-off; the progress reset and navigation happen in both cases.
                if (course.courseLevelSignOffRequired) {
                    DalnotixApplication.getInstance(requireContext()).logAnalyticsEvent(
                        EventTypes.CONVERSION_EVENT,
                        ConversionEvents.COURSE_SIGN_OFF_COMPLETE.lookupKey
                    )
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.TRAINER_SIGN_OFF_EVENT,
                        TrainerSignOffEvents.SUBMIT_BUTTON.lookupKey
                    )
                }
                binding.progressBar.visibility = View.GONE
                // The flag is stored on the activity-scoped model, so it outlives this fragment
                // once navigateUp pops it.
                model.userCompletedCourse = true
                findNavController().navigateUp()
            } else {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(
                    context,
                    resources.getString(R.string.common_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun setValuesToViews() {
        binding.courseSignOff.initialsView.root.visibility = View.VISIBLE
        binding.courseSignOff.button.text = resources.getString(R.string.submit).uppercase(
            Locale.getDefault()
        )
        val activityTitle = resources.getString(R.string.trainer_course_signOff)
        // Large screens keep the activity's default toolbar; other screens get a back arrow, grey
        // background, dark text colour and the sign-off title.
        if (ScreenUtils.isLargeScreen(requireContext())) {
            (activity as CourseDetailActivity?)?.updateToolBar()
        } else {
            activity?.let {
                (it as CourseDetailActivity?)?.updateToolBar(
                    resources.getDrawable(R.drawable.ic_arrow_back_black, it.theme),
                    resources.getColor(R.color.canvas_grey, it.theme),
                    resources.getColor(R.color.soft_black, it.theme),
                    activityTitle
                )
            }
        }
        // The steps are sorted by CourseDetailsUtils before the adapter receives them.
        val uniqueSteps = CourseSignOffAdapter()
        binding.courseSignOff.stepsRecyclerview.adapter = uniqueSteps
        val utils = CourseDetailsUtils()
        uniqueSteps.submitList(utils.getSortedSteps(course.steps))

        // The course title is placed into the string resource and the result is rendered as HTML
        // below.
        val messageTxt: String = resources.getString(
            R.string.acknowledge_message_for_trainer,
            course.title
        )

        if (ScreenUtils.isLargeScreen(requireContext())) {
            binding.courseSignOff.message.visibility = View.GONE
            binding.courseSignOff.divider.visibility = View.GONE
            // signOffMessage is nullable in the binding, so on large screens the text is set only
            // if that view exists in the inflated layout.
            binding.courseSignOff.initialsView.signOffMessage?.let { message ->
                message.text = FormatHtmlString.fromHtml(messageTxt)
            }
        } else {
            binding.courseSignOff.message.visibility = View.VISIBLE
            binding.courseSignOff.divider.visibility = View.VISIBLE
            binding.courseSignOff.message.text = FormatHtmlString.fromHtml(messageTxt)
            val container: NestedScrollView = binding.courseSignOff.scrollContainer
            // If the container is already measured, it scrolls now. Otherwise a one-shot layout
            // listener removes itself and scrolls after the first layout, so later layouts do not
            // scroll again.
            if (ViewCompat.isLaidOut(container) && !container.isLayoutRequested) {
                scrollToBottom(container)
            } else {
                container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View, left: Int, top: Int, right: Int,
                        bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        scrollToBottom(container)
                    }
                })
            }
        }
        // A true value re-runs the field check and false disables the button; a null value changes
        // nothing.
        model.internetConnection.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                areInitialsEntered()
            } else if (it == false) {
                binding.courseSignOff.button.enableButton(false)
            }
        })
        handleEditText()
        handleSubmitButtonClick()
    }

    //scroll to the end of the sign-off scroll container
    private fun scrollToBottom(container: NestedScrollView) {
        // A zero height means the container has not been measured yet, so both the scroll and the
        // focus request are skipped.
        if (container.height > 0) {
            val child = container.getChildAt((container.childCount - 1))
            // The delta moves the last child's bottom plus the bottom padding to the viewport's
            // bottom edge. For example, with a child bottom of 1500, padding 20, height 800 and
            // scrollY 100, it scrolls by 620, to scrollY 720.
            container.smoothScrollBy(
                0,
                (child.bottom + container.paddingBottom) - container.height - container.scrollY
            )
            // After the scroll, focus goes to the name field so the trainer can start typing.
            binding.courseSignOff.initialsView.name.requestFocus()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = TrainerSignOffBinding.inflate(inflater, container, false)
        viewModelContract = model
        // A course must already be selected in the shared model before this screen opens;
        // otherwise the non-null assertion throws.
        course = model.selectedCourseAssignment.value!!
        // This runs before the root is returned, so the observers and listeners are attached while
        // the view is being created.
        setValuesToViews()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference releases the destroyed view hierarchy, and any later binding
        // access fails fast instead of touching stale views.
        _binding = null
    }
}
