/*
 * Holds one module agent's name, class names, level and the names of agents it depends on, and
 * orders agents so that a dependency sorts before the agent that depends on it, with higher levels
 * sorting first otherwise.
 */
package com.heytap.msp.module.base

class ModuleAgentInfo : Comparable<ModuleAgentInfo> {
    var agentName: String?
    var level: Int
    var className: String?
    var serviceClassName: String?
    var dependent: MutableList<String?>

    constructor(name: String?) : this(name, null)

    constructor(name: String?, className: String?) : this(name, className, null)

    /**
     * Defaults to level 10 with a new empty mutable dependency list.
     */
    constructor(name: String?, className: String?, serviceName: String?) : this(
        name,
        10,
        className,
        serviceName,
        ArrayList()
    )

    constructor(
        agentName: String?,
        level: Int,
        className: String?,
        serviceClassName: String?,
        dependent: MutableList<String?>
    ) {
        this.agentName = agentName
        this.level = level
        this.className = className
        this.serviceClassName = serviceClassName
        this.dependent = dependent
    }

    /**
     * Dependencies are checked first: if o lists this agent, this sorts first (-1), and if this
     * lists o, it sorts after (1). Otherwise level 12 against 10 gives -1, equal levels give 0,
     * and a lower level gives 1.
     */
    override fun compareTo(o: ModuleAgentInfo): Int {
        if (o.dependent != null && o.dependent!!.contains(this.agentName)) {
            return -1
        } else if (this.dependent != null && this.dependent!!.contains(o.agentName)) {
            return 1
        } else if (this.level - o.level > 0) {
            return -1
        } else if (this.level - o.level == 0) {
            return 0
        } else {
            return 1
        }
    }
}
