/*
 * Shows a tips dialog with two buttons. show creates the dialog, stores the click listener and
 * displays it under a fixed tag. A click on either button forwards the clicked view to the
 * listener and then dismisses the dialog.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.ralreza.news.hainiuz.R
import com.ralreza.prototype.ui.base.BaseDialog

class ReadTaskTipsDialog : BaseDialog(), View.OnClickListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn1).setOnClickListener(this)
        view.findViewById<View>(R.id.btn2).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_read_task_tips
    }

    /**
     * This is set only through show and is not saved, so a dialog recreated by the system has no
     * listener and a click only dismisses it.
     */
    private var listener: ((View) -> Unit)? = null

    override fun onClick(v: View) {
        // The listener receives the clicked view so it can tell btn1 from btn2 by id.
        listener?.invoke(v)
        dismiss()
    }

    companion object {

        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener: (View) -> Unit) {
            val fragment = ReadTaskTipsDialog()
            fragment.listener = listener
            fragment.show(fragmentManager, "ReadTaskTipsDialog")
        }
    }
}
