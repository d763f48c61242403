/*
 * Lets the user type a username, look it up through the activity-scoped view model, and show
 * either the matching person as a tappable result row or a not-found message. Pressing the
 * keyboard's search key or Enter runs maybeSearchForUser, which starts a lookup only when the view
 * model reports a connection; the first returned user becomes a draft member. The view model's
 * draftTeamMember, memberHighlight and searchUserNotFound values then decide what the result views
 * show, and each of these observers ignores updates while the search box is blank. Tapping the
 * result asks the view model to navigate, and its specifyNewMemberRoleEvent either opens the role
 * screen with the draft member or goes back.
 */
package com.dalnotix.android.axis.learning.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.library.util.EventObserver
import app.library.util.ScreenUtils
import app.ui.binding.FragmentFindUserBinding
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity
import com.dalnotix.android.axis.learning.utils.AddMemberEventStatus
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel
import com.dalnotix.s9object.User

class FindUserFragment : Fragment() {

    private var _binding: FragmentFindUserBinding? = null

    /**
     * Non-null access to the binding, valid only between onCreateView and onDestroyView; reading
     * it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the hosting activity, so search results and draft members outlive this fragment's
     * view.
     */
    private val manageTeamViewModel: ManageTeamViewModel by activityViewModels()
    /**
     * The typed text is trimmed first, so "  ana " is searched as "ana". On a non-empty result
     * only the first user is offered as a new member, the not-found flag is cleared and the whole
     * list is stored; a null or empty result sets the not-found flag instead.
     */
    private fun findUserWithUsername() {
        val e = binding.searchUserFilter.text.toString()
        manageTeamViewModel.findUserWithUserName(e.trim())
        //  observe the result
        manageTeamViewModel.userWithUserName.observe(
            viewLifecycleOwner,
            object : Observer<List<User>?> {
                override fun onChanged(users: List<User>?) {
                    if (users != null && users.isNotEmpty()) {
                        val draftTeamMember = users.first().toDraftTeamMember()
                        manageTeamViewModel.maybeAddNewMember(draftTeamMember)
                        manageTeamViewModel.saveUserNotFoundToState(false)
                        manageTeamViewModel.storeUserSearchResultsInState(users)
                    } else manageTeamViewModel.saveUserNotFoundToState(true)
                }
            }
        )
    }

    /**
     * Hides any earlier not-found message and shows the loader before searching;
     * internetConnection must already hold a value or this throws. It returns false and changes no
     * views when offline, and the editor listener ignores the result.
     */
    private fun maybeSearchForUser(): Boolean {
        if (manageTeamViewModel.internetConnection.value!!) {
            binding.findUserNoResultFound.visibility = View.GONE
            binding.findUserProgressLoader.visibility = View.VISIBLE
            findUserWithUsername()
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentFindUserBinding.inflate(inflater, container, false)
        // The host is assumed to be ManageTeamActivity, and the cast throws otherwise; on large
        // screens its save button is hidden while this screen is shown.
        if (ScreenUtils.isLargeScreen(requireContext())) (activity as ManageTeamActivity).showSaveButton(
            false
        )
        (activity as ManageTeamActivity).setupTitle(resources.getString(R.string.add_member))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; any later use of binding throws.
        _binding = null
    }

    /**
     * Hides the keyboard for whichever view in the activity still holds focus when this fragment
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        val view = requireActivity().currentFocus
        if (view != null) {
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted so the focus and keyboard request run once the field is attached and laid out,
        // rather than before the window can take input.
        binding.searchUserFilter.post {
            binding.searchUserFilter.requestFocus()
            val imm: InputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.searchUserFilter, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.searchUserCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Setting empty text also fires afterTextChanged below, which hides the cancel
                // button and the result row.
                binding.searchUserFilter.setText("")
                binding.findUserNoResultFound.visibility = View.GONE
                binding.findUserResult.text = ""
            }
        })

        binding.searchUserFilter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Whitespace-only text counts as empty, so "   " hides the cancel button and result
            // row; the result text itself is left unchanged.
            override fun afterTextChanged(editable: Editable?) {
                val u = editable.toString()
                if (u.trim().equals("")) {
                    binding.searchUserCancel.visibility = View.GONE
                    binding.findUserResult.visibility = View.GONE
                } else {
                    binding.searchUserCancel.visibility = View.VISIBLE
                }
            }
        })

        binding.searchUserFilter.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Covers both the IME search action and a hardware Enter key-down; the matching
                // key-up falls through and returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                    //  hide the keyboard
                    val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    maybeSearchForUser()
                    return true
                }
                return false
            }
        })

        // Uses the first user again, the same one the search observer offered; an empty list does
        // nothing, and a null value throws.
        binding.findUserResult.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //  take to next screen, which is member role setting page
                if (manageTeamViewModel.userWithUserName.value!!.isNotEmpty()) {
                    val user = manageTeamViewModel.userWithUserName.value!!.first()
                    val draftTeamMember = user.toDraftTeamMember()
                    manageTeamViewModel.maybeNavigateToNewMemberRole(draftTeamMember)
                }
            }
        })
        manageTeamViewModel.specifyNewMemberRoleEvent.observe(viewLifecycleOwner,
            EventObserver {
                // newTeamMember opens the role screen with SELECT_ROLE, existingTeamMember pops
                // back to the previous screen, and any other type is ignored.
                when (it.eventType) {
                    AddMemberEventStatus.newTeamMember ->
                        findNavController().navigate(
                            FindUserFragmentDirections.actionMemberSearchFragmentToSwitchRoleFragment(
                                it.draftTeamMember, ManageRoleStatus.SELECT_ROLE
                            )
                        )

                    AddMemberEventStatus.existingTeamMember ->
                        findNavController().navigateUp()
                    else -> {}
                }
            }
        )

        manageTeamViewModel.draftTeamMember.observe(viewLifecycleOwner, object : Observer<DraftTeamMember?> {
            // Shows "First Last" only while the box has non-blank text; a null member leaves every
            // view as it was, including a visible loader.
            override fun onChanged(member: DraftTeamMember?) {
                val u =binding.searchUserFilter.text

                if (u.trim().isNotEmpty()) {
                    if (member != null) {
                        binding.findUserProgressLoader.visibility = View.GONE
                        binding.findUserResult.text =
                            member.firstName + " " + member.lastName
                        binding.findUserResult.isClickable = true
                        binding.findUserResult.visibility = View.VISIBLE
                    }
                }
            }
        })


        manageTeamViewModel.memberHighlight.observe(viewLifecycleOwner, object : Observer<String?> {
            // A null or empty key changes nothing; otherwise the key must exist in
            // draftTeamMemberMap, or the lookup throws.
            override fun onChanged(key: String?) {

                val u =binding.searchUserFilter.text
                if (u.trim().isNotEmpty()) {
                    if (!key.isNullOrEmpty()) {
                        binding.findUserProgressLoader.visibility = View.GONE
                        //  show the name of the highlighted member from the draft member map
                        binding.findUserResult.text = manageTeamViewModel.draftTeamMemberMap.value!![key]!!.firstName + " " + manageTeamViewModel.draftTeamMemberMap.value!![key]!!.lastName
                        binding.findUserResult.isClickable = true
                        binding.findUserResult.visibility = View.VISIBLE
                    }
                }
            }
        })

        manageTeamViewModel.searchUserNotFound.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            // Only a true value acts; false or null leaves the views unchanged, because the found
            // case is shown by the draftTeamMember observer.
            override fun onChanged(notFound: Boolean?) {
                val u =binding.searchUserFilter.text
                if (u.trim().isNotEmpty()) {
                    if (notFound == true) {
                        // The typed text is escaped, placed into the message and then parsed as
                        // HTML by style().
                        val text =
                            getString(
                                R.string.member_not_found,
                                TextUtils.htmlEncode(binding.searchUserFilter.text.toString())
                            )

                        binding.findUserNoResultFound.visibility = View.VISIBLE
                        binding.findUserNoResultFound.text = text.style()
                        binding.findUserProgressLoader.visibility = View.GONE
                        binding.findUserResult.isClickable = false
                        binding.findUserResult.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Renders HTML tags in the string as spans, using legacy mode on Android N and later and the
     * older one-argument overload below that.
     */
    fun String.style(): Spanned {
        val result: Spanned = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }
        return result
    }
}

/**
 * Copies only the id, username and first and last names into the draft member.
 */
fun User.toDraftTeamMember(): DraftTeamMember {
    return DraftTeamMember(userId, username, firstName, lastName)
}
