/*
 * Hosts the read-task screen. The static start helper packs an optional route into the launch
 * intent as protobuf bytes, and onCreate adds a ReadTaskFragment built from baseRoute.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class ReadTaskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on a fresh launch, because after recreation the fragment manager
        // restores the existing one and adding it again would duplicate it.
        if (null == savedInstanceState) {
            addFragment(ReadTaskFragment.getInstance(baseRoute))
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            // A null context makes start return without launching.
            val intent = Intent(context ?: return, ReadTaskActivity::class.java)
            route?.let { intent.putExtra("arg_base_route", it.toByteArray()) }

            context.startActivity(intent)
        }
    }
}
