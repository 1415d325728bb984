// Stand-in for the user-center SDK's IEnvConstant: the server environment a host may hand to the account agent.
package com.platform.usercenter.tools.env;

public interface IEnvConstant {
}
