package com.dorvania.benniu.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** Pages of the home screen: the same hooks as BaseActivity, run once the page's view exists. */
abstract class BaseFragment : Fragment() {
    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun start()

    /**
     * attachToRoot is false because the fragment manager adds the view to its container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId(), container, false)

    /**
     * The hooks run each time a view is created, so they run again if the view is destroyed and
     * rebuilt.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        start()
    }
}
