/*
 * Hosts a search screen with a toolbar, a search field, a tab bar and a pager of eight server
 * result fragments. onViewCreated builds the pager, wires the field's clear helpers, its IME
 * search action and the toolbar's back navigation, then pre-fills the field when an ARG_QUERY
 * argument is present. On a search action the query is stored in the shared MainActivityViewModel
 * as currentPath and passed to every page that implements StringCallback. onViewCreated turns dark
 * status icons off and makes the status bar transparent, and onDestroyView turns dark icons back
 * on.
 */
package app.ui.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.torlavan.app.musicdownloader.R.id as ViewIds
import app.di.provideMainActivityViewModel
import app.ui.ClearButtonWatcher
import app.ui.ClearTextOnTouchListener
import app.ui.KeyboardUtils
import app.viewmodel.MainActivityViewModel
import com.google.android.material.tabs.TabLayout
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.view.setDarkStatusIcon
import com.torlavan.app.musicdownloader.view.setStatusColor

class SearchFragment : BaseFragment() {
    private lateinit var mainActivityViewModel: MainActivityViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reverses the setDarkStatusIcon(false) call made in onViewCreated.
        activity?.setDarkStatusIcon(true)
    }

    fun getSearchQuery(): String {
        // A missing argument bundle and a missing key both give an empty string, which the check
        // at the end of onViewCreated treats as no preset query.
        return arguments?.getString("ARG_QUERY", "") ?: ""
    }

    /**
     * Set in onViewCreated; the search action loops over its fragments, so it must exist before
     * the first search.
     */
    private lateinit var pagerAdapter: TabPagerAdapter


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val toolbar = view.findViewById<Toolbar>(ViewIds.toolbar)
        // keep the toolbar below the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reads the platform status_bar_height dimension by name. Top padding is that height
            // plus 16 px, for example 63 + 16 = 79 px, and bottom padding is 16 px.
            val statusBarHeight = Resources.getSystem()
                .getDimensionPixelSize(
                    Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                )
            toolbar.setPadding(0, statusBarHeight + 16, 0, 16)
        }

        // With no host activity, the view model, pager and listeners are not set up, but the
        // toolbar padding above still applies.
        val activity = activity ?: return
        activity.setDarkStatusIcon(false)
        activity.setStatusColor(ContextCompat.getColor(activity, android.R.color.transparent))

        // The search action writes each non-blank query into this model's currentPath.
        mainActivityViewModel = activity.provideMainActivityViewModel()
        // The addFragment calls below set the tab and page order. childFragmentManager ties the
        // pages to this fragment.
        pagerAdapter = TabPagerAdapter(childFragmentManager)
        pagerAdapter.addFragment(SeventhServerFragment())
        pagerAdapter.addFragment(EighthServerFragment())
        pagerAdapter.addFragment(SixthServerFragment())
        pagerAdapter.addFragment(SecondServerFragment())
        pagerAdapter.addFragment(EightServerFragment())
        pagerAdapter.addFragment(NineServerFragment())
        pagerAdapter.addFragment(ThirdServerFragment())
        pagerAdapter.addFragment(TenServerFragment())


        val viewPager = requireView().findViewById<ViewPager>(ViewIds.view_pager)
        viewPager.adapter = pagerAdapter
        // The tab bar takes its tabs from the pager's adapter and follows its selection.
        requireView().findViewById<TabLayout>(ViewIds.tab_layout).setupWithViewPager(
            requireView().findViewById(
                ViewIds.view_pager
            )
        )
        // With eight pages the limit is 7, so every page other than the current one is kept
        // offscreen rather than destroyed when swiping.
        requireView().findViewById<ViewPager>(ViewIds.view_pager).offscreenPageLimit =
            pagerAdapter.count - 1

        with(requireView().findViewById<EditText>(ViewIds.edt_search)) {
            addTextChangedListener(ClearButtonWatcher(this))
            setOnTouchListener(ClearTextOnTouchListener(this))
        }

        with(requireView().findViewById<EditText>(ViewIds.edt_search)) {
            isFocusable = true
            isFocusableInTouchMode = true
            // Focus plus SHOW_FORCED opens the keyboard right away; if the system service is not
            // an InputMethodManager, no keyboard is requested.
            requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
                it.showSoftInput(
                    this,
                    InputMethodManager.SHOW_FORCED
                )
            }
        }

        requireView().findViewById<EditText>(ViewIds.edt_search)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    textView: TextView?,
                    actionId: Int,
                    event: KeyEvent?
                ): Boolean {
                    // Only the search action is consumed by returning true; other actions return
                    // false so default handling runs. A blank query hides the keyboard but changes
                    // nothing else.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        requireView().findViewById<EditText>(ViewIds.edt_search)
                            ?.let { KeyboardUtils.hideKeyboard(it) }

                        val query = requireView().findViewById<EditText>(ViewIds.edt_search)
                            ?.text?.toString() ?: ""
                        if (query.isNotBlank()) {
                            // The tab bar appears on the first non-blank search.
                            requireView().findViewById<TabLayout>(ViewIds.tab_layout).visibility =
                                View.VISIBLE
                            mainActivityViewModel.currentPath = query
                            // Each page implementing StringCallback gets the same query; other
                            // pages are skipped.
                            for (fragment in pagerAdapter.fragments) {
                                if (fragment is StringCallback) {
                                    fragment.onText(query)
                                }
                            }
                        }
                        return true
                    }
                    return false
                }


            })

        requireView().findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<EditText>(ViewIds.edt_search)
                    ?.let { KeyboardUtils.hideKeyboard(it) }
                // The keyboard is hidden before the back stack is popped.
                activity.supportFragmentManager.popBackStack()
            }

        })


        // With a preset query, the tabs are shown and the field is filled with the cursor at the
        // end; for example, the query "abc" puts the selection at index 3.
        if (getSearchQuery().isNotEmpty()) {
            requireView().findViewById<TabLayout>(ViewIds.tab_layout).visibility = View.VISIBLE
            requireView().findViewById<EditText>(ViewIds.edt_search).setText(getSearchQuery())
            requireView().findViewById<EditText>(ViewIds.edt_search)
                .setSelection(getSearchQuery().length)
            // a preset query is shown without the keyboard
            val searchField = requireView().findViewById<EditText>(ViewIds.edt_search)
            (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(searchField.windowToken, 0)
        }


    }


}
