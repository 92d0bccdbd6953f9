/*
 * Hosts the group list screen. start() launches it and passes the optional route as an extra, and
 * onCreate adds the group fragment once.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {
    companion object {
        fun start(context: Context, route: RouteProto.Route?) {
            val starter = Intent(context, HongBaoGroupActivity::class.java)
            route?.let {
                // The route travels as protobuf bytes under this key, and a null route adds no
                // extra.
                starter.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment and adding it again would duplicate it.
        if (savedInstanceState == null) {
            addFragment(HongBaoGroupFragment.newInstance(baseRoute))
        }
    }
}
