/*
 * Predicate contract that decides whether a given ITapDatabase matches.
 */
package app.core;

import com.heytap.baselib.database.ITapDatabase;

public interface TapDatabaseFilter {

    boolean matches(ITapDatabase database);
}
