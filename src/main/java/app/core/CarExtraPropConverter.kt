/*
 * Flattens a device model's JSON data string and its shortcut menus into one property map.
 * fillFromDevice parses the data string first, storing each JSON object as a nested HashMap and
 * every other value as its JSON text. It then adds a map of three state flags for each shortcut
 * whose id converts to a TSL id. Both steps write into the single map that getPropertyMap returns,
 * and nothing here clears it, so entries pile up across calls and a shortcut key replaces a data
 * key with the same name.
 */
package app.core

import com.google.gson.JsonObject
import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.compat.ShortcutMenu

class CarExtraPropConverter : AttributeProvider {

    private val propertyMap: MutableMap<String, Any?> = HashMap()

    override fun fillFromDevice(deviceModel: DeviceModel) {
        parseDataString(deviceModel.data)

        val shortcuts = deviceModel.shortcuts
        // The casts to HashMap hold because propertyMap is created as a HashMap.
        addShortcuts(shortcuts, getPropertyMap() as HashMap<String, Any?>)
    }

    override fun getPropertyMap(): MutableMap<String, Any?> {
        return propertyMap
    }

    private fun parseDataString(dataString: String?) {
        val jsonObject = JsonUtils.parseJsonObject(dataString)
        if (jsonObject == null) {
            Logger2.logger.warnTagged("CarExtraPropConverter", "Json is null when parse from string.")
            return
        }

        parseJsonObject(jsonObject, getPropertyMap() as HashMap<String, Any?>, 0)
    }

    private fun parseJsonObject(jsonObject: JsonObject, parentMap: HashMap<String, Any?>, depth: Int) {
        for (entry in jsonObject.entrySet()) {
            val value = entry.value

            if (value.isJsonObject) {
                val nestedMap = HashMap<String, Any?>()
                parseJsonObject(value as JsonObject, nestedMap, depth + 1)
                parentMap[entry.key] = nestedMap
            } else {
                // JsonElement.toString gives JSON text, so a string value is stored with its
                // quotes, an array as its JSON text and a JSON null as "null".
                parentMap[entry.key] = value.toString()
            }
        }
    }

    fun addShortcuts(shortcuts: List<ShortcutMenu>?, parentMap: HashMap<String, Any?>) {
        if (!shortcuts.isNullOrEmpty()) {
            for (menu in shortcuts) {
                // A shortcut whose id has no TSL id is skipped and adds no entry.
                val tslName = CarTslConverter.getTslIdForInstruction(menu.shortcutId)

                if (tslName != null) {
                    val shortcutMap = HashMap<String, Any?>().apply {
                        // state is a bit mask where 1 is selected, 2 is loading and 256 is
                        // disabled; for example, state 258 gives isLoading true, disabled true and
                        // selected false.
                        this["isLoading"] = (menu.state and 2) == 2
                        this["disabled"] = (menu.state and 256) == 256
                        this["selected"] = (menu.state and 1) == 1
                    }
                    parentMap[tslName] = shortcutMap
                }
            }
        } else {
            Logger2.logger.warnTagged("CarExtraPropConverter", "Shortcuts list is null or empty")
        }
    }
}
