/*
 * Routes named remote commands for "cached_cards_manage" to a CardsService and tracks client
 * processes that register callback binders. process dispatches on params: refresh, pause, resume
 * and refresh-all commands decode args as a JSON list of strings with Gson, while registerObserver
 * takes a binder and process name from the extra Bundle and passes them to registerAgent.
 * Registration and binder-death callbacks both use the agents list and linkedBinders map, keyed by
 * process name, and death callbacks can run on binder threads. pauseCards and resumeCards set the
 * resumed flag, which decides whether a client's death relaunches the process.
 */
package app.core

import android.os.Bundle
import android.os.IBinder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.ipc.InnerIpcAgent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CardIpcHandler(private val cardsManager: CardsService) :
    RemoteProcessor {
    // Set while cards are shown; a dead client process then stops all cards
    @Volatile
    private var resumed = false
    private val agents = CopyOnWriteArrayList<InnerIpcAgent>()
    private val linkedBinders = ConcurrentHashMap<String, Pair<IBinder, IBinder.DeathRecipient>>()

    internal class PauseCardsListType : TypeToken<List<String>>()
    internal class ResumeCardsListType : TypeToken<List<String>>()
    internal class RefreshAllCardsListType : TypeToken<List<String>>()

    override fun getMethodName(): String = "cached_cards_manage"

    /**
     * Unknown params match no branch and do nothing; every call returns an empty string.
     */
    override fun process(params: String, args: String, extra: Bundle?, version: Int): String {
        when (params) {
            "refreshCard" -> cardsManager.refreshCard(args)
            "registerObserver" -> {
                val binder = extra?.getBinder("CALL_PROCESS_CALLBACK")
                val processName = extra?.getString("CALL_PROCESS_NAME")
                // A missing binder or a blank process name skips registration without raising an
                // error.
                if (binder == null || processName.isNullOrBlank()) return ""

                registerAgent(version, processName, binder)
            }

            "pauseCards" -> {
                val pauseList = Gson().fromJson<List<String>>(args, PauseCardsListType().type)

                // For example, showCardCount 3 sets resumed to true, while 0 or a missing extra
                // sets it to false, so a later client death relaunches nothing.
                val showCardCount = extra?.getInt("showCardCount", 0) ?: 0
                resumed = showCardCount > 0
                cardsManager.pauseCards(
                    pauseList,
                    showCardCount,
                )
            }
            "refreshAllCard" -> {
                val refreshAAllList = Gson().fromJson<List<String>>(args, RefreshAllCardsListType().type)
                cardsManager.preRefreshCards(refreshAAllList)
            }
            "resumeCards" -> {
                val resumeList = Gson().fromJson<List<String>>(args, ResumeCardsListType().type)
                // Unlike pauseCards, resuming sets the flag regardless of the card count.
                resumed = true
                cardsManager.resumeCards(
                    resumeList,
                    extra?.getInt("showCardCount", 0) ?: 0,
                    extra?.getString("showPosition", "") ?: "",
                )
            }
        }
        return ""
    }

    // Replaces any agent already registered for the same process
    fun registerAgent(version: Int, processName: String, binder: IBinder) {
        run {
            // The death callback acts only while this binder is still the one linked for the
            // process name.
            val recipient = IBinder.DeathRecipient {
                val current = linkedBinders[processName]
                // The conditional remove lets only one callback claim the entry, and the identity
                // check keeps a binder that was already replaced from removing its successor's
                // registration.
                if (current?.first === binder && linkedBinders.remove(processName, current)) {
                    onProcessDied(
                        this,
                        processName
                    )
                }
            }
            // If the binder's process is already dead, linkToDeath throws before anything is
            // stored, so no agent is added.
            binder.linkToDeath(recipient, 0)
            // put returns the pair it replaced; unlinking that old recipient stops the replaced
            // binder's death from firing.
            linkedBinders.put(processName, binder to recipient)?.let { (oldBinder, oldRecipient) ->
                oldBinder.unlinkToDeath(oldRecipient, 0)
            }
        }

        // Removing first keeps at most one agent per process name when added through this method.
        removeAgentByProcess(processName)
        agents.add(
            InnerIpcAgent(
                processName,
                version,
                binder
            )
        )
    }

    companion object {
        /**
         * The client's agent is removed whether or not a relaunch happens.
         */
        private fun onProcessDied(currentHandler: CardIpcHandler, processName: String) {
            if (currentHandler.resumed) {
                currentHandler.cardsManager.relaunchProcess()
            }
            currentHandler.removeAgentByProcess(processName)
        }
    }

    /**
     * Returns the removed agent, or null if no agent has that process name; only the first match
     * is removed.
     */
    fun removeAgentByProcess(processName: String): InnerIpcAgent? {
        val agent = agents.firstOrNull { it.processName == processName }
        if (agent != null) {
            agents.remove(agent)
        }
        return agent
    }
}
