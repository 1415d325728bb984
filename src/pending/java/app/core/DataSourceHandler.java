/*
 * Builds a DataSourceResult from a Glide data source and a negotiation flag.
 */
package app.core;

import com.bumptech.glide.load.DataSource;

public interface DataSourceHandler {
    DataSourceResult create(DataSource dataSource, boolean disableNegotiation);
}
