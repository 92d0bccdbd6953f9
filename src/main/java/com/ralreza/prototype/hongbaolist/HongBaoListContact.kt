/*
 * Defines the view and presenter contract for the hong bao list. Each presenter request (list,
 * qiang, least) returns an Int. Its outcome reaches the view through a matching callback that
 * carries the result, an exception, or both as nullable values.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto.HongBao
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoResponse

interface HongBaoListContact {

    interface View : BaseView<Presenter> {
        fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?)

        fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?)

        fun onGetLeastHongBao(hongbao: HongBao?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getList(groupId: Int, refresh: Boolean): Int

        fun qiang(hongbaoId: Int): Int

        fun getLeast(groupId: Int, leastId: Int): Int
    }
}
