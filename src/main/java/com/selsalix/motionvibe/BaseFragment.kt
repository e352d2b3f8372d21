/*
 * Builds each screen's view, either as a bare layout or wrapped in a shared toolbar layout, and
 * gives subclasses the application's shared services. Subclasses supply layoutId and
 * navigationSettings, which onCreateView reads to choose the layout and the status bar color.
 * Subscriptions in disposable last until onStop, and the activity's NavigationCallback is held
 * only between onAttach and onDetach.
 */
package com.selsalix.motionvibe

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.setStatusBar
import com.patloew.rxlocation.RxLocation
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment(), NavigationCallback {
    abstract val layoutId: Int

    abstract val navigationSettings: NavigationSettings?

    val rxLocation: RxLocation by lazy {
        (requireActivity().application as BaseApp).rxLocation
    }

    /**
     * These lazy services come from the application cast to BaseApp on first access, so that
     * access needs the fragment attached to an activity; later reads reuse the cached instance.
     */
    val appService: AppService by lazy {
        (requireActivity().application as BaseApp).appService
    }

    protected val observedPreferences: ObservedPreferences by lazy {
        (requireActivity().application as BaseApp).observedPreferences
    }

    private var navigation: NavigationCallback? = null

    fun setToolbarTitle(title: String) {
        // Posting defers the change until the view's message queue runs it; with no view, or no
        // toolbar because navigationSettings was null, nothing changes.
        view?.post {
            view?.findViewById<Toolbar>(R.id.toolbarFragmentToolbar)?.let {
                it.title = title
            }
        }
    }

    val disposable = CompositeDisposable()

    /**
     * requireView throws unless the view exists, so only call this between onCreateView and view
     * destruction.
     */
    fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    infix fun View.clickedBy(onClick: () -> Unit) = setOnClickListener { onClick() }

    override fun onStop() {
        super.onStop()

        // clear disposes current subscriptions but, unlike dispose, keeps the container usable for
        // ones added after a restart.
        disposable.clear()
    }

    override fun onDetach() {
        super.onDetach()

        navigation = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (activity is NavigationCallback) {
            navigation = activity as NavigationCallback?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null navigationSettings means no toolbar: the status bar gets its default setup and
        // the bare layout is returned.
        val navigationSettings = this.navigationSettings ?: run {
            requireActivity().window.setStatusBar(requireContext())
            return inflater.inflate(
                layoutId,
                container,
                false
            )
        }

        val toolbarFragment =
            inflater.inflate(R.layout.toolbar_fragment, container, false) as ViewGroup
        // Inflating against the wrapper without attaching gives the layout params from it; the
        // view is then added to the emptied content frame.
        val view = inflater.inflate(layoutId, toolbarFragment, false)

        val fragmentView = toolbarFragment.apply {
            findViewById<FrameLayout>(R.id.toolbarFragmentContent).apply {
                removeAllViews()
                addView(view)
            }
        }

        requireActivity().window.setStatusBar(context = requireContext(), color = navigationSettings.toolbarColor)

        // Any non-null isHomeFragment hides the whole app bar.
        navigationSettings.isHomeFragment?.also {
            fragmentView.findViewById<AppBarLayout>(R.id.toolbarFragmentAppbar).visibility = View.GONE
        }

        navigationSettings.title?.also {
            fragmentView.findViewById<Toolbar>(R.id.toolbarFragmentToolbar).setTitle(it)
        }

        navigationSettings.icon?.also {
            fragmentView.findViewById<Toolbar>(R.id.toolbarFragmentToolbar).setNavigationIcon(it)
        }

        fragmentView.findViewById<Toolbar>(R.id.toolbarFragmentToolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        return fragmentView
    }
}
