package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/** One kind of item: its data-binding layout and how a [T] is bound to it. */
abstract class BaseItem<T, B : ViewDataBinding>(val context: Context) {

    abstract fun getLayoutId(): Int

    abstract fun bindData(binding: B, bean: T)

    /** The item's view for [bean], made for [parent]. */
    fun createView(parent: ViewGroup, bean: T): View {
        val binding: B = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutId(), parent, false)
        bindData(binding, bean)
        return binding.root
    }
}
