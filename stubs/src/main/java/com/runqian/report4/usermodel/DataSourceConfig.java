/* Stand-in for the host report engine's data source configuration: the named data sources are read from the settings. */
package com.runqian.report4.usermodel;

public class DataSourceConfig {
}
