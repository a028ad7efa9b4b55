/*
 * Base for one row of the debug form: it inflates a view that shows the key and its description,
 * and each subclass turns the row's typed text into a value. getValue reads from the cached view,
 * so getView must run first.
 */
package com.quaretor.slark.impl.core.dev.debug

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.quaretor.slark.R

abstract class Item<T>(val key: String, val valueDesc:String) {

    var viewCache:View? = null

    fun getView(context: Context):View? {
        // The view is built once; later calls return the same view whatever Context is passed.
        if(viewCache == null){
            viewCache = LayoutInflater.from(context).inflate(R.layout.slark_debug_input_item, null)
            viewCache?.findViewById<TextView>(R.id.key_name)?.setText(key)
            viewCache?.findViewById<TextView>(R.id.value_desc)?.setText("释义:$valueDesc")
            return viewCache
        }else{
            return viewCache
        }
    }

    abstract fun getValue():T?
}
