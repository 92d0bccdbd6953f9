/*
 * Activities built on this take an optional Route from the arg_base_route extra, parsed on first
 * use, show its title, and add fragments over the content view.
 */
package com.ralreza.prototype.ui.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : FragmentActivity() {
    /**
     * Null when the extra is absent, leaving the title as it was.
     */
    protected val baseRoute: RouteProto.Route? by lazy {
        intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseRoute?.let { title = it.title }
    }

    protected fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
