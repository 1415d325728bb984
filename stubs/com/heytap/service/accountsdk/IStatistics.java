// Stand-in for the account SDK's IStatistics: the statistics hook a host may hand to the account agent.
package com.heytap.service.accountsdk;

public interface IStatistics {
}
