/*
 * Picks the value for a query parameter. A non-empty passed list wins; otherwise the parameter's
 * own value is wrapped as a list. A List-typed parameter gets the whole list, and any other type
 * gets its first element, or null when nothing is left.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Turns query parameters into either a list or a single value.
 */
public interface ValueResolver {

    Instances INSTANCES = Instances.INSTANCE;

    Object resolveValue(QueryParams2 queryParams2, List list);

    final class Instances {
        public static final ValueResolver resolver;
        public static final Instances INSTANCE = new Instances();

        public final ValueResolver getDefault() {
            return resolver;
        }

        static {
            resolver = new ValueResolver() {
                public final List toList(Object obj) {
                    if (obj == null) {
                        return null;
                    }
                    return obj instanceof List ? (List) obj : ListUtils.listOf(obj);
                }

                @Override
                public Object resolveValue(QueryParams2 queryParams, List list) {
                    Intrinsics.checkParameterIsNotNull(queryParams, "queryParams");
                    List list2 = list;
                    // An empty list counts as absent, so the parameter's own value is used
                    // instead.
                    if (list == null || list.isEmpty()) {
                        list2 = toList(queryParams.getValue());
                    }
                    // This is exact equality with List.class, so a subtype such as ArrayList takes
                    // the single-value path.
                    if (Intrinsics.areEqual(List.class, queryParams.getType())) {
                        return list2;
                    }
                    if (list2 == null || list2.isEmpty()) {
                        return null;
                    }
                    // For example, [a, b] with a non-List type yields a.
                    return list2.get(0);
                }
            };
        }
    }
}
