/*
 * Sorts an IP list in place by weighted random draws without replacement. Each draw moves the
 * chosen entry to the front of the range still undrawn. The draw then recurses on the rest with
 * that entry's weight removed.
 */
package com.heytap.common.util

import okhttp3.httpdns.IpInfo

import java.util.Random
import kotlin.math.max

fun weightOf(info: IpInfo, getExtraWeight: (String) -> Int): Int {
  return max(0, info.weight + getExtraWeight(info.ip))
}

fun pickWeighted(ipList: MutableList<IpInfo>, indexFrom: Int, weightSum: Int, getExtraWeight: (String) -> Int): List<IpInfo> {
  val sum = ipList.size
  if (indexFrom >= sum) {
    return ipList
  }

  // The draw falls in 1..weightSum. `max(1, …)` keeps the `nextInt` bound positive when the total
  // is zero. With weights 3 and 1, draws 1 to 3 pick the first entry.
  val randomWeight = Random().nextInt(max(1, weightSum)) + 1
  // 权重值相加，确定该部分IpInfo可加入结果集
  var weight = 0
  var i = indexFrom
  while (i < sum) {
    val info = ipList[i]
    weight += weightOf(info, getExtraWeight)
    if (weight >= randomWeight) {
      // 将选中的IpInfo作为彩票存入彩票结果集
      ipList.removeAt(i)
      ipList.add(indexFrom, info)
      // 下一次选择的权重中心随之内移，即只要选过一次就移动到列表前区间
      val restWeightSum = weightSum - weightOf(info, getExtraWeight)
      return pickWeighted(ipList, indexFrom + 1, restWeightSum, getExtraWeight)
    }
    ++i
  }
  // This is reached when the remaining weights never reach the draw, for example when they are all
  // zero. Those entries then keep their current order.
  return ipList
}

/**
 * 使用加权随机来排序一个无序的 IP 数组，权重越大的在越前面。
 * @param getExtraWeight 根据 IP 获取额外的权重数值，需确保额外的权重不能过大，最终权重需大于等于 0
 */
fun randomWeight(ipList: MutableList<IpInfo>, getExtraWeight: (String) -> Int = { 0 }): List<IpInfo> {
  // An empty input gives a new list rather than the one passed in.
  if (ipList.isEmpty()) {
    return mutableListOf()
  }
  if (ipList.size == 1) {
    return ipList
  }
  var weightSum = 0
  ipList.forEach {
    weightSum += weightOf(it, getExtraWeight)
  }
  return pickWeighted(ipList, 0, weightSum, getExtraWeight)
}
