package app.core

import com.oplus.mydevices.deviceui.devicecard.view.CategoryIntroView

/*
 * The intro pages of FunctionIntroActivity's categories that no file of the project binds,
 * written from the activity's calls: each page is headed by the category's name and lists the
 * texts that the add-device panel holds for that kind of device.
 */

object PhoneIntroductionBinder {
    fun bind(view: CategoryIntroView) {
        view.addSubTextSection(view.getStringRes(StringRes.categoryPhone))
    }
}

object KeyboardIntroductionBinder {
    fun bind(view: CategoryIntroView) {
        view.addSubTextSection(view.getStringRes(StringRes.categoryKeyboard))
        view.addTextRes(R.string.keyboard_content)
    }
}

object FoldKeyboardIntroductionBinder {
    fun bind(view: CategoryIntroView) {
        view.addSubTextSection(view.getStringRes(StringRes.categoryKeyboard))
        view.addTextRes(R.string.keyboard_message)
    }
}

object SmartHomeIntroductionBinder {
    fun bind(view: CategoryIntroView) {
        view.addSubTextSection(view.getStringRes(StringRes.categorySmartHome))
        view.addTextRes(R.string.smarthome_feature)
    }
}

object PenIntroductionBinder {
    fun bind(view: CategoryIntroView) {
        view.addSubTextSection(view.getStringRes(StringRes.categoryPen))
        view.addTextRes(R.string.pen_feature)
    }

    fun bindForTablet(view: CategoryIntroView) {
        view.addSubTextSection(view.getStringRes(StringRes.categoryPen))
        view.addTextRes(R.string.pen_feature_tablet)
    }
}

object TvIntroductionBinder {
    fun bind(view: CategoryIntroView) {
        bindCast(view, DrawableRes.castImage)
    }

    fun bindForTablet(view: CategoryIntroView) {
        bindCast(view, DrawableRes.castImagePad)
    }

    private fun bindCast(view: CategoryIntroView, image: Int) {
        view.addSubTextSection(view.getStringRes(StringRes.categoryTv))
        view.addTextRes(StringRes.castTextFirst)
        view.addTextRes(StringRes.castTextSecond)
        view.addImageRes(image)
    }
}
