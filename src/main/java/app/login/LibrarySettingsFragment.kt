/*
 * Shows a bottom sheet for one of three library menus, download, sort or language, chosen by the
 * menu type in its arguments. onCreateView reads that type and inflates the matching binding.
 * onViewCreated then runs bindArguments, which reads the options and sort objects and gives them,
 * with the listeners, to that binding. Listeners must be set before the view is created to reach
 * the bindings, and they are cleared on detach. The refresh methods work only on the adapter built
 * for the language menu.
 */
package app.login

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.content.download.ContentListener
import app.content.download.LibrarySelectionListener
import app.ui.binding.DownloadSettingsViewBinding
import app.ui.binding.LanguageSettingsBinding
import app.ui.binding.LibrarySortViewBinding
import app.library.ui.LanguageAdapter
import com.dalnotix.android.library.LibraryOptions
import com.dalnotix.android.library.LibrarySelectionMenuType
import com.dalnotix.android.library.LibrarySort
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class LibrarySettingsFragment : BottomSheetDialogFragment() {
    
    /**
     * Holds whichever of the three bindings onCreateView inflated, and bindArguments casts it back
     * by menuType.
     */
    private lateinit var binding: ViewBinding
    private lateinit var menuType: LibrarySelectionMenuType
    private lateinit var libraryOptions: LibraryOptions
    private lateinit var librarySort: LibrarySort
    private var recyclerView: RecyclerView? = null
    private var selectionListener: ContentListener? = null
    private var sortListener: LibrarySelectionListener? = null
    private var languageAdapter: LanguageAdapter? = null
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindArguments()
    }
    
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        // The argument must be present and of this type, or the cast throws.
        menuType = arguments?.get("libraryOptionsMenuType") as LibrarySelectionMenuType
        binding = when (menuType) {
            LibrarySelectionMenuType.DOWNLOAD -> DownloadSettingsViewBinding.inflate(
                layoutInflater,
                viewGroup,
                false
            )
            LibrarySelectionMenuType.SORT -> LibrarySortViewBinding.inflate(
                layoutInflater,
                viewGroup,
                false
            )
            LibrarySelectionMenuType.LANGUAGE -> LanguageSettingsBinding.inflate(
                layoutInflater,
                viewGroup,
                false
            )
        }
        return binding.root
    }
    
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (null != selectionListener) {
            selectionListener!!.onDismissed()
        }
    }
    
    override fun onDetach() {
        super.onDetach()
        // Clearing these stops the fragment from holding the listeners once it leaves its host.
        selectionListener = null
        sortListener = null
    }
    
    fun setSelectionListener(listener: ContentListener) {
        this.selectionListener = listener
    }
    
    fun setSortListener(listener: LibrarySelectionListener) {
        this.sortListener = listener
    }
    
    fun bindArguments() {
        // Both option objects are read for every menu type, so both arguments must be present even
        // when only one is used.
        libraryOptions = arguments?.get("libraryOptionsData") as LibraryOptions
        librarySort = arguments?.get("librarySortOptions") as LibrarySort
        when (menuType) {
            LibrarySelectionMenuType.DOWNLOAD -> {
                val binding = binding as DownloadSettingsViewBinding
                binding.setOptions(libraryOptions)
                // The listener's current reference is passed here, so a listener set later does
                // not reach the binding.
                binding.setViewState(selectionListener)
            }
            LibrarySelectionMenuType.SORT -> (binding as LibrarySortViewBinding).also {
                it.setSort(librarySort)
                it.setListener(sortListener)
            }
            LibrarySelectionMenuType.LANGUAGE -> (binding as LanguageSettingsBinding).also {
                recyclerView = it.languageRecyclerView
            
                // The adapter is created only for the language menu. The refresh methods below
                // dereference it and throw for other menus.
                languageAdapter = LanguageAdapter()
                languageAdapter!!.setListener(selectionListener)
                val languageOptions = libraryOptions.getLanguageOptions(requireContext().resources)
                languageAdapter!!.submitList(languageOptions)
                recyclerView!!.adapter = languageAdapter
            }
        }
    }
    
    fun refreshLanguages(tabletSettings: LibraryOptions) {
        // Rebuilds the language list from the given options and submits it to the adapter.
        languageAdapter!!.submitList(tabletSettings.getLanguageOptions(requireContext().resources))
    }
    
    fun refreshItem(position: Int, item: LanguageItem) {
        languageAdapter!!.notifyItemChanged(position, item)
    }
    
    fun updateItemSelected(selected: Boolean) {
        // Assumes the first row is a LanguageItem, flips only its selected flag, and then redraws
        // position 0.
        val item = languageAdapter!!.currentList[0] as LanguageItem
        item.selected = selected
        languageAdapter!!.notifyItemChanged(0, item)
    }
    
    companion object {
        
        @JvmStatic
        fun newInstance(bundle: Bundle): LibrarySettingsFragment {
            val fragment = LibrarySettingsFragment()
            fragment.arguments = bundle
            
            return fragment
        }
    }
}
