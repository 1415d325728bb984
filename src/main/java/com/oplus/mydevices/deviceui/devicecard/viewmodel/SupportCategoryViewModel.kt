/*
 * Parses the supported device categories from XML on the IO dispatcher and posts the result to
 * categoriesLiveData for the screen to observe.
 */
package com.oplus.mydevices.deviceui.devicecard.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.CateGoryXmlParser
import app.core.PackageAllowChecker
import app.core.StringResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SupportCategoryViewModel(private val usecase: PackageAllowChecker) : ViewModel() {
    val categoriesLiveData = MutableLiveData<List<Any>>()

    fun loadCategories(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val supportCategories =
                CateGoryXmlParser(context, StringResources.titleText).parse()

            // A null parse result posts nothing, so observers keep their previous value or receive
            // none.
            if (supportCategories != null) {
                categoriesLiveData.postValue(supportCategories)
            }
        }
    }

}
