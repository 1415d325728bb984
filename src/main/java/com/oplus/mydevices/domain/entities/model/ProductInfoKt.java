/*
 * Compares two ProductInfo lists while ignoring order, by sorting both on productId and then
 * checking the sorted lists for element-wise equality.
 */
package com.oplus.mydevices.domain.entities.model;

import app.core.CollectionUtils;
import app.core.ComparisonHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;
import java.util.List;

public final class ProductInfoKt {
    // 忽略元素顺序，判断两个件数和元素都一样的列表中元素是否是一样的
    public static final boolean equalIgnoreOrder(List<ProductInfo> list, List<ProductInfo> other) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(other, "other");

        // Lists that are already equal in the same order return true without any sorting.
        if (Intrinsics.areEqual(list, other)) {
            return true;
        }

        // Lists of different sizes can never match, so they return false before sorting.
        if (list.size() != other.size()) {
            return false;
        }
        // Both lists are sorted with the same productId comparator, so that matching elements end
        // up at the same index.
        List<ProductInfo> sortedList = CollectionUtils.sortedWith(list, new Comparator() {
            @Override
            public final int compare(Object a, Object b) {
                return ComparisonHelper.compare(((ProductInfo) a).getProductId(), ((ProductInfo) b).getProductId());
            }
        });
        List<ProductInfo> sortedOther = CollectionUtils.sortedWith(other, new Comparator() {
            @Override
            public final int compare(Object a, Object b) {
                return ComparisonHelper.compare(((ProductInfo) a).getProductId(), ((ProductInfo) b).getProductId());
            }
        });
        // For example, [P1, P2] against [P2, P1], with productIds 1 and 2, both sort to [P1, P2]
        // and compare equal, so the result is true.
        return Intrinsics.areEqual(sortedList, sortedOther);

    }
}
