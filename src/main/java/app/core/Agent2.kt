package app.core

/** The agents are one type: IAppAgent holds its members (AgentManager hands them out under both names). */
typealias Agent2 = IAppAgent
