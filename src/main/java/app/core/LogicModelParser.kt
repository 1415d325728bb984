/*
 * Applies a card's logic model to its DSL coder when the request completes. Default items, and
 * active items whose initiative conditions all hold, become per-view attribute maps. These maps
 * are merged per view id and passed through value substitution. Each key and value is then written
 * as custom data for that view. Any exception is logged with the request id and not rethrown.
 */
package app.core

import com.oplus.cardparser.ValueParser
import com.oplus.mydevices.domain.entities.model.ActiveItem
import com.oplus.mydevices.domain.entities.model.DefaultItem
import com.oplus.mydevices.domain.entities.model.InitiativeItem
import com.oplus.mydevices.domain.entities.model.LogicModel
import com.oplus.mydevices.domain.entities.model.LogicOperator
import com.oplus.mydevices.domain.entities.model.LogicResult
import com.oplus.mydevices.domain.entities.model.PassiveItem
import com.oplus.mydevices.domain.entities.model.PassiveType

class LogicModelParser(
    val request: DeviceRequest,
    val valueParser: ValueParser
) : Completion {

    val requestId = request.requestId

    /**
     * Does nothing when the card has no logic; if dslCoder is null, results are still computed but
     * nothing is written.
     */
    override fun onComplete() {
        try {
            Logger2.forest.debugWithTraceId(TAG, requestId, "parse logic start")

            // 获取并处理逻辑模型
            request.card.logic?.let {
                mergeResults(it).forEach { result ->
                    result.attrs.forEach { (key, value) ->
                        request.dslCoder?.setCustomData(result.viewId, key, value)
                    }
                }
            }

            Logger2.forest.debugWithTraceId(TAG, requestId, "parse logic completed.")
        } catch (e: Exception) {
            Logger2.forest.errorTagged(TAG, requestId, "parse error: ${e.message}")
        }
    }

    /**
     * 合并结果
     */
    fun mergeResults(logicModel: LogicModel): List<LogicResult> {

        Logger2.forest.debugWithTraceId(TAG, requestId, "start logic mode parser")
        // Defaults are added before actives, so for the same view and key the active value
        // overrides the default; e.g. default {text=a} and active {text=b} on view v1 merge to
        // {text=b}.
        val results = mutableListOf<LogicResult>()

        // 默认插卡结果
        logicModel.defaults?.let { results.addAll(collectDefaultResults(it)) }

        // 解析能力插卡
        logicModel.actives?.let { results.addAll(collectActiveResults(it)) }

        val mergedResults = mutableListOf<LogicResult>()

        // groupBy keeps view ids in first-seen order, so output order follows each view's first
        // appearance.
        results
            .groupBy { it.viewId }
            .forEach { (viewId, group) ->
                // 按组合并，同一个组下后面的属性会覆盖前面的属性
                val mergedAttrs = group.flatMap { it.attrs.entries }.associate { it.key to it.value }
                // Substitution runs after merging, so only the winning value of each key is
                // substituted.
                val substitutedAttrs = mergedAttrs.mapValues { (_, v) ->
                    valueParser.substituteValue(v)
                }
                mergedResults += LogicResult(viewId, HashMap(substitutedAttrs))
            }

        return mergedResults
    }

    /**
     * 获取结果
     */
    fun collectPassiveResults(
        passives: List<PassiveItem>
    ): List<LogicResult> {
        // Device-property passives are never emitted; items with a blank id or no attributes are
        // dropped too.
        return passives.filter { passive ->
            passive.type != PassiveType.DEVICE_PROPERTY
                    && passive.id.isNotBlank() && passive.attr.isNotEmpty()
        }.map { passive ->
            LogicResult(viewId = passive.id, attrs = HashMap(passive.attr))
        }
    }

    /**
     * 解析能力项
     */
    fun collectActiveResults(
        actives: List<ActiveItem>
    ): List<LogicResult> {
        return actives
            .filter {
                // An active contributes only if it has at least one initiative and one passive and
                // every initiative matches; all stops at the first failed match.
                it.initiatives.isNotEmpty() && it.passives.isNotEmpty() && it.initiatives.all { initiativeItem ->
                    matchInitiative(initiativeItem)
                }
            }.flatMap {
                collectPassiveResults(it.passives)
            }
    }

    /**
     * 输出 默认结果，也就是 基础默认模型的插件结果
     */
    fun collectDefaultResults(defaultList: List<DefaultItem>): List<LogicResult> {
        return defaultList.filter { it.id.isNotBlank() && it.attr.isNotEmpty() }
            .map { LogicResult(viewId = it.id, attrs = HashMap(it.attr)) }
    }

    /**
     * 匹配定义的所有条件
     */
    fun matchInitiative(initiativeItem: InitiativeItem): Boolean {
        val key = valueParser.substituteValue(initiativeItem.key)
        // A missing value compares as the empty string; e.g. EQUAL then matches only a key that
        // substitutes to "".
        val value = initiativeItem.value?.let { valueParser.formatValue(it, initiativeItem.format) } ?: ""
        return when (initiativeItem.operator) {
            LogicOperator.EQUAL -> key == value
            LogicOperator.NOT_EQUAL -> key != value
            // SMALLER and BIGGER compare strings lexicographically, so "10" < "9" is true.
            LogicOperator.SMALLER -> key < value
            LogicOperator.BIGGER -> key > value
            // IN parses the key as a number and requires min < key < max with both bounds
            // excluded; a non-numeric key gives false.
            LogicOperator.IN -> key.toDoubleOrNull()
                ?.let { it < initiativeItem.max && it > initiativeItem.min } ?: false
            else -> false
        }
    }

    companion object {
        private const val TAG = "LogicModelParser"
    }

}
