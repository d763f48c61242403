/*
 * Shows a dialog celebrating a team, with the team name and an optional message. newInstance packs
 * both into the arguments. onCreateView inflates the binding, onViewCreated fills it from the
 * arguments, onStart sizes the window, and onDestroyView drops the binding.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.ui.binding.TeamCelebrationDialogBinding
import app.library.util.ScreenUtils
import com.dalnotix.android.R
import androidx.appcompat.app.AppCompatDialogFragment

class TeamCreatedCelebrationFragment : AppCompatDialogFragment() {

    private var _binding: TeamCelebrationDialogBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Any access outside that span throws.
     */
    private val binding: TeamCelebrationDialogBinding
        get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(
        savedInstanceState
    ).apply {
        // Request no title style
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TeamCelebrationDialogBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        dialog?.let { dialog ->
            val width = if (ScreenUtils.isLargeScreen(requireContext())) {
                resources.getDimension(R.dimen.team_celebration_content_width).toInt()
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
            dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.getString(TEAM_NAME)?.let {
            binding.teamTitle.text = it
        }

        // getBoolean yields false when the key is absent, so the message is hidden unless the flag
        // was set. The block is skipped only when there are no arguments.
        arguments?.getBoolean(SHOW_MESSAGE)?.let {
            binding.celebrationMessage.visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    companion object {

        const val TEAM_NAME = "TEAM_NAME"
        const val SHOW_MESSAGE = "SHOW_MESSAGE"

        fun newInstance(teamName: String, showManagerMessage: Boolean) =
            TeamCreatedCelebrationFragment().apply {
                arguments = Bundle().apply {
                    putString(TEAM_NAME, teamName)
                    putBoolean(SHOW_MESSAGE, showManagerMessage)
                }
            }
    }

}
