/*
 * Builds a CREATE INDEX IF NOT EXISTS statement from an index name, table and column list,
 * returning null when the table name is empty. For example, ("idx_a", "t", ["x", "y"]) gives
 * "CREATE INDEX IF NOT EXISTS idx_a ON t(x, y)".
 */
package app.core

abstract class SqlIndexBuilder {

    companion object {

        fun createIndexSql(indexName: String, tableName: String, columns: List<String>?): String? {
            if (tableName.isEmpty()) {
                return null
            }
            val builder = StringBuilder()
            builder.append("CREATE INDEX IF NOT EXISTS $indexName ON $tableName")

            // With null or empty columns no parenthesized list is appended, so the string ends
            // right after the table name.
            if (null != columns && columns.isNotEmpty()) {
                builder.append("(")
                columns.forEachIndexed { index, columnName ->
                    if (index == 0) {
                        builder.append(columnName)
                    } else {
                        builder.append(", $columnName")
                    }
                }
                builder.append(")")
            }

            return builder.toString()
        }
    }
}
