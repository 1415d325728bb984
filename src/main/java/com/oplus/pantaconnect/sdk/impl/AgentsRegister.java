/*
 * Declares how agents, identified by id, name and Role, are built, registered with a byte-array
 * callback, and unregistered by id alone, each call returning an InternalAgentClient.
 */
package com.oplus.pantaconnect.sdk.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.oplus.pantaconnect.agents.InternalAgentClient;
import com.oplus.pantaconnect.agents.Role;

public interface AgentsRegister {
    InternalAgentClient buildInternalAgentClient(String id, String name, Role role);

    InternalAgentClient registerAgents(String id, String name, Role role, Function1<? super byte[], Unit> callback);

    InternalAgentClient unregisterAgents(String id);
}
