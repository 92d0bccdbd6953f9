/*
 * Opens a screen listing the hong bao of one group. start puts the group into the intent as
 * protobuf bytes, and the route too when one is given. onCreate passes that group extra, together
 * with baseRoute, to a new HongBaoListFragment.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, so adding it again would stack a duplicate.
        if (null == savedInstanceState) {
            addFragment(HongBaoListFragment.newInstance(baseRoute, intent.getSerializableExtra(ARG_HONGBAO_GROUP)))
        }
    }

    companion object {
        private val ARG_BASE_ROUTE = "arg_base_route"
        private val ARG_HONGBAO_GROUP = "arg_hongbao_group"

        fun start(context: Context, route: Route?, group: HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra(ARG_HONGBAO_GROUP, group.toByteArray())
            if (route != null)
                intent.putExtra(ARG_BASE_ROUTE, route.toByteArray())
            context.startActivity(intent)
        }
    }
}
