/*
 * Stand-in for the push client library's configuration options (com.urbanairship). The push
 * service is not rebuilt: these fields only carry what SportingNewsApplication sets.
 */
package com.urbanairship;

public class AirshipConfigOptions {
	public String productionAppKey;
	public String productionAppSecret;
	public String developmentAppKey;
	public String developmentAppSecret;
	public String c2dmSender;
	public String transport;
	public boolean inProduction;
	public boolean iapEnabled;
}
