/*
 * Lets the user enter an organization slug and, once the view model resolves it to a Site, opens
 * the next sign-in screen. onCreate wires the view model's LiveData to the UI: a RUNNING
 * site-response state locks the form behind a spinner, and an alert event or onResume unlocks it.
 * A false operational flag shows a blocking dialog whose button resets the user profile, and a
 * resolved Site starts LoginActivity or WelcomeActivity and finishes this screen. The Get Started
 * button and the enter key both go through getSiteInfo, which hides the keyboard and hands the
 * slug to the model. A dev-mode flag reveals an endpoint-switch popup, and a global layout
 * listener shrinks top margins once on small, dense screens.
 */
package com.dalnotix.android.axis

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.ui.binding.OrganizationBinding
import app.library.util.EventObserver
import app.library.util.SupportLinks

import com.dalnotix.android.LoginActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.login.viewmodel.OrganizationViewModel
import com.dalnotix.android.axis.login.viewmodel.OrganizationViewModelProviderFactory
import com.dalnotix.api.Endpoint
import com.dalnotix.axis.Site

/**
 * Registers itself as the layout listener on loginScroll in onCreate and removes itself in
 * onDestroy, so onGlobalLayout only runs while the binding exists.
 */
class OrganizationActivity : FragmentActivity(), ViewTreeObserver.OnGlobalLayoutListener {
    private var _binding: OrganizationBinding? = null
    /**
     * Throws if read before onCreate sets _binding, so every view access must come after
     * inflation.
     */
    private val binding get() = _binding!!
    private lateinit var model: OrganizationViewModel

    /**
     * Starts true and is cleared after the small-screen margins are applied, so onGlobalLayout
     * changes them at most once.
     */
    private var isKeyboardShowing = true
    /**
     * Holds the SUGGESTED_ORGANIZATION extra so onResume can prefill the field again, which may be
     * null when no extra was sent.
     */
    private var defaultOrg: String? = null

    /**
     * Button handler for the corrupted-profile dialog; closing it also asks the model to reset the
     * user profile.
     */
    private val dismissListener =
        DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            model.resetUserProfile()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = OrganizationBinding.inflate(getLayoutInflater())
        setContentView(binding!!.root)

        // The provider returns the same view model across configuration changes, so LiveData
        // already holding a value is delivered again to these new observers.
        model = ViewModelProvider(this, OrganizationViewModelProviderFactory()).get(OrganizationViewModel::class.java)

        val intent = getIntent()
        // Read once here; a later intent delivered to an existing instance does not update
        // defaultOrg.
        val incomingOrgSlug = intent.getStringExtra(SUGGESTED_ORGANIZATION)
        defaultOrg = incomingOrgSlug

        binding!!.loginScroll.getViewTreeObserver().addOnGlobalLayoutListener(this)

        model.handleAlertEvent.observe(
            this,
            EventObserver {

                val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                builder.setTitle(null); // No title
                // The event carries a string resource id, which is force-unwrapped, so an event
                // without one throws here.
                builder.setMessage(it.stringId!!)
                builder.setCancelable(false)
                builder.setPositiveButton(R.string.alert_dismiss_button_title, null)
                builder.show()

                // Unlocks the form that the RUNNING state locked, so the user can correct the slug
                // after the alert.
                disableInProgress();
            }
        )

        model.handleNotOperationalEvent.observe(
            this,
            EventObserver {
                // Rebuilds the activity, which runs onCreate again and re-registers every observer
                // and listener below.
                recreate()
            }
        )


        model.updateSiteResponseState.observe(
            this,
            object : Observer<SiteResponseState> {
                override fun onChanged(state: SiteResponseState) {
                    when (state.status) {
                        // Only RUNNING is handled here; the form is unlocked again by the alert
                        // event, by onResume, or by leaving the screen.
                        SiteResponseStatus.RUNNING -> setInProgressBar(true)
                        else -> Unit
                    }
                }
            }
        )

        model.site.observe(
            this,
            object : Observer<Site> {
                override fun onChanged(site: Site) {
                    // Each Site the model publishes leaves this screen, since navigateToSiteLogin
                    // finishes the activity.
                    navigateToSiteLogin(site);
                }
            }
        )

        model.isOperational.observe(
            this,
            object : Observer<Boolean>
            {
                override fun onChanged(operational: Boolean) {
                    if (!operational) {
                        val builder = AlertDialog.Builder(this@OrganizationActivity, R.style.AlertDialogTheme)
                        builder.setTitle(null); // No title
                        builder.setMessage(R.string.auth_error_profile_corrupted)
                        builder.setCancelable(false)
                        // Not cancelable, so the only way out is this button, which runs
                        // dismissListener and resets the profile.
                        builder.setPositiveButton(R.string.auth_error_dissmiss, dismissListener)
                        builder.show()
                    }
                }
            }
        )

        binding!!.getStartedButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                getSiteInfo(view)
            }
        })

        binding!!.organizationSlug.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    // INVISIBLE rather than GONE keeps the clear button's space, so the field does
                    // not shift as text appears or disappears.
                    if (s.length > 0) {
                        binding!!.clearGetStarted.setVisibility(View.VISIBLE)
                    } else {
                        binding!!.clearGetStarted.setVisibility(View.INVISIBLE)
                    }
                }
            }
        )

        // The enter key submits the org slug
        binding!!.organizationSlug.setOnEditorActionListener(
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // IME_NULL is the action id reported for the enter key; returning true
                    // consumes it so no other handling runs.
                    if (actionId == EditorInfo.IME_NULL) {
                        getSiteInfo(v)
                        return true
                    }
                    return false
                }
            }
        )

        binding!!.clearGetStarted.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clearing the text triggers afterTextChanged, which hides this button again.
                binding!!.organizationSlug.setText("")
            }
        })

        model.devModeEnabled.observe(
            this,
            object : Observer<Boolean>
            {
                override fun onChanged(enabled: Boolean) {
                    if (enabled == true) {
                        // GONE in the other branch removes both views from the layout, so the
                        // footer collapses when dev mode is off.
                        binding!!.footerSeparator.setVisibility(View.VISIBLE)
                        binding!!.switchEndpoint.setVisibility(View.VISIBLE)
                    } else {
                        binding!!.footerSeparator.setVisibility(View.GONE)
                        binding!!.switchEndpoint.setVisibility(View.GONE)
                    }
                }
            }
        )

        binding!!.switchEndpoint.setOnClickListener {
            val popup = PopupMenu(this, it)
            popup.inflate(R.menu.login_activity_dev)
            popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                    // Each recognised item switches the model's endpoint and yields it so the
                    // toast can name its apiEndpoint.
                    val newEndpoint = when (menuItem.itemId) {
                        R.id.login_menu_use_stable_api -> {
                            model.switchEndpoint(Endpoint.RELEASE_ENDPOINT)
                            Endpoint.RELEASE_ENDPOINT
                        }
                        R.id.login_menu_use_testing_api -> {
                            model.switchEndpoint(Endpoint.TESTING_ENDPOINT)
                            Endpoint.TESTING_ENDPOINT
                        }
                        else -> {
                            null
                        }
                    }
                    Toast.makeText(this@OrganizationActivity, "Switched to endpoint ${newEndpoint!!.apiEndpoint}", Toast.LENGTH_LONG).show()

                    return true
                }
            })
            popup.show()
        }

    }

    private fun dismissKeyboard(windowToken: IBinder) {
        val imm = getSystemService(INPUT_METHOD_SERVICE)
        if (imm is InputMethodManager) {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding!!.loginScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    override fun onGlobalLayout() {
        // On small screens, reduce the top margins once so the form fits
        val height = binding!!.loginSplashLogo.height
        // Despite its name this is the root view's height in pixels, compared against
        // SMALL_SCREEN_CUTOFF.
        val heightDiff = binding!!.loginScroll.getRootView().getHeight()
        // 200 dp converts to exactly 600 px only at a density of 3.0, so together with a root
        // height of at most 1920 px this matches small screens of that density.
        if (
            heightDiff <= SMALL_SCREEN_CUTOFF &&
            dpToPx(this, KEYBOARD_HEIGHT.toFloat()) == Companion.KEYBOARD_HEIGHT_SMALL.toFloat() &&
            isKeyboardShowing
        ) {
            // Title top margin becomes the logo height minus 100 px; a 300 px logo gives a 200 px
            // margin, and a logo shorter than 100 px gives a negative margin.
            setUpParams(binding!!.loginTitleMessage, 0, height - 100, 0, 0)

            // decrease the top margin of the org slug field on the small screen
            setUpParams(binding!!.organizationSlug, 0, Companion.SMALL_FOOTER_VERTICAL_PADDING, 0, 0)
            // Layout passes keep firing, and this flag stops the margins from being set again on
            // each one.
            isKeyboardShowing = false
        }
    }

    private fun dpToPx(context: Context, valueInDp: Float): Float {
        val metrics = context.resources.displayMetrics
        // Multiplies by the display density, so 200 dp is 400 px at density 2.0 and 600 px at 3.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics)
    }

    override fun onResume() {
        super.onResume()

        // Reset any auth session that exists
        model.resetAuthSessionAndSite()

        // Autofill based on the provided suggestion
        // Prevent overwriting a typed org slug.
        if (TextUtils.isEmpty(binding!!.organizationSlug.getText())) {
            binding!!.organizationSlug.setText(defaultOrg)
        }

        // Also returns focus to the slug field, leaving the form ready for input after any earlier
        // request.
        disableInProgress()
    }

    private fun getSiteInfo(v: View) {
        val orgSlug = binding!!.organizationSlug.getText().toString()
        // The token of the view that triggered the request identifies the window whose keyboard
        // should be hidden.
        val token = v.getWindowToken()
        dismissKeyboard(token)
        model.getSiteInfo(orgSlug)
    }

    private fun navigateToSiteLogin(site: Site) {
        // An empty identityProviderId sends the user to LoginActivity, and any other value goes to
        // WelcomeActivity.
        var loginIntent =
            if (TextUtils.isEmpty(site.identityProviderId))
            {
                Intent(this@OrganizationActivity, LoginActivity::class.java)
            }
            else
            {
                Intent(this@OrganizationActivity, WelcomeActivity::class.java)
            }

        startActivity(loginIntent)
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish()
    }

    private fun setInProgressBar(enabled: Boolean) {
        val startBtn = binding!!.getStartedButton
        val progress = binding!!.axisGetStartedProgress
        val slug = binding!!.organizationSlug
        slug.setEnabled(!enabled)
        val clear = binding!!.clearGetStarted
        clear.setEnabled(!enabled)
        if (enabled) {
            progress.setVisibility(View.VISIBLE)
            // The label is cleared so only the progress indicator shows inside the button while a
            // request runs.
            startBtn.setText("")
            startBtn.setEnabled(false)
        } else {
            progress.clearAnimation()
            progress.setVisibility(View.GONE)
            // Restores the label cleared while in progress.
            startBtn.setText(getString(R.string.axis_getting_started))
            startBtn.setEnabled(true)
        }
    }

    private fun disableInProgress() {
        setInProgressBar(false);
        binding!!.organizationSlug.requestFocus()
    }

    private fun setUpParams(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        // The view must sit directly in a ConstraintLayout, or this cast throws; margins are raw
        // pixels, not dp.
        val params: ConstraintLayout.LayoutParams = view!!.getLayoutParams() as ConstraintLayout.LayoutParams
        params.setMargins(left, top, right, bottom)
        view!!.setLayoutParams(params)
    }

    /**
     * Public with a single View parameter, the form a layout's android:onClick handler takes; the
     * view is not used.
     */
    fun startAboutActivity(view:View) {
        startActivity(
            Intent(
                this@OrganizationActivity,
                AboutAxisActivity::class.java)
        )
    }

    fun viewPrivacyPolicy(view: View) {
        SupportLinks.openPrivacyPolicy(this)
    }

    companion object {

        /**
         * Intent extra key read in onCreate for the slug that prefills the field.
         */
        const val SUGGESTED_ORGANIZATION = "suggested_organization"

        /**
         * Maximum root view height in pixels treated as a small screen.
         */
        const val SMALL_SCREEN_CUTOFF = 1920

        /**
         * Top margin in pixels given to the slug field on small screens.
         */
        const val SMALL_FOOTER_VERTICAL_PADDING = 10

        /**
         * Pixel value that KEYBOARD_HEIGHT must convert to for the small-screen case to apply.
         */
        const val KEYBOARD_HEIGHT_SMALL = 600

        const val KEYBOARD_HEIGHT = 200
    }
}
